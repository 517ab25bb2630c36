package com.talnotec.bcc;

import android.app.Activity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;

import java.io.IOException;

/** The app's Orange Money client; the payment itself is PaymentApiClass's. */
public class OMPaymentApiClass extends PaymentApiClass {

    public OMPaymentApiClass(Activity activity, Spinner countryCodes, String phoneNum, ProgressBar progressBar,
                             Button payButton, AlertDialog.Builder builder, int whatIsChecked) {
        super(activity, countryCodes, phoneNum, progressBar, payButton, builder, whatIsChecked);
    }

    public void payOM(String activityId, String name, String amount, String currency, String gateway, int whatIsChecked)
            throws IOException, JSONException {
        pay(activityId, name, currency, gateway, amount, whatIsChecked);
    }
}
