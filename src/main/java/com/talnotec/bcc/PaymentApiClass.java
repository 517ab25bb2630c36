package com.talnotec.bcc;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

/**
 * Shared part of the mobile-money payment clients (MomoPaymentApiClass, OMPaymentApiClass). It asks
 * the payment gateway (R.string.payment_gateway_url) to collect an amount from the phone number on
 * the named operator, shows the progress and the toast while the customer confirms on the phone,
 * follows the transaction until it ends (at most MAX_STATUS_CHECKS status checks) and, once it is
 * paid, hands it on to FirebaseDatabaseService. Otherwise the user is told with the given dialog
 * builder and gets the pay button back. HTTP runs on a background thread, the views change on the
 * main thread.
 */
public class PaymentApiClass {
    static final int MAX_STATUS_CHECKS = 24;
    static final long STATUS_CHECK_DELAY_MS = 5000;

    private final Activity activity;
    private final Spinner countryCodes;
    private final String phoneNum;
    private final ProgressBar progressBar;
    private final Button payButton;
    private final AlertDialog.Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String toastMessage;
    private String activityId;
    private String name;
    private String amount;
    private int whatIsChecked;

    PaymentApiClass(Activity activity, Spinner countryCodes, String phoneNum, ProgressBar progressBar,
                    Button payButton, AlertDialog.Builder builder, int whatIsChecked) {
        this.activity = activity;
        this.countryCodes = countryCodes;
        this.phoneNum = phoneNum;
        this.progressBar = progressBar;
        this.payButton = payButton;
        this.builder = builder;
        this.whatIsChecked = whatIsChecked;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    void pay(String activityId, String name, String currency, String gateway, String amount, int whatIsChecked)
            throws IOException, JSONException {
        this.activityId = activityId;
        this.name = name;
        this.amount = amount;
        this.whatIsChecked = whatIsChecked;
        URL collect = new URL(activity.getString(R.string.payment_gateway_url) + "collect");
        JSONObject request = new JSONObject()
                .put("amount", amount)
                .put("currency", currency)
                .put("operator", gateway)
                .put("phone", countryCodes.getSelectedItem().toString().replace("+", "") + phoneNum);
        progressBar.setVisibility(View.VISIBLE);
        payButton.setEnabled(false);
        ask(collect, request, transaction -> {
            if (toastMessage != null) {
                Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
            }
            follow(transaction, 0);
        });
    }

    private void follow(JSONObject transaction, int checks) {
        String status = transaction.optString("status");
        if (status.equals("SUCCESSFUL")) {
            paid(transaction);
        } else if (status.equals("PENDING") && checks < MAX_STATUS_CHECKS) {
            handler.postDelayed(() -> {
                try {
                    URL url = new URL(activity.getString(R.string.payment_gateway_url) + "transactions/"
                            + transaction.getString("transaction_id"));
                    ask(url, null, update -> follow(update, checks + 1));
                } catch (IOException | JSONException e) {
                    fail(activity.getString(R.string.pay_unreachable));
                }
            }, STATUS_CHECK_DELAY_MS);
        } else {
            fail(activity.getString(R.string.pay_failed, status));
        }
    }

    private void paid(JSONObject transaction) {
        Intent intent = new Intent(activity, FirebaseDatabaseService.class)
                .putExtra("activity_id", activityId)
                .putExtra("amount", amount)
                .putExtra("donator_name", name)
                .putExtra("transaction_id", transaction.optString("transaction_id"))
                .putExtra("transaction_status", transaction.optString("status"))
                .putExtra("transaction_currency", transaction.optString("currency"))
                .putExtra("transaction_amount", transaction.optString("amount"))
                .putExtra("transaction_gateway", transaction.optString("operator"))
                .putExtra("phoneNum", phoneNum)
                .putExtra("whatIsChecked", whatIsChecked);
        if (activityId.equals("act_subscribe")) {
            int months = whatIsChecked == 2 ? 12 : 6;
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime start = LocalDateTime.now();
            intent.putExtra("start_period", start.format(formatter))
                    .putExtra("end_period", start.plusMonths(months).format(formatter))
                    .putExtra("usage_period", String.valueOf(months));
        }
        progressBar.setVisibility(View.GONE);
        activity.startService(intent);
    }

    private void fail(String message) {
        progressBar.setVisibility(View.GONE);
        payButton.setEnabled(true);
        builder.setTitle(R.string.pay_failed_title)
                .setMessage(message)
                .setIcon(R.drawable.ic_alert)
                .setPositiveButton("OK", (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }

    /** Sends the request on a background thread and hands the gateway's answer on on the main thread. */
    private void ask(URL url, JSONObject body, Consumer<JSONObject> then) {
        new Thread(() -> {
            try {
                JSONObject answer = call(url, body);
                handler.post(() -> then.accept(answer));
            } catch (IOException | JSONException e) {
                handler.post(() -> fail(activity.getString(R.string.pay_unreachable)));
            }
        }).start();
    }

    private static JSONObject call(URL url, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    text.append(line);
                }
            }
            if (code >= 400) {
                throw new IOException("The gateway answered " + code + ": " + text);
            }
            return new JSONObject(text.toString());
        } finally {
            connection.disconnect();
        }
    }
}
