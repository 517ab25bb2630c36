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

import c5.j_2;

import c7.g_2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;
import java.util.Timer;

import k5.n_2;

import t4.m_2;

import x4.r_2;

public class SubscriberDashboard extends f.i_2 {

    private TextView startPeriod, endPeriod, transID,
            phoneNum, status, gateway, duration;
    private TextView daysLeft;
    Timer timer = new Timer();
    private boolean stopChecking = false;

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
        getSupportActionBar().u("Subscription Details");
        getSupportActionBar().o(true);
        getSupportActionBar().q();
        //change actionbar color in java code
        getSupportActionBar().m(new ColorDrawable(getResources().getColor(R.color.green)));
        //change toolbar and notification bar colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.green));
        }


        //Read the locally stored subscription data first, so the screen can be filled without waiting for the server
        SharedPreferences userData = getApplicationContext().getSharedPreferences("userSubsInfo", 0); //mode O  means only this(current) app can access
        String oldStartPeriod = userData.getString("userStartPeriod", "2045-01-01 00:00:00");
        String oldEndPeriod = userData.getString("userEndPeriod", "2050-01-01 00:00:00");
        String oldTransID = userData.getString("transID", null);
        String oldIsActive = userData.getString("isActive", null);
        String oldGateway = userData.getString("gateway", null);
        Integer oldStatus = userData.getInt("userStatus", 1); //can't set initial value to null
        String oldPhoneNum = userData.getString("phoneNum", null);
        String duration1 = userData.getString("duration","---------");

        if (oldStatus != null && oldStatus == 1) {
            // Active Subscription
            status.setText("Active");

            e7.b_2 parser = e7.b_2.b();
            g_2 reachingEndTime = g_2.P(oldEndPeriod, parser);
            g_2 initialStarTime = g_2.P(oldStartPeriod, parser);
            g_2 now = g_2.M();

            //Set Period TextViews
            final Locale locale = Locale.ENGLISH;
            e7.c_2 dtfBuilder = new e7.c_2();
            dtfBuilder.f("EE. d MMM yyyy");
            final e7.b_2 dtf = dtfBuilder.o(locale);
            String formattedDateTimeEnd = dtf.a(reachingEndTime);
            String formattedDateTimeStart = dtf.a(initialStarTime);
            startPeriod.setText(formattedDateTimeStart.toString());
            endPeriod.setText(formattedDateTimeEnd.toString());

            duration.setText(duration1 + " Months");

            //Calculate Time to Reach end time
            long totalSecond = c7.d_2.a(now, reachingEndTime).a;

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
        } else if (oldStatus != null && oldStatus == 0) {
            //In active subscription
        }
        phoneNum.setText(oldPhoneNum);
        transID.setText(oldTransID);
        gateway.setText(oldGateway);


        //Fetch data from real time database
        x4.g_2 usersDBRef = x4.i_2.a().b("users");
        m_2 uId = FirebaseAuth.getInstance().f;
        if (uId != null) {
            usersDBRef.e(uId.r()).b(new r_2() {
                @Override
                public void onDataChange(x4.b_2 dataSnapshot) {

                    Integer status1 = dataSnapshot.a("status").d(Integer.class);

                    if (status1 != null && status1 == 0) {
                    } else if (status1 != null && status1 == 1) {
                        SubscriberDashboard.this.status.setText("Active");
                    }
                }

                @Override
                public void onCancelled(x4.c_2 databaseError) {

                }
            });
            usersDBRef.e(FirebaseAuth.getInstance().f.r()).
                    e("subscriptions").d().c().b(new r_2() {
                        @Override
                        public void onDataChange(x4.b_2 dataSnapshot) {
                            if (dataSnapshot.b()) {
                                x4.a_2 subsDB = dataSnapshot.c();
                                k5.m_2 latestSubs = (k5.m_2) subsDB.a.next();
                                x4.b_2 latestRow = new x4.b_2(
                                        subsDB.b.b.e(latestSubs.a.a),
                                        k5.i_2.d(latestSubs.b));

                                String start_period = latestRow.a("start_period").d(String.class);
                                String end_period = latestRow.a("end_period").d(String.class);
                                String trans_ID = latestRow.a("transaction_id").d(String.class);
                                String gateway1 = latestRow.a("transaction_gateway").d(String.class);
                                String phone_number = latestRow.a("phoneNum").d(String.class);
                                //Update LocalDatatStore
                                SharedPreferences subsInfo = getApplicationContext().getSharedPreferences("userSubsInfo", 0); // 0 - for private mode
                                SharedPreferences.Editor editor = subsInfo.edit();
                                editor.putString("userStartPeriod", start_period);
                                editor.putString("userEndPeriod", end_period);
                                editor.putInt("userStatus", 1);
                                editor.putString("transID", trans_ID);
                                editor.putString("isActive", "Active");
                                editor.putString("phoneNum", phone_number);
                                editor.putString("gateway", gateway1);
                                editor.apply();

                                //Set UI
                                phoneNum.setText(phone_number);
                                transID.setText(trans_ID);
                                gateway.setText(gateway1);

                                g_2.M();
                                e7.b_2 parser = e7.b_2.b();
                                g_2 reachingEndTime = g_2.P(end_period, parser);
                                g_2 initialStarTime = g_2.P(start_period, parser);
                                g_2 now = g_2.M();

                                //Set Period TextViews
                                final Locale locale = Locale.ENGLISH;
                                e7.c_2 dtfBuilder = new e7.c_2();
                                dtfBuilder.f("EE. d MMM yyyy");
                                final e7.b_2 dtf = dtfBuilder.o(locale);

                                String formattedDateTimeEnd = dtf.a(reachingEndTime);
                                String formattedDateTimeStart = dtf.a(initialStarTime);
                                startPeriod.setText(formattedDateTimeStart.toString());
                                endPeriod.setText(formattedDateTimeEnd.toString());

                                //Calculate Time to Reach end time
                                long totalSecond = c7.d_2.a(now, reachingEndTime).a;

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
                                Toast.makeText(SubscriberDashboard.this, "Subscribe first !", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(SubscriberDashboard.this, UserProfileActivity.class));
                            }
                        }

                        @Override
                        public void onCancelled(x4.c_2 databaseError) {
                            // Handle database error
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        x4.g_2 usersDBRef = x4.i_2.a().b("users");

        usersDBRef.e(FirebaseAuth.getInstance().f.r())
                .e("subscriptions").d()
                .c().b(new r_2() {
                    @Override
                    public void onDataChange(x4.b_2 dataSnapshot) {
                        if (dataSnapshot.b()) {
                            // Get the child row
                            x4.a_2 subsDB = dataSnapshot.c();
                            k5.m_2 latestSubs = (k5.m_2) subsDB.a.next();
                            x4.g_2 latestRowRef = subsDB.b.b.e(latestSubs.a.a);
                            k5.i_2 latestRowNode = k5.i_2.d(latestSubs.b);

                            x4.g_2 latestRef = latestRowRef.e("end_period");
                            j_2 latestRows = new j_2("end_period");
                            n_2 latestRows1 = latestRowNode.a.b(latestRows);
                            x4.b_2 latestRow1 = new x4.b_2(latestRef, k5.i_2.d(latestRows1));

                            String end_period = latestRow1.d(String.class);

                            //this method is used to confirm that the user status=0 for start and status = 1 when active
                            //If subscription expires before a user renews : the code below serve as a routine checker
                            g_2 actualTime = g_2.M();
                            g_2 localEndTime = g_2.P(end_period, e7.b_2.b());
                            g_2 actualTimes = actualTime;
                            x4.g_2 reference = x4.i_2.a().b("users").e(FirebaseAuth.getInstance().f.r());

                            // Reset the flag at the beginning of the new method call
                            stopChecking = false;

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!stopChecking) {
                                        // Check for the condition
                                        if (localEndTime.K(actualTimes)) {
                                            // Condition is met, update on the main thread
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // logic to restore status to 1 from 0 if User become active again
                                                    SharedPreferences subsInfo = getApplicationContext().getSharedPreferences("userSubsInfo", 0); // 0 - for private mode
                                                    SharedPreferences.Editor editor = subsInfo.edit();
                                                    editor.putInt("userStatus", 1);
                                                    editor.putString("userEndPeriod", end_period);
                                                    editor.apply();
                                                    reference.e("status").g(1)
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
                                                @Override
                                                public void run() {
                                                    // logic to restore status to 0 from 1 is subscription has ended
                                                    SharedPreferences subsInfo = getApplicationContext().getSharedPreferences("userSubsInfo", 0); // 0 - for private mode
                                                    SharedPreferences.Editor editor = subsInfo.edit();
                                                    editor.putInt("userStatus", 0);
                                                    editor.putString("userEndPeriod", end_period);
                                                    editor.apply();
                                                    reference.e("status").g(0)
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
                            startActivity(new Intent(SubscriberDashboard.this, SubscriptionActivity.class));
                        }
                    }

                    @Override
                    public void onCancelled(x4.c_2 databaseError) {
                        Toast.makeText(SubscriberDashboard.this, "Error feching Subscription data, check Network !", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void stopCheckingCondition() {
        stopChecking = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the running code when exiting the activity

        stopCheckingCondition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
