/*
 * Runs the user's profile screen. It fills name and email from the "userInfo" preferences, then
 * keeps them updated from the Firebase "users/<uid>" node, and sends card taps to subscription,
 * sharing, profile editing or logout. onCreate wires every listener. onStart runs after it: it
 * resends any payment record stored in "userSubsInfo" to FirebaseDatabaseService through a Timer
 * whose task hands off to the UI thread via saveData, and it sends a signed-out user to
 * LoginActivity. Logout signs out, writes online_status 0, shows a goodbye dialog that closes
 * itself and opens HomeActivity three seconds later.
 */
package com.talnotec.bcc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Timer;
import java.util.TimerTask;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class UserProfileActivity extends AppCompatActivity {

    private TextView email, fullname;

    private boolean stopChecking = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while an upload timer is scheduled; stopPaymentStatusTimer cancels it and sets
     * it back to null so a later onStart can create a fresh one.
     */
    private Timer paymentStatusTimer;
    /**
     * Rebuilt on every logout tap, so each dialog gets fresh button listeners.
     */
    AlertDialog.Builder builder;
    private CardView cancelBtn, profileSec, subsSec, logoutCardBtn, shareAppCard;
    ProgressBar progressBar, progressfullName, progressEmail;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.talnotec.bcc.R.layout.activity_user_profile);

        shareAppCard = (CardView) findViewById(R.id.shareAppCard);
        subsSec = (CardView) findViewById(R.id.subsSec);
        logoutCardBtn = (CardView) findViewById(R.id.logoutCardBtn);
        profileSec = (CardView) findViewById(R.id.profileSec);
        progressBar = (ProgressBar) findViewById(com.talnotec.bcc.R.id.progress);
        progressfullName = (ProgressBar) findViewById(com.talnotec.bcc.R.id.progressFullName);
        progressEmail = (ProgressBar) findViewById(com.talnotec.bcc.R.id.progressEmail);
        fullname = (TextView) findViewById(com.talnotec.bcc.R.id.fullName);
        email = (TextView) findViewById(com.talnotec.bcc.R.id.email);
        cancelBtn = (CardView) findViewById(R.id.cancelBtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Cached values let the screen show text before the database answers; the dash placeholder
        // stays when nothing was stored under a key.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String fullname_ = sharedPreferences.getString("fullName","----------");
        String email_ = sharedPreferences.getString("email","----------");
        sharedPreferences.getInt("online_status",0);


        //load local data
        email.setText(email_);
        fullname.setText(fullname_);
        // Both spinners hide at once because the local values are already on screen; the database
        // listener below only replaces the text.
        progressEmail.setVisibility(View.GONE);
        progressfullName.setVisibility(View.GONE);

       subsSec.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE);

               // The far-future default means a status-1 user with no stored end time counts as
               // active and is sent to SubscriberDashboard.
               String date_time_str = sharedPreferences.getString("userEndPeriod", "2050-01-01 00:00:00"); // Provide a default value if "userEndPeriod" is not found
               Integer userStatus = sharedPreferences.getInt("userStatus", 0);

               // Status 1 with an end time already in the past opens SubscriptionActivity, while a
               // future end time opens SubscriberDashboard. Status 0 also opens
               // SubscriptionActivity, and any other status value does nothing. The stored end
               // time must match yyyy-MM-dd HH:mm:ss or LocalDateTime.parse throws.
               if (userStatus == 1) {
                   Boolean expiredSubscription = LocalDateTime.now().isAfter(LocalDateTime.parse(date_time_str, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

                   if (expiredSubscription) {
                       Intent intent = new Intent(UserProfileActivity.this, SubscriptionActivity.class);
                       startActivity(intent);

                   } else {
                       Intent intent = new Intent(UserProfileActivity.this, SubscriberDashboard.class);
                       startActivity(intent);
                   }

               } else if (userStatus == 0) {
                   Intent intent = new Intent(UserProfileActivity.this, SubscriptionActivity.class);
                   startActivity(intent);
               }
           }
       });

       // share app
       shareAppCard.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               shareApp();
           }
       });

       // open the profile editor
       profileSec.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                startActivity(new Intent(UserProfileActivity.this,EditProfile.class));
           }
       });

       // signed out: onStart leads to the login screen
       if (FirebaseAuth.getInstance().getCurrentUser() == null) return;

       // show user profile data from the database
       DatabaseReference userInfoRef = FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

       // Called once with the current data and again on every change to the user's node, so the
       // text follows edits made elsewhere while the listener is registered.
       ValueEventListener usersListener = new ValueEventListener() {
           @Override
           public void onDataChange(DataSnapshot snapshot) {
               // A missing node changes nothing, so the cached preference values stay visible.
               if (snapshot.exists()){
                   String emailV = snapshot.child("email").getValue(String.class);
                   String fName = snapshot.child("fullName").getValue(String.class);

                   // set email holder value
                   email.setText(emailV);
                   progressEmail.setVisibility(View.GONE);

                   // A blank or absent name keeps the cached name on screen and only stops the
                   // spinner.
                   if (fName == null || fName.trim().isEmpty()) {
                       progressfullName.setVisibility(View.GONE);
                       return;
                   }

                   // format full-name
                   String[] components = fName.split(" ");
                   String fname_formatted = null;

                   if (components.length == 1) {
                       fname_formatted = components[0];
                   } else if (components.length == 2) {
                       fname_formatted = components[0] + " " + components[1];
                   } else if (components.length > 0 && components.length <= 3) {
                       fname_formatted = components[0] + " " + components[1] + " " + components[2];
                   } else {
                       // for names longer than 3 words, display the first three words followed by "..."
                       fname_formatted = components[0] + " " + components[1] + " " + components[2] + "...";
                   }

                   // update textview with capital lettered fullname
                   String fname_formatted_1 = fname_formatted.substring(0, 1).toUpperCase() + fname_formatted.substring(1);
                   fullname.setText(fname_formatted_1);
                   progressfullName.setVisibility(View.GONE);

               }
           }

           @Override
           public void onCancelled(DatabaseError error) {

           }
       };

       // register the value listener on the user's reference
       userInfoRef.addValueEventListener(usersListener);

       // logout button click listener
       logoutCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder = new AlertDialog.Builder(UserProfileActivity.this);
                builder.setMessage("Do you really want to leave us now ?").setTitle("Logout");
                builder.setCancelable(true);
                builder.setIcon(com.talnotec.bcc.R.drawable.pic_logout);

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // After sign-out, any later onStart sees no current user and forwards to
                        // LoginActivity.
                        FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        mAuth.signOut();
                        progressBar.setVisibility(View.VISIBLE);

                        // mark the user as offline
                        SharedPreferences sharedPreferences_ = getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_ = sharedPreferences_.edit();
                        editor_.putInt("online_status", 0);
                        editor_.apply();

                        // successMessage and the delayed navigation both wait 3000 ms, so the
                        // goodbye dialog closes as HomeActivity starts.
                        successMessage();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(UserProfileActivity.this, "Logout Successfully !",Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(UserProfileActivity.this,HomeActivity.class));

                            }
                        },3000);

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                // The dialog's buttons are only available after show(), so their colours are set
                // afterwards.
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(Color.parseColor("#007fff"));
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(Color.parseColor("#007fff"));
            }
        });
    }

    /**
     * Shows a goodbye dialog that a touch outside cannot close, then dismisses it itself after
     * three seconds; back press can still close it earlier.
     */
    private void successMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Logout Successful");
        builder.setIcon(getResources().getDrawable(com.talnotec.bcc.R.drawable.ic_checked));
        builder.setMessage("GoodBye !");

        final AlertDialog dialog = builder.create();
        dialog.show(); // show the dialog
        dialog.setCanceledOnTouchOutside(false);

        // Use a handler to dismiss the dialog after 3 seconds
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000); // 3000 milliseconds = 3 seconds
    }

    /**
     * Runs on every start of the screen, including returns from other activities, so the payment
     * upload check repeats each time.
     */
    @Override
    public void onStart() {
        super.onStart();

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // retrieve user payment information
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The stored periods default to the same far-future value the subscription card uses.
        String userStartPeriod = sharedPreferences.getString("userStartPeriod","2050-01-01 00:00:00");
        String userEndPeriod = sharedPreferences.getString("userEndPeriod","2050-01-01 00:00:00");
        String userTransID = sharedPreferences.getString("transID",null);
        sharedPreferences.getString("isActive",null);
        String paymentGateway = sharedPreferences.getString("gateway",null);
        String duration = sharedPreferences.getString("duration", null);
        String userPhoneNum = sharedPreferences.getString("phoneNum",null);
        String transAMT = sharedPreferences.getString("transAmt",null);
        String transStatus = sharedPreferences.getString("transStatus",null);
        String currency = sharedPreferences.getString("currency",null);
        String donator_name = sharedPreferences.getString("donator_name",null);

        // uploadCounter persists across launches and caps resends of the stored payment at three
        // in total.
        Integer uploadCounter = sharedPreferences.getInt("uploadCounter",0);

        // Amount, transaction id, gateway and currency must all be stored; if any is missing, a
        // running timer is stopped instead.
        if (transAMT != null && userTransID != null && paymentGateway != null && currency != null) {
            // Start the timer to save the data if the counter is below 3 (at most 3 uploads) and the network is available
            if (uploadCounter < 3 && NetworkState.isNetworkAvailable(this)) {
                // Check if there is a valid user signed in
                if (currentUser != null) {

                    // Runs on the Timer's background thread, which is why saveData moves the
                    // service start to the UI thread. transAMT fills both the amount and
                    // transaction_amount extras. The counter is written as the value read in
                    // onStart plus one (for example 1 becomes 2), then the timer stops itself, so
                    // each onStart sends at most once.
                    TimerTask paymentStatusTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Pass the stored payment data to the FirebaseDatabaseService
                            saveData(duration, userStartPeriod, userEndPeriod, transAMT, "act_subscribe", donator_name, paymentGateway, currency, userTransID, transAMT, transStatus, userPhoneNum);

                            // Increment the counter and update the SharedPreferences
                            editor.putInt("uploadCounter", uploadCounter + 1);
                            editor.apply();

                            // Stop the payment status timer after saving the data
                            stopPaymentStatusTimer();
                        }
                    };

                    // Schedule the payment status timer to trigger the payment status task every 3 seconds
                    paymentStatusTimer = new Timer();
                    // A zero delay sends immediately; the task cancels the timer inside its first
                    // run, before the 3000 ms period comes round.
                    paymentStatusTimer.schedule(paymentStatusTimerTask, 0, 3000);
                }
            }
        } else {
            // Stop the payment status timer if the necessary data is not available
            stopPaymentStatusTimer();
        }

        // The flags clear the task's back stack, so leaving the login screen cannot return here.
        if (FirebaseAuth.getInstance().getCurrentUser()==null){
            startActivity(new Intent(this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Packs the payment fields into extras under the keys FirebaseDatabaseService receives, with
     * duration sent as usage_period. Called from the Timer thread, so startService is posted to
     * the UI thread.
     */
    private void saveData(String duration, String start_period, String end_period, String amount, String activity_id, String donator_name, String transaction_gateway, String transaction_currency, String transaction_id, String transaction_amount, String transaction_status, String phoneNum) {
        // Start the FirebaseDatabaseService and pass the extracted values to the service
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent serviceIntent = new Intent(UserProfileActivity.this, FirebaseDatabaseService.class);
                serviceIntent.putExtra("amount", amount);
                serviceIntent.putExtra("activity_id", activity_id);
                serviceIntent.putExtra("donator_name", donator_name);
                serviceIntent.putExtra("start_period", start_period);
                serviceIntent.putExtra("usage_period", duration);
                serviceIntent.putExtra("end_period", end_period);
                serviceIntent.putExtra("transaction_gateway", transaction_gateway);
                serviceIntent.putExtra("transaction_amount", transaction_amount);
                serviceIntent.putExtra("transaction_currency", transaction_currency);
                serviceIntent.putExtra("transaction_id", transaction_id);
                serviceIntent.putExtra("transaction_status", transaction_status);
                serviceIntent.putExtra("phoneNum", phoneNum);
                startService(serviceIntent);
            }
        });
    }

    /**
     * Offers a plain-text share chooser; any exception from building or starting it is only
     * printed, so a failed share leaves the screen unchanged.
     */
    private void shareApp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Now");
            String shareMessage = "Get access to A/L Biology, Chemistry & Physics Papers and Answers from 2015 to 2025:" + " https://play.google.com/store/apps/details?id=com.talnotec.bcc";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share via");
            startActivity(chooserIntent);
        } catch (Exception e) {
            // Handle any exceptions that occur during the share intent creation
            e.printStackTrace();
        }
    }

    private void stopCheckingCondition() {
        stopChecking = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCheckingCondition();
    }

    /**
     * The action bar's up arrow closes this screen instead of navigating to a parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the back button click here
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when no timer exists. It is called both from onStart and from inside the
     * running timer task.
     */
    public void stopPaymentStatusTimer() {
        if (paymentStatusTimer != null) {
            paymentStatusTimer.cancel();
            paymentStatusTimer = null;
        }
    }
}
