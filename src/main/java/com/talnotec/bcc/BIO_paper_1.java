/*
 * An activity that lists BIO paper 1 years as cards, each opening its own viewer activity, and
 * keeps a subscription status in step with the database. In onStart, a signed-in user's latest
 * subscription entry is read once. Its end_period is compared with the device clock, and status 1
 * or 0 is written both to the "userSubsInfo" SharedPreferences and to the user's "status" node.
 * The same onStart also checks the status already cached locally against the cached end period, so
 * that a stale 1 drops to 0 even without a network reply. The stopChecking flag is shared between
 * onDestroy and the worker thread that onStart starts. The options menu closes the activity or
 * opens a share chooser.
 */
package com.talnotec.bcc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class BIO_paper_1 extends AppCompatActivity {
    /**
     * One card per year from 2015 to 2025, all bound in onCreate and each wired to its own viewer
     * activity.
     */
    CardView To_BIO_2015,To_BIO_2016,To_BIO_2017,To_BIO_2018,To_BIO_2019,To_BIO_2020,To_BIO_2021,To_BIO_2022,To_BIO_2023,To_BIO_2024,To_BIO_2025;
    /**
     * Reset to false for each database reply and set to true in onDestroy. The worker thread reads
     * it once when it starts, so it only skips the updates if the activity was destroyed before
     * that read.
     */
    private boolean stopChecking = false;
    /**
     * Bound to the main looper so that the preference and database writes posted from the worker
     * thread run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onStart(){
        super.onStart();

        // With no signed-in user, only the local check further down runs.
        if (FirebaseAuth.getInstance().getCurrentUser() != null){
            /***********************************
             *to check user subscription status
             ***********************************/
            FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("subscriptions").orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // With no subscription entries nothing is written, and the local values from
                    // earlier runs remain.
                    if (dataSnapshot.exists()) {
                        // exists() together with limitToLast(1) means exactly one child is here,
                        // so next() always has an element.
                        DataSnapshot next = dataSnapshot.getChildren().iterator().next();

                        // end period
                        String end_period = next.child("end_period").getValue(String.class);
                        // fetch the end period from user object and check if expired

                        //current time
                        LocalDateTime actualTime = LocalDateTime.now();
                        //user time
                        LocalDateTime localEndTime  = LocalDateTime.parse(end_period, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                        // get user reference and put status accordingly
                        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        // Cleared so that a new reply is processed even after an earlier stop
                        // request.
                        stopChecking = false;

                        // The expiry decision is made on this thread, but every write is posted to
                        // the main thread through handler. The thread makes one pass and then
                        // ends.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!stopChecking) {
                                    // isAfter is strict, so an end time equal to the current
                                    // moment counts as expired and gives status 0.
                                    if(localEndTime.isAfter(actualTime)){
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // These are the values that the fast local check
                                                // below reads on the next onStart; apply writes them
                                                // to disk asynchronously.
                                                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putInt("userStatus", 1);
                                                editor.putString("userEndPeriod", end_period);
                                                editor.apply();
                                                /**********************
                                                 * update user status
                                                 ***********************/
                                                reference.child("status").setValue(1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (!task.isSuccessful()) {
                                                            Log.d("user-status","status not updated to 1");
                                                            // failed to post user data
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }else {
                                        // The expired branch mirrors the active one with status 0,
                                        // keeping the same end period in preferences.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putInt("userStatus", 0);
                                                editor.putString("userEndPeriod", end_period);
                                                editor.apply();
                                                /**********************
                                                 * update user status
                                                 ***********************/
                                                reference.child("status").setValue(0).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (!task.isSuccessful()) {
                                                            Log.d("user-status","status not updated to 0");
                                                            // failed to post user data
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        // Sleep for 1 second
                                        try {
                                            // Only the expired branch pauses, for one second,
                                            // after posting its work; the posted Runnable runs
                                            // whether or not the sleep finishes.
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }).start();
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // Only a toast is shown; the local fast check below still runs on the cached
                    // values.
                    Toast.makeText(BIO_paper_1.this, "Error feching Subscription data, check Network !", Toast.LENGTH_SHORT).show();
                }
            });

        }

        /*****************************
         * get sp values to fast fetch
         *****************************/
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE);
        // This runs right after the query is started and before its reply, so it uses the values
        // saved by an earlier run. When nothing is saved, the status defaults to 0 and the end
        // period to the fixed default text.
        String end_period = sharedPreferences.getString("userEndPeriod", "2050-01-01 00:00:00");
        Integer status = sharedPreferences.getInt("userStatus", 0);

        /***********************
         * check status and date
         **********************/
        if (status == 1){
            LocalDateTime actualTime = LocalDateTime.now();
            LocalDateTime localEndTime  = LocalDateTime.parse(end_period, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(localEndTime.isAfter(actualTime)){
                editor.putInt("userStatus", 1);
            }else {
                editor.putInt("userStatus", 0);
            }
            editor.apply();

        }else if (status == 0){
            // User unpaid
        }
    }
    /**
     * Sends plain text through ACTION_SEND inside a chooser. Any exception, such as no app
     * handling the intent, is only printed.
     */
    private void shareApp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Now");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Get access to A/L Biology, Chemistry & Physics Papers and Answers from 2015 to 2025: https://play.google.com/store/apps/details?id=com.talnotec.bcc");
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Called from onDestroy so that a worker thread that has not yet read the flag skips its
     * updates.
     */
    private void stopCheckingCondition() {
        stopChecking = true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bio_paper_1);
        // Needs a theme that provides an action bar; otherwise getSupportActionBar returns null
        // and these calls throw NullPointerException.
        getSupportActionBar().setTitle("BIO Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        To_BIO_2015 = findViewById(R.id.To_BIO_2015);
        To_BIO_2016 = findViewById(R.id.To_BIO_2016);
        To_BIO_2017 = findViewById(R.id.To_BIO_2017);
        To_BIO_2018 = findViewById(R.id.To_BIO_2018);
        To_BIO_2019 = findViewById(R.id.To_BIO_2019);
        To_BIO_2020 = findViewById(R.id.To_BIO_2020);
        To_BIO_2021 = findViewById(R.id.To_BIO_2021);
        To_BIO_2022 = findViewById(R.id.To_BIO_2022);
        To_BIO_2023 = findViewById(R.id.To_BIO_2023);
        To_BIO_2024 = findViewById(R.id.To_BIO_2024);
        To_BIO_2025 = findViewById(R.id.To_BIO_2025);

        // Each card starts a separate viewer activity for its year with no extras, so everything
        // about the paper comes from the target class.
        To_BIO_2016.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2016_paper_1.class);
                startActivity(intent1);
            }
        });

        To_BIO_2015.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2015_paper_1.class);
                startActivity(intent2);
            }
        });


        To_BIO_2017.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2017_paper_1.class);
                startActivity(intent3);
            }
        });
        To_BIO_2018.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent4 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2018_paper_1.class);
                startActivity(intent4);            }
        });
        To_BIO_2019.setOnClickListener(new View.OnClickListener() {
            @Override   
            public void onClick(View v) {
                Intent intent5 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2019_paper_1.class);
                startActivity(intent5);
            }
        });
        To_BIO_2020.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent6 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2020_paper_1.class);
                startActivity(intent6);
            }
        });
        To_BIO_2021.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent7 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2021_paper_1.class);
                startActivity(intent7);
            }
        });
        To_BIO_2022.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent8 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2022_paper_1.class);
                startActivity(intent8);
            }
        });
        To_BIO_2023.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent9 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2023_paper_1.class);
                startActivity(intent9);
            }
        });
        To_BIO_2024.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent10 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2024_paper_1.class);
                startActivity(intent10);
            }
        });
        To_BIO_2025.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent11 = new Intent(BIO_paper_1.this,pdf_Viewer_BIO_2025_paper_1.class);
                startActivity(intent11);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu bar items
        getMenuInflater().inflate(R.menu.menu_bar_for_bcp_activities, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, and only affects a worker thread that has not yet made its
        // single read of the flag.
        stopCheckingCondition();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow closes this activity instead of going to a declared parent.
            case android.R.id.home:
                finish();
                return true;
            case R.id.shareApp:
                shareApp();
                return true;
        }

        // Every item, handled or not, is reported as consumed, so unknown items never reach the
        // superclass.
        return true;
    }
}
