/*
 * Handles payment results on the IntentService worker thread, one intent at a time. Each intent's
 * extras are copied into fields, and activity_id picks the branch. "act_donate" writes a
 * DonationModel under donations/<transaction_id> and broadcasts a dialog action. "act_subscribe"
 * builds a TransactionModel and caches it in the "userSubsInfo" preferences unless "checkedID" is
 * already set. It then merges the model into users/<uid>/subscriptions/<transaction_id>; on
 * confirmed success it rewrites the cache with "checkedID" added, and it broadcasts a subscription
 * dialog action. In both branches the broadcast is sent right after the write is handed to the
 * database, without waiting for it to finish.
 */
package com.talnotec.bcc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.database.ServerValue;

public class FirebaseDatabaseService extends IntentService {

    public FirebaseDatabaseService() {
        // The name passed to IntentService labels the worker thread that runs onHandleIntent.
        super("FirebaseDatabaseService");
    }
    /**
     * These fields hold the extras of the intent being handled, and each onHandleIntent call
     * overwrites them.
     */
    public String transaction_status;
    public String transaction_id;
    public String transaction_currency;
    public String transaction_amount;
    public String donator_name;
    public String activity_id;
    public String phoneNum;
    public String start_period;
    public String end_period;
    public String usage_period;
    public String amount;
    int whatIsChecked;
    Context context;
    public String transaction_gateway;
    TransactionModel transactionModel;
    Button payMoMoNowBtn;
    AlertDialog.Builder builder;

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {

             transaction_status = intent.getStringExtra("transaction_status");
             transaction_id = intent.getStringExtra("transaction_id");
             transaction_currency = intent.getStringExtra("transaction_currency");
             transaction_amount = intent.getStringExtra("transaction_amount");
             donator_name = intent.getStringExtra("donator_name");
             activity_id = intent.getStringExtra("activity_id");
             phoneNum = intent.getStringExtra("phoneNum");
             start_period = intent.getStringExtra("start_period");
             end_period = intent.getStringExtra("end_period");
             usage_period = intent.getStringExtra("usage_period");
            amount = intent.getStringExtra("amount");
            // If the "whatIsChecked" extra is absent, 1 is used.
            whatIsChecked = intent.getIntExtra("whatIsChecked", 1);
            transaction_gateway = intent.getStringExtra("transaction_gateway");


            // Only "act_donate" and "act_subscribe" are handled; any other value leaves the intent
            // without effect.
            if (activity_id.equals("act_donate")) {

                try {
                    // Get current time info
                    LocalDateTime currentDate = LocalDateTime.now();
                    // getting the time from the current date
                    String time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(currentDate);
                    // building the donation record
                    DonationModel donationModel = new DonationModel(donator_name, time, amount);
                    System.out.println(donationModel.toString());

                    // Store in the database (like donation is done here)
                    try {
                        System.out.println("Save"+donationModel.toString());
                        // setValue replaces whatever is stored under this transaction id, so
                        // repeating an id overwrites the earlier donation. The call is not
                        // awaited, so the catch only sees errors thrown while starting the write.
                        FirebaseDatabase.getInstance().getReference("donations").child(transaction_id).setValue(donationModel);
                    } catch (Exception e) {
                        Log.e("TAG", "Error storing data in the database: " + e.getMessage());
                        // Returning here skips the dialog broadcast when the write could not even
                        // be started.
                        return;
                    }


                    // Display dialog box

                    try {
                        // ask the receiver to show the dialog box
                        sendBroadcast(new Intent("com.talnotec.bcc.ACTION_SHOW_DIALOG"));
                    } catch (Exception e) {
                        Log.e("TAG", "Error displaying dialog: " + e.getMessage());
                    }

                } catch (Exception e) {
                    // This catches failures outside the inner blocks, such as errors building the
                    // model or formatting the time.
                    Log.d("TAG", "donation not saved in database");
                }

            }
            else if (activity_id.equals("act_subscribe")) {
                // Here, we will only receive and store transaction details
                // This IntentService runs on a worker thread, not on the main thread.
                try {
                    // ServerValue.TIMESTAMP is a placeholder that the database replaces with the
                    // server's time when the write is applied.
                    transactionModel = new TransactionModel(transaction_gateway,
                            transaction_currency, transaction_id, transaction_amount, transaction_status, phoneNum, start_period, end_period, ServerValue.TIMESTAMP);
                    // verifying that the userSubsInfo has not yet been storing locally.
                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE);
                    // I use to check if there is any local storage of the user Subscription.
                    if (sharedPreferences.getString("checkedID", null) == null) {
                        // Store locally so, i'll know if he's subscribed
                        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE).edit();
                        editor.putString("userStartPeriod", start_period);
                        editor.putString("userEndPeriod", end_period);
                        editor.putInt("userStatus", 1);
                        editor.putString("transID", transactionModel.getTransaction_id());
                        editor.putString("transStatus", transactionModel.getTransaction_status());
                        editor.putString("isActive", "Active");
                        editor.putString("phoneNum", transactionModel.getPhoneNum());
                        editor.putString("gateway", transactionModel.getTransaction_gateway());
                        // String.valueOf on a null usage_period stores the text "null".
                        editor.putString("duration", String.valueOf(usage_period));
                        editor.putString("transAmt", transactionModel.getTransaction_amount());
                        editor.putString("currency", transactionModel.getCurrency());
                        editor.putString("donator_name", donator_name);
                        editor.apply();
                        System.out.println("Data saved locally");
                    }



                    // Store in the database (like donation is done here)
                    try {
                        // updateChildren merges only the keys from toMap() into the node and
                        // leaves any other children untouched. This path requires a signed-in
                        // user, since getUid is called on getCurrentUser() directly.
                        FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("subscriptions").child(transaction_id).updateChildren(transactionModel.toMap())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Only a confirmed write adds "checkedID", which stops
                                        // later intents from overwriting the cache at the
                                        // preliminary step.
                                        if (task.isSuccessful()) {
                                            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE).edit();
                                            editor.putString("userStartPeriod", start_period);
                                            editor.putString("userEndPeriod", end_period);
                                            editor.putInt("userStatus", 1);
                                            editor.putString("transID", transactionModel.getTransaction_id());
                                            editor.putString("transStatus", transactionModel.getTransaction_status());
                                            editor.putString("isActive", "Active");
                                            editor.putString("checkedID", "#");
                                            editor.putString("phoneNum", transactionModel.getPhoneNum());
                                            editor.putString("gateway", transactionModel.getTransaction_gateway());
                                            editor.putString("duration", String.valueOf(usage_period));
                                            editor.putString("transAmt", transactionModel.getTransaction_amount());
                                            editor.putString("currency", transactionModel.getCurrency());
                                            editor.putString("donator_name", donator_name);
                                            editor.apply();
                                            System.out.println("Data saved locally with checkedID");

                                        } else {
                                            // The cache is left in its preliminary state, without
                                            // "checkedID", so the next subscription intent will
                                            // rewrite it.
                                            Log.e("TAG", "Failed to store data: " + task.getException().getMessage());
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        Log.e("TAG", "Error storing data in the database: " + e.getMessage());
                        // no dialog box when the data could not be handed to the database
                        return;
                    }


                    // Display dialog box

                    try {
                        // ask the receiver to show the dialog box
                        sendBroadcast(new Intent("com.talnotec.bcc.ACTION_SHOW_DIALOG_SUBS"));
                    } catch (Exception e) {
                        Log.e("TAG", "Error displaying dialog box: " + e.getMessage());
                    }


                } catch (Exception e) {
                    // This catches failures outside the inner blocks, such as errors building the
                    // model or writing the preferences.
                    Log.d("TAG", "Subscriptions not saved in database");
                }
            }
             }

    }
}
