/*
 * Main screen of the app. Three cards open the Biology, Chemistry and Physics paper screens, a
 * navigation drawer offers links, sharing, feedback, donations and a night-mode toggle, and the
 * toolbar shows a login or profile icon depending on whether a Firebase user is signed in. Each
 * onStart does three things in order: it shows a one-time announcement dialog, re-sends a locally
 * stored payment record to FirebaseDatabaseService at most three times, and checks the signed-in
 * user's Realtime Database record. That check signs the user out when the record's Android ID
 * differs from this device. Otherwise it compares the latest subscription's end_period with the
 * current time and writes status 1 or 0 to both the userSubsInfo preferences and the database.
 */
package com.talnotec.bcc;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import com.google.firebase.auth.FirebaseUser;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * The activity is its own listener for card clicks and drawer selections, so onClick and
 * onNavigationItemSelected both dispatch on the view or menu item id.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener{
    public CardView card1 , card2 , card3 ;
    NavigationView navigationView;
    private DrawerLayout drawer;
    /**
     * Holds the "NightMode" flag that onCreate applies and the drawer toggle flips;
     * sharedPrefsEdit is the editor the toggle writes through.
     */
    SharedPreferences appSettingPrefs;
    SharedPreferences.Editor sharedPrefsEdit;
    /**
     * Read once in onCreate; the night-mode menu branch decides which mode to switch to from this
     * value.
     */
    Boolean isNightModeOn;
    AlertDialog.Builder builder;
    /**
     * Non-null only while a payment upload is scheduled; stopPaymentStatusTimer cancels it and
     * clears the field.
     */
    private Timer paymentStatusTimer;
    /**
     * Reset to false just before the subscription thread starts and set to true in onDestroy; the
     * thread reads it once, at the start of its run.
     */
    private boolean stopChecking = false;
    /**
     * Bound to the main looper so the background subscription thread can post its preference and
     * database writes back to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used only for the two sign-out paths in onStart.
     */
    FirebaseAuth mAuth = FirebaseAuth.getInstance();

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            super.onBackPressed();
            // finishAffinity also finishes every activity below this one in the task, so Back
            // exits the app instead of returning to an earlier screen.
            finishAffinity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // A review is requested on every creation of this screen; the Play review API itself
        // decides whether a dialog is actually shown.
        InAppReviewHelper reviewHelper = new InAppReviewHelper(this);
        reviewHelper.requestReview(HomeActivity.this);

        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        card3 = findViewById(R.id.card3);

        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        card3.setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's navigation icon to the drawer; the two strings are its
        // open and close descriptions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);

        // Sync the toggle indicator with the current drawer state
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The saved night-mode choice is applied here on every creation, with light mode as the
        // default when nothing is stored.
        appSettingPrefs = getSharedPreferences("AppSettingPrefs",MODE_PRIVATE);
        sharedPrefsEdit=appSettingPrefs.edit();
        isNightModeOn = appSettingPrefs.getBoolean("NightMode", false);

        if (isNightModeOn) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            // In night mode the drawer item is relabelled so that it names the mode it would
            // switch to.
            navigationView.getMenu().findItem(R.id.nav_nightMode).setTitle("Light Mode");
        }
        else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            // Both profile icons are inflated and exactly one is left visible: the active one when
            // a user is signed in (it opens UserProfileActivity) and the plain one otherwise (it
            // opens LoginActivity).
            getMenuInflater().inflate(R.menu.menu_home, menu);

            MenuItem profileIcon = menu.findItem(R.id.menu_profile);
            MenuItem profileActiveIcon = menu.findItem(R.id.menu_profile_active);

            // Sign-in state is read only when the menu is built; the device-mismatch path in
            // onStart calls recreate so that the menu is rebuilt after sign-out.
            final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            if (currentUser != null) {
                profileIcon.setVisible(false);
                profileActiveIcon.setVisible(true);
            } else {
                profileActiveIcon.setVisible(false);
                profileIcon.setVisible(true);
            }
            return true;
    }

    @Override
    public void onStart() {
        // Everything below runs each time the screen becomes visible, including on return from the
        // paper or profile screens, so the dialog, upload and subscription checks repeat.
        super.onStart();

        // A counter of 0 means the announcement has never been acknowledged. Because the dialog
        // can't be cancelled and the counter becomes 1 only when OK is pressed, the dialog
        // reappears on every start until the user taps OK.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("dialogCounter", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Integer counter = prefs.getInt("counter", 0);
        if (0 == counter) {
            builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage("Answers are now available: From 2015 - 2025. Subscribe now and gain unrestricted Access to GCE Paper Answers");
            builder.setTitle("New Update \u2b50");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    editor.putInt("counter", 1);
                    editor.apply();
                }
            });
            builder.create().show();
        }

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser() ;

        SharedPreferences userSubsInfo = getApplicationContext().getSharedPreferences("userSubsInfo", MODE_PRIVATE);
        final SharedPreferences.Editor userSubsInfoEditor = userSubsInfo.edit();
        // When no subscription is stored, both period fields fall back to the same fixed default
        // date string.
        final String userStartPeriod = userSubsInfo.getString("userStartPeriod", "2050-01-01 00:00:00");
        final String userEndPeriod = userSubsInfo.getString("userEndPeriod", "2050-01-01 00:00:00");
        final String userTransID = userSubsInfo.getString("transID", null);
        final String userActiveID = userSubsInfo.getString("isActive", null);
        final String paymentGateway = userSubsInfo.getString("gateway", null);
        final String duration = userSubsInfo.getString("duration", null);
        final String userPhoneNum = userSubsInfo.getString("phoneNum", null);
        final String transAmt = userSubsInfo.getString("transAmt", null);
        final String transStatus = userSubsInfo.getString("transStatus", null);
        final String currency = userSubsInfo.getString("currency", null);
        final String donator_name = userSubsInfo.getString("donator_name", null);
        // Counts how many times this stored payment has been sent. Values 0, 1 and 2 allow another
        // send; from 3 on, the record is never sent again.
        final Integer uploadCounter = userSubsInfo.getInt("uploadCounter", 0);
        System.out.println(userTransID + " _____ " + duration);

        // A payment record needs an amount, a transaction id, a gateway and a currency; if any of
        // these is missing there is nothing to send, and any pending timer is cancelled.
        if (transAmt == null || userTransID == null || paymentGateway == null || currency == null) {
                stopPaymentStatusTimer();
            } else if (uploadCounter < 3 && NetworkState.isNetworkAvailable(HomeActivity.this) && currentUser != null) {
                // The task runs on the Timer's own thread. The counter is written as the value
                // read in this onStart plus one, so each onStart adds at most one send; for
                // example, a stored 1 becomes 2.
                TimerTask paymentStatusTask = new TimerTask() {
                    @Override
                    public void run() {
                        saveData(duration, userStartPeriod, userEndPeriod, transAmt, "act_subscribe", donator_name, paymentGateway, currency, userTransID, transAmt, transStatus, userPhoneNum);
                        userSubsInfoEditor.putInt("uploadCounter", uploadCounter + 1);
                        userSubsInfoEditor.apply();
                        // The task cancels its own timer at the end of its run, so the 3000 ms
                        // repeat period does not lead to further sends once a run completes.
                        stopPaymentStatusTimer();
                    }
                };
                paymentStatusTimer = new Timer();
                // The first run starts with no delay.
                paymentStatusTimer.schedule(paymentStatusTask, 0, 3000);
            }

        // The device's ANDROID_ID is compared with the androidID stored in the user's record,
        // which ties an account to one device.
        @SuppressLint("HardwareIds") String current_android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (currentUser != null) {
            final FirebaseUser user = currentUser;
            // User records live under users/<uid>.
            final DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("users");
            DatabaseReference userRef = myRef.child(currentUser.getUid());
            // This is a single read rather than a live listener, so later database changes are not
            // seen until the next onStart.
            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError db_cancelled) {
                }

                @Override
                public void onDataChange(DataSnapshot userSnapshot) {
                    // When the user has no record, nothing further happens for the online check.
                    if (userSnapshot.exists()) {
                        String db_android_id = userSnapshot.child("androidID").getValue(String.class);
                        SharedPreferences userInfo = getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE);
                        SharedPreferences.Editor userInfoEditor = userInfo.edit();
                        // The database's Android ID is cached so that the offline comparison at
                        // the end of onStart can run without a network round trip.
                        userInfoEditor.putString("db_androidID", db_android_id);
                        userInfoEditor.apply();

                        if (current_android_id.equals(db_android_id)) {
                            // orderByKey with limitToLast(1) returns only the subscription child
                            // with the greatest key, so the iterator below reads that single
                            // child.
                            myRef.child(user.getUid()).child("subscriptions").orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot subscriptionSnapshot) {
                                    if (subscriptionSnapshot.exists()) {
                                        // Read "end_period" of the first subscription child
                                        DataSnapshot db_since = subscriptionSnapshot.getChildren().iterator().next();

                                        // end_period must match the "yyyy-MM-dd HH:mm:ss" pattern
                                        // used below; a missing value or any other format makes
                                        // LocalDateTime.parse throw.
                                        String end_period = db_since.child("end_period").getValue(String.class);

                                        // The reference is built again from the current user; the
                                        // status write goes to users/<uid>/status.
                                        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                        final LocalDateTime actualTime = LocalDateTime.now();

                                        // Example: if end_period is one minute after the time
                                        // captured just above, isAfter is true and the status
                                        // becomes 1; if it is equal or earlier, the status becomes
                                        // 0.
                                        final LocalDateTime localEndTime = LocalDateTime.parse(end_period, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

                                        // Reset here so that a true value left by an earlier
                                        // onDestroy does not block this check.
                                        stopChecking = false;
                                        // The comparison runs on a new thread, and both result
                                        // branches post their writes back to the main-thread
                                        // handler.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The flag is checked once, before the comparison;
                                                // once the thread has passed this point, a later
                                                // onDestroy does not stop it.
                                                if (!stopChecking)
                                                    if (localEndTime.isAfter(actualTime)) {
                                                        // Active subscription: status 1 and the database
                                                        // end_period are stored locally, so userEndPeriod
                                                        // now mirrors the database.
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                SharedPreferences userSubsInfo = getApplicationContext().getSharedPreferences("userSubsInfo", MODE_PRIVATE);
                                                                SharedPreferences.Editor userSubsInfoEditor = userSubsInfo.edit();
                                                                userSubsInfoEditor.putInt("userStatus", 1);
                                                                userSubsInfoEditor.putString("userEndPeriod", end_period);
                                                                userSubsInfoEditor.apply();
                                                                // The result of the database write is only inspected
                                                                // for logging; a failed write is not retried.
                                                                reference.child("status").setValue(1)
                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                            @Override
                                                                            public void onComplete(Task<Void> task) {
                                                                                if (task.isSuccessful()) {
                                                                                    // user status, set true
                                                                                } else {
                                                                                    Log.d("user-status", "status not updated to 1");
                                                                                }
                                                                            }
                                                                        });
                                                            }
                                                        });
                                                    } else {
                                                        // Expired subscription: status 0 is written locally
                                                        // and to the database, again together with the
                                                        // database end_period.
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                SharedPreferences userSubsInfo = getApplicationContext().getSharedPreferences("userSubsInfo", MODE_PRIVATE);
                                                                SharedPreferences.Editor userSubsInfoEditor = userSubsInfo.edit();
                                                                userSubsInfoEditor.putInt("userStatus", 0);
                                                                userSubsInfoEditor.putString("userEndPeriod", end_period);
                                                                userSubsInfoEditor.apply();
                                                                reference.child("status").setValue(0)
                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                            @Override
                                                                            public void onComplete(Task<Void> task) {
                                                                                if (task.isSuccessful()) {
                                                                                    // user status, set false
                                                                                } else {
                                                                                    Log.d("user-status", "status not updated to 0");
                                                                                }
                                                                            }
                                                                        });
                                                            }
                                                        });
                                                        // After posting the expired result, the thread
                                                        // sleeps for one second and then ends; it does not
                                                        // loop.
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                            }
                                        }
                                        ).start();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError db_cancelled) {
                                    // A cancelled subscription read only shows a toast; stored
                                    // status values are left unchanged.
                                    Toast.makeText(HomeActivity.this, "Error fetching Subscription data, check Network !", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // user logged, but different android
                            if (mAuth != null) {
                                // The account is signed out and the activity recreated, so the
                                // toolbar menu is rebuilt and shows the login icon.
                                mAuth.signOut();
                                recreate();
                            }
                        }
                    }
                }
            });
        }

        // This offline check runs right away, before the database read above returns, so it uses
        // the Android ID cached by an earlier onStart.
        SharedPreferences userInfo = getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE);
        // When nothing is cached, the default never equals a real ANDROID_ID, so a set
        // online_status then leads to sign-out.
        String db_android_id = userInfo.getString("db_androidID", "xxx");
        Integer indicator = userInfo.getInt("online_status", 0);

        // Sign-out happens only when online_status is 1 and the cached database ID differs from
        // this device; unlike the online path, the activity is not recreated.
        if (indicator == 1 && !current_android_id.equals(db_android_id)) {
            // stored android id differs from this device
            if (mAuth != null) {
                mAuth.signOut();
            }
        }
    }

    /**
     * Called from the Timer thread, so starting the service is posted to the UI thread. Each
     * argument becomes an intent extra for FirebaseDatabaseService; the onStart caller passes the
     * stored amount as both amount and transaction_amount.
     */
    private void saveData(String duration, String formattedStartPeriod, String formattedEndPeriod, String amount, String activity_id, String name, String transaction_gateway, String transaction_currency, String transaction_id, String transaction_amount, String transaction_status, String phoneNum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent firebaseService = new Intent(HomeActivity.this, FirebaseDatabaseService.class);
                firebaseService.putExtra("amount", amount);
                firebaseService.putExtra("activity_id", activity_id);
                firebaseService.putExtra("donator_name", name);
                firebaseService.putExtra("start_period", formattedStartPeriod);
                firebaseService.putExtra("usage_period", duration);
                firebaseService.putExtra("end_period", formattedEndPeriod);
                firebaseService.putExtra("transaction_gateway", transaction_gateway);
                firebaseService.putExtra("transaction_amount", transaction_amount);
                firebaseService.putExtra("transaction_currency", transaction_currency);
                firebaseService.putExtra("transaction_id", transaction_id);
                firebaseService.putExtra("transaction_status", transaction_status);
                firebaseService.putExtra("phoneNum", phoneNum);
                startService(firebaseService);
            }
        });
    }

    /**
     * Only sets the flag read by the subscription thread; it does not interrupt a thread that is
     * already running.
     */
    private void stopCheckingCondition() {
        stopChecking = true;
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        // Each card opens the paper 1 screen of its subject; any other view id leaves the intent
        // unused.
        switch (v.getId())
        {
            case R.id.card1 :
                i = new Intent(this , BIO_paper_1.class);
                startActivity(i);
            break;

            case R.id.card2 :
                i = new Intent(this , CHEM_paper_1.class);
                startActivity(i);
            break;

            case R.id.card3 :
                i = new Intent(this , PHY_paper_1.class);
                startActivity(i);
            break;
        }
    }

    @Override
    public void onDestroy() {
        // The flag is raised after the superclass teardown; the payment timer is not cancelled
        // here.
        super.onDestroy();
        stopCheckingCondition();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent i = null;

        // Each case either opens an in-app screen directly or closes the drawer and fires an
        // external intent inside a try block. If no app can handle that intent, the exception is
        // printed and the user sees nothing.
        switch (item.getItemId()) {
            case R.id.guideline:
                i = new Intent(this, WelcomeActivity.class);
                startActivity(i);
                break;

            case R.id.About_Developer:
                i = new Intent(this , About_Developer.class);
                startActivity(i);
                break;

            case R.id.nav_rate:
                drawer.closeDrawer(GravityCompat.START);
                try {
                    i = new Intent(Intent.ACTION_VIEW);
                    // Opens the app's store listing, in the Play Store app or in a browser,
                    // whichever handles the link.
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talnotec.bcc"));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.nav_invite:
                drawer.closeDrawer(GravityCompat.START);
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Now");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Get access to A/L Biology, Chemistry & Physics Papers and Answers from 2015 to 2025: https://play.google.com/store/apps/details?id=com.talnotec.bcc");
                    // The chooser lets the user pick the sharing app each time instead of using a
                    // default one.
                    sendIntent = Intent.createChooser(sendIntent, "Share via");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.getApp:
                drawer.closeDrawer(GravityCompat.START);
                try {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.Support_Us:
                i = new Intent(this , DonationActivity.class);
                startActivity(i);
                break;

            case R.id.nav_feedback:
                drawer.closeDrawer(GravityCompat.START);
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    // A bare mailto: data URI with ACTION_SENDTO limits the targets to email apps;
                    // the recipient and subject come from the extras.
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "BCP App - Feedback");

                    emailIntent = Intent.createChooser(emailIntent, "Send Email");
                    startActivity(emailIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.nav_nightMode:
                // The switch is decided by the value read in onCreate, and the new choice is saved
                // so that the next onCreate applies it. The drawer is not closed in this case.
                if (isNightModeOn) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    sharedPrefsEdit.putBoolean("NightMode", false);
                }
                else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    sharedPrefsEdit.putBoolean("NightMode", true);
                }
                sharedPrefsEdit.apply();
                break;

            default:
        }
        // Returning true marks the item as handled, including for ids with no case.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;

        // Which of the two items is visible is set in onCreateOptionsMenu, so this picks the login
        // screen or the profile screen according to the sign-in state at menu-build time.
        switch (item.getItemId()) {
            case R.id.menu_profile:
                i = new Intent(this , LoginActivity.class);
                startActivity(i);
                break;

            case R.id.menu_profile_active:
                i = new Intent(this , UserProfileActivity.class);
                startActivity(i);
                break;

            default:
        }
        return true;
    }

    // Method to stop the timer 
    public void stopPaymentStatusTimer() {
        // Clearing the field makes a second call do nothing. The method is called both on the main
        // thread from onStart and on the Timer thread from the upload task.
        if (paymentStatusTimer != null) {
            paymentStatusTimer.cancel();
            paymentStatusTimer = null;
        }
    }
}
