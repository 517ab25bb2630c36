/*
 * Shows the chemistry Paper 1 year list and keeps the user's cached subscription status in step
 * with the Firebase database. onCreate wires each year card to its own PDF viewer activity, and
 * the options menu handles Up and sharing. On every start, onStart first re-checks the status
 * cached in the "userSubsInfo" preferences against the clock. It also starts an async read of the
 * newest subscription, which later overwrites both the cached status and the server "status"
 * field. The stopChecking flag is shared between that background work and onDestroy.
 */
package com.talnotec.bcc;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Holds the eleven year cards and the state used by the subscription check.
 */
public class CHEM_paper_1 extends  AppCompatActivity {
    /**
     * Each card opens the Paper 1 viewer for the year in its name, as bound in onCreate.
     */
    CardView To_CHEM_2015,To_CHEM_2016,To_CHEM_2017,To_CHEM_2018,To_CHEM_2019,To_CHEM_2020;
    CardView To_CHEM_2021,To_CHEM_2022,To_CHEM_2023,To_CHEM_2024,To_CHEM_2025;
    /**
     * Reset to false before each background check and set true in onDestroy; the worker reads it
     * once, before it chooses a branch.
     */
    private boolean stopChecking = false;

    /**
     * Bound to the main looper, so work posted from the background thread runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    //check response of the database
    @Override
    public void onStart() {
        // The database read below is asynchronous, so the offline check further down always runs
        // first, on values cached by an earlier fetch.
        super.onStart();

        // Signed-out users skip the server check and rely only on the cached preferences.
        if(FirebaseAuth.getInstance().getCurrentUser() != null){
            // orderByKey plus limitToLast(1) asks for only the last subscription in key order, so
            // the snapshot holds at most one child.
            FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("subscriptions").orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // exists() is false when the user has no subscriptions; then nothing is cached
                    // or written and the earlier cached status stands.
                    if(snapshot.exists() ) {

                        // read "end_period" of the first subscription child
                        DataSnapshot firstChild = snapshot.getChildren().iterator().next();
                        // end_period must be text in the pattern parsed below; other text makes
                        // LocalDateTime.parse throw DateTimeParseException.
                        String end_period =  firstChild.child("end_period").getValue(String.class);


                        //get the current time and update status
                        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        LocalDateTime actualTime = LocalDateTime.now();
                        // Both times are local and zone-free, so the comparison is a plain
                        // wall-clock one.
                        LocalDateTime localEndTime = LocalDateTime.parse(end_period, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

                        // Cleared here so a check started after an earlier onDestroy is not
                        // skipped.
                        stopChecking = false;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // If the activity was already destroyed, neither status is
                                // written.
                                if (!stopChecking) {
                                    // isAfter is strict: an end time one hour ahead of now gives
                                    // status 1, while an end time equal to now gives 0.
                                    if(localEndTime.isAfter(actualTime)){

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {


                                                // Writes the status and end time into the same keys
                                                // the offline check reads, so later starts can
                                                // decide without the network.
                                                SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("userSubsInfo", 0).edit();
                                                editor2.putInt("userStatus",1);
                                                editor2.putString("userEndPeriod",end_period);
                                                editor2.apply();
                                                //update status in real database

                                                reference.child("status").setValue(1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        // A failed server write is only logged; the cached
                                                        // value stays at 1 either way.
                                                        if (!task.isSuccessful()) {
                                                            Log.d("user-status","status not updated to 1");
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                    } else{

                                        // Expired branch: it mirrors the active branch but stores
                                        // status 0, both locally and on the server.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("userSubsInfo", 0).edit();
                                                editor2.putInt("userStatus",0);
                                                editor2.putString("userEndPeriod",end_period);
                                                editor2.apply();


                                                reference.child("status").setValue(0).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        if (!task.isSuccessful()) {
                                                            Log.d("user-status","status not updated to 0");
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        // Runs after the post is queued and only in the expired
                                        // branch; the worker thread then ends, since run has no
                                        // loop.
                                        try {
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
                public void onCancelled(DatabaseError error) {

                    // Shown when the read is denied or fails; the cached status from the check
                    // below stays as it is.
                    Toast.makeText(CHEM_paper_1.this, "Error feching Subscription data, check Network !", Toast.LENGTH_SHORT).show();
                }
            });

        }

        //check user time offline based and current time based
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userSubsInfo", 0);
        // The default end time only matters if userStatus is 1 without a stored end period.
        String userEndPeriod = sharedPreferences.getString("userEndPeriod", "2050-01-01 00:00:00");
        // Defaults to 0, so a user with nothing cached is treated as inactive until the server
        // read succeeds.
        Integer userStatus = sharedPreferences.getInt("userStatus", 0);

        // Only a cached active status is re-checked against the clock. A cached 0 stays 0 until
        // the server callback sets it to 1.
        if(userStatus == 1) {
            //get current time and match
            // Setting up actual time and end time both.

            LocalDateTime actualTime = LocalDateTime.now();
            LocalDateTime localEndTime = LocalDateTime.parse(userEndPeriod, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

            // Lets an expired subscription drop to 0 offline: an end time one minute in the past
            // turns a cached 1 into 0.
            boolean isActive = localEndTime.isAfter(actualTime);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(isActive){
                editor.putInt("userStatus",1);
            } else {
                editor.putInt("userStatus",0);
            }
            editor.apply();
        } else {
            if (userStatus == 0) {

            }
        }
    }

    /**
     * Sends a plain-text share through the system chooser. Any exception from the launch is
     * printed and the activity carries on.
     */
    private void shareApp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download Now");
            String shareMessage = "Get access to A/L Biology, Chemistry & Physics Papers and Answers from 2015 to 2025: https://play.google.com/store/apps/details?id=com.talnotec.bcc";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // The chooser shows its own picker, even if the user has set a default share target.
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by onDestroy to stop the background worker from writing status for a finished activity.
     */
    private void stopCheckingCondition() {
        stopChecking = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only has an effect if the worker has not yet read the flag.
        stopCheckingCondition(); // Stop checking when activity is destroyed
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every card id looked up below, or the matching field is null and
        // setOnClickListener throws.
        setContentView(R.layout.chem_paper_1);
        getSupportActionBar().setTitle("CHEM Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        // Set the desired background color
        ColorDrawable actionBarBackground = new ColorDrawable(Color.parseColor("#456a93"));
        // The action bar is assumed present. getSupportActionBar would return null under a theme
        // without one, and these calls would then throw.
        getSupportActionBar().setBackgroundDrawable(actionBarBackground);





        To_CHEM_2015 = findViewById(R.id.To_CHEM_2015);
        To_CHEM_2016 = findViewById(R.id.To_CHEM_2016);
        To_CHEM_2017 = findViewById(R.id.To_CHEM_2017);
        To_CHEM_2018 = findViewById(R.id.To_CHEM_2018);
        To_CHEM_2019 = findViewById(R.id.To_CHEM_2019);
        To_CHEM_2020 = findViewById(R.id.To_CHEM_2020);
        To_CHEM_2021 = findViewById(R.id.To_CHEM_2021);
        To_CHEM_2022 = findViewById(R.id.To_CHEM_2022);
        To_CHEM_2023 = findViewById(R.id.To_CHEM_2023);
        To_CHEM_2024 = findViewById(R.id.To_CHEM_2024);
        To_CHEM_2025 = findViewById(R.id.To_CHEM_2025);

        // Each listener starts a separate viewer activity for its year; the order in which they
        // are set makes no difference.
        To_CHEM_2024.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2024_paper_1.class));
            }
        });
        To_CHEM_2025.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2025_paper_1.class));
            }
        });

        To_CHEM_2016.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2016_paper_1.class));
            }
        });

        To_CHEM_2015.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2015_paper_1.class));
            }
        });

        To_CHEM_2017.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2017_paper_1.class));
            }
        });

        To_CHEM_2018.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2018_paper_1.class));
            }
        });

        To_CHEM_2019.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2019_paper_1.class));
            }
        });

        To_CHEM_2020.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2020_paper_1.class));
            }
        });

        To_CHEM_2021.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2021_paper_1.class));
            }
        });

        To_CHEM_2022.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2022_paper_1.class));
            }
        });

        To_CHEM_2023.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CHEM_paper_1.this, pdf_Viewer_CHEM_2023_paper_1.class));
            }
        });




    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu bar for the current activity
        getMenuInflater().inflate(R.menu.menu_bar_for_bcp_activities, menu);
        // Returning true makes the inflated items visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up finishes this activity and returns to whichever screen started it.
            case android.R.id.home:
                // Handle the back button (Up button)
                finish();
                return true;
            case R.id.shareApp:
                // Handle the shareApp action
                shareApp();
                return true;
            // Every other item is also reported as handled, so it is never passed on to the
            // superclass.
            default:
                return true;
        }
    }

}
