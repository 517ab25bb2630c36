/*
 * Shows the signed-in user's latest subscription. onCreate first fills the views from the
 * "userSubsInfo" shared preferences. It then replaces them with the newest row under
 * users/<uid>/subscriptions and caches that row back into the same preferences. onStart separately
 * reads that row's end_period, compares it with the current time, and writes status 1 or 0 both to
 * the preferences and to users/<uid>/status. It opens SubscriptionActivity when the period has
 * ended or no subscription exists. The preferences file and the database status field are the
 * state these paths share, and both fill passes compute the countdown text the same way.
 */
package com.talnotec.bcc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.time.LocalDateTime;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;
import java.util.Timer;

import java.time.Duration;

import java.time.format.DateTimeFormatter;

import java.time.format.DateTimeFormatterBuilder;

public class SubscriberDashboard extends AppCompatActivity {

    /**
     * These views are filled twice in onCreate, first from the cache and then from the server row.
     * Where nothing is cached, phoneNum, transID and gateway stay empty until the server read
     * returns.
     */
    private TextView startPeriod, endPeriod, transID,
            phoneNum, status, gateway, duration;
    private TextView daysLeft;
    /**
     * Cancelled in onDestroy, which also ends the background thread that a Timer starts when it is
     * constructed.
     */
    Timer timer = new Timer();
    /**
     * onStart sets this to false just before starting the check thread, and onDestroy sets it to
     * true. The thread reads it once, before it compares times.
     */
    private boolean stopChecking = false;

    /**
     * Bound to the main looper, so the runnables the check thread posts run on the UI thread,
     * where the preference writes, database writes and startActivity calls happen.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriber_dashboard);

        //init
        startPeriod = findViewById(R.id.startPeriod);
        endPeriod = findViewById(R.id.endPeriod);
        gateway = findViewById(R.id.gateway);
        phoneNum = findViewById(R.id.phoneNum);
        transID = findViewById(R.id.transID);
        status = findViewById(R.id.subsStatus);
        daysLeft = findViewById(R.id.daysLeft);
        duration = findViewById(R.id.duration);

        //Toolbar configuration
        getSupportActionBar().setTitle("Subscription Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        //change actionbar color in java code
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.green)));
        //change toolbar and notification bar colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version guard.
            getWindow().setStatusBarColor(getResources().getColor(R.color.green));
        }


        //Read the locally stored subscription data first, so the screen can be filled without waiting for the server
        SharedPreferences userData = getApplicationContext().getSharedPreferences("userSubsInfo", 0); //mode O  means only this(current) app can access
        // The fallback timestamps use the same yyyy-MM-dd HH:mm:ss pattern as the parser below, so
        // parsing succeeds when nothing has been cached yet. A stored value in any other shape
        // makes LocalDateTime.parse throw.
        String oldStartPeriod = userData.getString("userStartPeriod", "2045-01-01 00:00:00");
        String oldEndPeriod = userData.getString("userEndPeriod", "2050-01-01 00:00:00");
        String oldTransID = userData.getString("transID", null);
        String oldIsActive = userData.getString("isActive", null);
        String oldGateway = userData.getString("gateway", null);
        // getInt defaults to 1, so a device with no cached status takes the active branch and
        // shows the countdown for the fallback period.
        Integer oldStatus = userData.getInt("userStatus", 1); //can't set initial value to null
        String oldPhoneNum = userData.getString("phoneNum", null);
        // The server pass below neither writes nor redisplays this key, so it always comes from
        // the cache and is shown as "<value> Months".
        String duration1 = userData.getString("duration","---------");

        // Only status 1 fills the period and countdown views. Status 0 leaves them with their
        // layout text, while the three plain fields below are set for either status.
        if (oldStatus != null && oldStatus == 1) {
            // Active Subscription
            status.setText("Active");

            // This pattern must match how start_period and end_period are stored, both in the
            // cache and in the database rows.
            DateTimeFormatter parser = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime reachingEndTime = LocalDateTime.parse(oldEndPeriod, parser);
            LocalDateTime initialStarTime = LocalDateTime.parse(oldStartPeriod, parser);
            LocalDateTime now = LocalDateTime.now();

            //Set Period TextViews
            final Locale locale = Locale.ENGLISH;
            DateTimeFormatterBuilder dtfBuilder = new DateTimeFormatterBuilder();
            // Produces an abbreviated weekday followed by a dot, the unpadded day, the abbreviated
            // month and a four-digit year. The fixed English locale keeps the names independent of
            // the device language.
            dtfBuilder.appendPattern("EE. d MMM yyyy");
            final DateTimeFormatter dtf = dtfBuilder.toFormatter(locale);
            String formattedDateTimeEnd = dtf.format(reachingEndTime);
            String formattedDateTimeStart = dtf.format(initialStarTime);
            startPeriod.setText(formattedDateTimeStart.toString());
            endPeriod.setText(formattedDateTimeEnd.toString());

            duration.setText(duration1 + " Months");

            //Calculate Time to Reach end time
            long totalSecond = Duration.between(now, reachingEndTime).getSeconds();

            // Days and 30-day months come from truncating division. With 75 days left, totalSecond
            // is 6,480,000, days is 75 and months is 2, shown as "2 months left". With 20 hours
            // left, totalSecond is 72,000 and days is 0, so the text is "20 hours left".
            long days = totalSecond / 86400;
            long months = days / 30;
            // Once the end time has passed, totalSecond is negative and Java division truncates
            // toward zero. One hour past gives days 0, hours -1 and "-1 hours left". Two days past
            // gives days -2, which matches no branch, so daysLeft keeps its previous text.
            if (months == 0) {
                if (days == 0) {
                    long hours = totalSecond / 3600;
                    // The singular form is used only for exactly 1; 0 reads "0 hours left".
                    if (hours == 1) {
                        daysLeft.setText(hours + " hour left");
                    } else {
                        daysLeft.setText(hours + " hours left");
                    }
                } else if (days > 0) {
                    if (days == 1) {
                        daysLeft.setText(days + " day left");
                    } else {
                        daysLeft.setText(days + " days left");
                    }
                }
            } else {
                if (months == 1) {
                    daysLeft.setText(months + " month left");
                } else {
                    daysLeft.setText(months + " months left");
                }
            }
        } else if (oldStatus != null && oldStatus == 0) {
            //In active subscription
        }
        // These are set whatever the cached status is, and a null cached value shows as empty
        // text.
        phoneNum.setText(oldPhoneNum);
        transID.setText(oldTransID);
        gateway.setText(oldGateway);


        //Fetch data from real time database
        DatabaseReference usersDBRef = FirebaseDatabase.getInstance().getReference("users");
        // With no signed-in user, neither server read runs and the screen keeps the cached values.
        FirebaseUser uId = FirebaseAuth.getInstance().getCurrentUser();
        if (uId != null) {
            // A single read of the whole users/<uid> node, used only for its status field.
            usersDBRef.child(uId.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // getValue yields null when the field is absent, and both branches check for
                    // that. Status 0 leaves the status text as the cache pass set it.
                    Integer status1 = dataSnapshot.child("status").getValue(Integer.class);

                    if (status1 != null && status1 == 0) {
                    } else if (status1 != null && status1 == 1) {
                        SubscriberDashboard.this.status.setText("Active");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // orderByKey with limitToLast(1) returns only the child with the greatest key, which
            // is treated as the latest subscription.
            usersDBRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    child("subscriptions").orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // The snapshot does not exist when the user has no subscription rows,
                            // which leads to the toast and redirect below.
                            if (dataSnapshot.exists()) {
                                // The query yields at most one child, so the first element of the
                                // iterator is the latest row.
                                DataSnapshot latestRow = dataSnapshot.getChildren().iterator().next();

                                String start_period = latestRow.child("start_period").getValue(String.class);
                                String end_period = latestRow.child("end_period").getValue(String.class);
                                String trans_ID = latestRow.child("transaction_id").getValue(String.class);
                                String gateway1 = latestRow.child("transaction_gateway").getValue(String.class);
                                String phone_number = latestRow.child("phoneNum").getValue(String.class);
                                //Update LocalDatatStore
                                SharedPreferences subsInfo = getApplicationContext().getSharedPreferences("userSubsInfo", 0); // 0 - for private mode
                                // The cache is overwritten so the next onCreate can fill the
                                // screen at once. userStatus is set to 1 whenever a row exists,
                                // whatever its end_period. The onStart check writes userStatus
                                // again from the end time, and which of the two writes lands last
                                // depends on when each read completes.
                                SharedPreferences.Editor editor = subsInfo.edit();
                                editor.putString("userStartPeriod", start_period);
                                editor.putString("userEndPeriod", end_period);
                                editor.putInt("userStatus", 1);
                                editor.putString("transID", trans_ID);
                                editor.putString("isActive", "Active");
                                editor.putString("phoneNum", phone_number);
                                editor.putString("gateway", gateway1);
                                // apply commits in the background, so the UI updates below do not
                                // wait on disk.
                                editor.apply();

                                //Set UI
                                phoneNum.setText(phone_number);
                                transID.setText(trans_ID);
                                gateway.setText(gateway1);

                                LocalDateTime.now();
                                DateTimeFormatter parser = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                                // A row missing end_period or start_period gives null here, and
                                // parse throws on null.
                                LocalDateTime reachingEndTime = LocalDateTime.parse(end_period, parser);
                                LocalDateTime initialStarTime = LocalDateTime.parse(start_period, parser);
                                LocalDateTime now = LocalDateTime.now();

                                //Set Period TextViews
                                final Locale locale = Locale.ENGLISH;
                                DateTimeFormatterBuilder dtfBuilder = new DateTimeFormatterBuilder();
                                dtfBuilder.appendPattern("EE. d MMM yyyy");
                                final DateTimeFormatter dtf = dtfBuilder.toFormatter(locale);

                                String formattedDateTimeEnd = dtf.format(reachingEndTime);
                                String formattedDateTimeStart = dtf.format(initialStarTime);
                                startPeriod.setText(formattedDateTimeStart.toString());
                                endPeriod.setText(formattedDateTimeEnd.toString());

                                //Calculate Time to Reach end time
                                long totalSecond = Duration.between(now, reachingEndTime).getSeconds();

                                // The same day and month arithmetic as the cached pass, now
                                // against the server's end time, with the same negative-time
                                // behavior.
                                long days = totalSecond / 86400;
                                long months = days / 30;

                                if (months == 0) {
                                    if (days == 0) {
                                        long hours = totalSecond / 3600;
                                        if (hours == 1) {
                                            daysLeft.setText(hours + " hour left");
                                        } else {
                                            daysLeft.setText(hours + " hours left");
                                        }
                                    } else if (days > 0) {
                                        if (days == 1) {
                                            daysLeft.setText(days + " day left");
                                        } else {
                                            daysLeft.setText(days + " days left");
                                        }
                                    }
                                } else {
                                    if (months == 1) {
                                        daysLeft.setText(months + " month left");
                                    } else {
                                        daysLeft.setText(months + " months left");
                                    }
                                }
                            } else {
                                // The user is sent to UserProfileActivity. finish is not called,
                                // so this activity stays on the back stack.
                                Toast.makeText(SubscriberDashboard.this, "Subscribe first !", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(SubscriberDashboard.this, UserProfileActivity.class));
                            }
                        }

                        // A failed or denied read leaves the cached values on screen.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Handle database error
                        }
                    });
        }
    }

    /**
     * Runs on every start, including returns from other screens, so expiry is re-checked each
     * time. It calls getCurrentUser().getUid() directly and therefore needs a signed-in user.
     */
    @Override
    public void onStart() {
        super.onStart();
        DatabaseReference usersDBRef = FirebaseDatabase.getInstance().getReference("users");

        // The same latest-row query as in onCreate, but only its end time is used.
        usersDBRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("subscriptions").orderByKey()
                .limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Get the child row
                            DataSnapshot latestRow1 = dataSnapshot.getChildren().iterator().next().child("end_period");


                            // Nothing in this method checks end_period for null before it is
                            // parsed below.
                            String end_period = latestRow1.getValue(String.class);

                            //this method is used to confirm that the user status=0 for start and status = 1 when active
                            //If subscription expires before a user renews : the code below serve as a routine checker
                            LocalDateTime actualTime = LocalDateTime.now();
                            // Parsed on the main thread before the worker starts. A null or
                            // malformed end_period throws here rather than in the thread.
                            LocalDateTime localEndTime = LocalDateTime.parse(end_period, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                            LocalDateTime actualTimes = actualTime;
                            // Points to users/<uid>; the posted runnables write the status field
                            // through it.
                            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

                            // Reset the flag at the beginning of the new method call
                            stopChecking = false;

                            // The worker makes one comparison and posts the outcome without
                            // looping. All preference and database writes happen in the posted
                            // runnables on the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // If onDestroy has already set the flag, the comparison and
                                    // all writes are skipped. Once the check has run, setting the
                                    // flag has no effect.
                                    if (!stopChecking) {
                                        // Check for the condition
                                        if (localEndTime.isAfter(actualTimes)) {
                                            // Condition is met, update on the main thread
                                            handler.post(new Runnable() {
                                                // The end time is still in the future. The cache and
                                                // the server status become 1, the cached end period
                                                // is refreshed, and the screen stays open.
                                                @Override
                                                public void run() {
                                                    // logic to restore status to 1 from 0 if User become active again
                                                    SharedPreferences subsInfo = getApplicationContext().getSharedPreferences("userSubsInfo", 0); // 0 - for private mode
                                                    SharedPreferences.Editor editor = subsInfo.edit();
                                                    editor.putInt("userStatus", 1);
                                                    editor.putString("userEndPeriod", end_period);
                                                    editor.apply();
                                                    // A failed write is only logged. The cache already
                                                    // says 1, so it can differ from the server until a
                                                    // later write succeeds.
                                                    reference.child("status").setValue(1)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(Task<Void> task) {
                                                                    if (task.isSuccessful()) {

                                                                    } else if (!task.isSuccessful()) {
                                                                        Log.d("user-status", "status not updated to 1");
                                                                    }
                                                                }
                                                            });
                                                }
                                            });
                                        } else {
                                            // Condition is not met, update on the main thread
                                            handler.post(new Runnable() {
                                                // The end time has been reached or passed; isAfter
                                                // is also false when the two times are equal. Status
                                                // 0 goes to the cache and the server, and
                                                // SubscriptionActivity opens only after the server
                                                // write succeeds.
                                                @Override
                                                public void run() {
                                                    // logic to restore status to 0 from 1 is subscription has ended
                                                    SharedPreferences subsInfo = getApplicationContext().getSharedPreferences("userSubsInfo", 0); // 0 - for private mode
                                                    SharedPreferences.Editor editor = subsInfo.edit();
                                                    editor.putInt("userStatus", 0);
                                                    editor.putString("userEndPeriod", end_period);
                                                    editor.apply();
                                                    reference.child("status").setValue(0)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(Task<Void> task) {
                                                                    if (task.isSuccessful()) {
                                                                        startActivity(new Intent(SubscriberDashboard.this, SubscriptionActivity.class));
                                                                    } else if (!task.isSuccessful()) {
                                                                        Log.d("user-status", "status not updated to 0");
                                                                    }
                                                                }
                                                            });
                                                }
                                            });
                                            // The sleep only delays the end of this worker thread.
                                            // The posted runnable runs on the main thread
                                            // independently of it.
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                            }).start();
                        } else {
                            // With no subscription rows, the user goes straight to
                            // SubscriptionActivity and no status is written.
                            startActivity(new Intent(SubscriberDashboard.this, SubscriptionActivity.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // onCancelled reports the failure only; no status is changed and no
                        // redirect happens.
                        Toast.makeText(SubscriberDashboard.this, "Error feching Subscription data, check Network !", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The only place that sets stopChecking to true; onDestroy calls it.
     */
    private void stopCheckingCondition() {
        stopChecking = true;
    }

    @Override
    public void onDestroy() {
        // Setting the flag here reaches only a check thread that has not yet read it. Writes that
        // are already posted still run.
        super.onDestroy();
        // Stop the running code when exiting the activity

        stopCheckingCondition();
        timer.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate ends here. finish returns to whichever activity is
        // below on the back stack.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
