package com.talnotec.bcc;

import android.app.Activity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;

import java.io.IOException;

/** The app's MTN Mobile Money client; the payment itself is PaymentApiClass's. */
public class MomoPaymentApiClass extends PaymentApiClass {

    public MomoPaymentApiClass(Activity activity, Spinner countryCodes, String phoneNum, ProgressBar progressBar,
                               Button payButton, AlertDialog.Builder builder, int whatIsChecked) {
        super(activity, countryCodes, phoneNum, progressBar, payButton, builder, whatIsChecked);
    }

    public void payMoMo(String activityId, String name, String currency, String gateway, String amount, int whatIsChecked)
            throws IOException, JSONException {
        pay(activityId, name, currency, gateway, amount, whatIsChecked);
    }
}
