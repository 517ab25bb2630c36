/*
 * Shows the Physics paper 1 screen, where one card per exam year from 2015 to 2025 opens that
 * year's viewer activity. Each time the screen starts with a signed-in user, it reads the newest
 * entry under users/<uid>/subscriptions in the Firebase Realtime Database and compares its
 * end_period with the current time. A background thread makes that comparison and posts the result
 * to the main thread, which stores it in the "userSubsInfo" SharedPreferences and in
 * users/<uid>/status. Separately, onStart re-checks the cached status from earlier runs. The
 * stopChecking flag, set in onDestroy, is the only state the background thread reads from outside
 * itself.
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

public class PHY_paper_1 extends AppCompatActivity {

    /**
     * One card per exam year; all are bound in onCreate, and each opens its own viewer activity.
     */
    CardView To_PHY_2015,To_PHY_2016,To_PHY_2017,To_PHY_2018,To_PHY_2019,To_PHY_2020,To_PHY_2021,To_PHY_2022,To_PHY_2023,To_PHY_2024,To_PHY_2025;

    /**
     * Read once by the background thread just before it writes a status. onDestroy is the only
     * place that sets it to true, and each new subscription snapshot resets it to false.
     */
    private boolean stopChecking = false;
    /**
     * Bound to the main looper so the background thread can hand the preference and database
     * writes back to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts a one-shot remote subscription check, then runs a purely local check on the cached
     * values.
     */
    @Override
    public void onStart() {
        super.onStart();

        FirebaseAuth fba = FirebaseAuth.getInstance();
        // Signed-out users skip the network check and go straight to the cached check below.
        if (fba.getCurrentUser() != null) {
            DatabaseReference fdba = FirebaseDatabase.getInstance().getReference("users");
            DatabaseReference fdba0 = fdba.child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            DatabaseReference fdba01 = fdba0.child("subscriptions");

            // orderByKey with limitToLast(1) returns at most the single child whose key sorts
            // last. The listener fires once and is then removed, so later changes are not
            // observed.
            fdba01.orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot d) {
                    // An empty or absent subscriptions node leaves both the preferences and the
                    // remote status unchanged.
                    if (d.exists()){
                        // Because of the limit of 1, this first child is the only child in the
                        // snapshot.
                        DataSnapshot m1 = d.getChildren().iterator().next();
                        String end_period = m1.child("end_period").getValue(String.class);
                        LocalDateTime actualTime = LocalDateTime.now();
                        // end_period must be present and match "yyyy-MM-dd HH:mm:ss", for example
                        // "2025-03-01 12:00:00". Otherwise parse throws inside this callback.
                        LocalDateTime localEndTime = LocalDateTime.parse(end_period, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

                        // Points at the same user node as fdba0, so status is written next to
                        // subscriptions.
                        DatabaseReference ref2 = fdba.child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        stopChecking = false;
                        // The thread runs a single comparison and exits. It uses actualTime as
                        // captured in the callback, not the time at which the thread runs.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final DatabaseReference reference = ref2;
                                // If the activity was destroyed before this point, nothing is
                                // cached or written.
                                if(!stopChecking){
                                    // The comparison is strict, so an end time equal to now counts
                                    // as expired. For example, an end of 2025-06-01 00:00:00
                                    // against a now of 2025-05-31 23:59:59 gives status 1.
                                    if(localEndTime.isAfter(actualTime)) {
                                        // Posting to the main handler keeps SharedPreferences and
                                        // the Firebase call off the worker thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Code to execute on the UI thread
                                                SharedPreferences suci = getApplicationContext().getSharedPreferences("userSubsInfo", MODE_PRIVATE);
                                                SharedPreferences.Editor edObj = suci.edit();
                                                // The status and end date are cached together, so a
                                                // later onStart can re-check them without the
                                                // network.
                                                edObj.putInt("userStatus", 1);
                                                edObj.putString("userEndPeriod", end_period);
                                                edObj.apply();
                                                // A failed remote write is only logged, and nothing
                                                // retries it.
                                                reference.child("status").setValue(1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                        } else {
                                                            Log.d("user-status", "status not updated to 1");
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    else{
                                        // The expired branch mirrors the active one but stores
                                        // status 0.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Code to execute on the UI thread
                                                SharedPreferences suci = getApplicationContext().getSharedPreferences("userSubsInfo",MODE_PRIVATE);
                                                SharedPreferences.Editor edObj = suci.edit();
                                                edObj.putInt("userStatus",0);
                                                edObj.putString("userEndPeriod",end_period);
                                                edObj.apply();
                                                reference.child("status").setValue(0).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(Task<Void> task) {
                                                        if(task.isSuccessful()){
                                                        }
                                                        else{
                                                            Log.d("user-status","status not updated to 0");
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        // The thread pauses one second before it ends. The
                                        // runnable already posted does not wait for this pause.
                                        try{
                                            Thread.sleep(1000);
                                        }
                                        catch(InterruptedException ire2){
                                            ire2.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });

                        thread.start();
                    }
                }

                @Override
                public void onCancelled(DatabaseError e) {
                    // A cancelled or denied read only shows a short toast and leaves the cached
                    // values as they are.
                    Toast.makeText(PHY_paper_1.this,"Error feching Subscription data, check Network !",Toast.LENGTH_SHORT).show();
                }
            });
        }
        // This runs synchronously, right after the listener is attached, so it sees values saved
        // by an earlier check and not by the one just started.
        SharedPreferences suci = getApplicationContext().getSharedPreferences("userSubsInfo", MODE_PRIVATE);
        // The default uses the same pattern, so the parse below always receives a parseable
        // string.
        String end_period = suci.getString("userEndPeriod", "2050-01-01 00:00:00");
        // A status that was never written defaults to 0, which skips the re-check entirely.
        Integer userStatus = suci.getInt("userStatus",0);
        // Demotes a cached 1 to 0 once the saved end time has passed. For example, an end of
        // 2024-12-31 23:59:59 checked on 2025-01-01 becomes 0. Only the local cache changes here,
        // not users/<uid>/status.
        if(userStatus == 1){
            LocalDateTime currentTime = LocalDateTime.now();
            boolean condition = LocalDateTime.parse(end_period, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).isAfter(currentTime);
            SharedPreferences.Editor edObj = suci.edit();
            if(condition) {
                edObj.putInt("userStatus",1);
            }
            else{
                edObj.putInt("userStatus",0);
            }
            edObj.apply();

        }
        else if(userStatus == 0){

        }
    }
    /**
     * Builds a plain-text ACTION_SEND with a subject and body and wraps it in a chooser. Any
     * exception is printed, so a share tap cannot crash the screen.
     */
    private void shareApp(){
        try{
            Intent imf = new Intent(Intent.ACTION_SEND);
            imf.setType("text/plain");
            String shareSubjectInfo = "Download Now";
            String shareBodyInfo = "Get access to A/L Biology, Chemistry & Physics Papers and Answers from 2015 to 2025: https://play.google.com/store/apps/details?id=com.talnotec.bcc";
            imf.putExtra(Intent.EXTRA_SUBJECT,shareSubjectInfo);
            imf.putExtra(Intent.EXTRA_TEXT, shareBodyInfo);
            startActivity(Intent.createChooser(imf,"Share via"));
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The only place stopChecking becomes true, which lets a pending background check skip its
     * writes.
     */
    private void stopCheckingCondition() {
        stopChecking = true;
    }
    /**
     * Sets up the layout and the action bar's title, up arrow and colour, then binds each year
     * card to its viewer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phy_paper_1);
        getSupportActionBar().setTitle("PHY Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // The colour string must be a valid "#RRGGBB" value, or parseColor throws.
        ColorDrawable colorPhy = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorPhy);



        // Every id must exist in the phy_paper_1 layout. A missing one leaves its field null, and
        // the matching setOnClickListener below then throws.
        To_PHY_2015 = (CardView) findViewById(R.id.To_PHY_2015);
        To_PHY_2016 = (CardView) findViewById(R.id.To_PHY_2016);
        To_PHY_2017 = (CardView) findViewById(R.id.To_PHY_2017);
        To_PHY_2018 = (CardView) findViewById(R.id.To_PHY_2018);
        To_PHY_2019 = (CardView) findViewById(R.id.To_PHY_2019);
        To_PHY_2020 = (CardView) findViewById(R.id.To_PHY_2020);
        To_PHY_2021 = (CardView) findViewById(R.id.To_PHY_2021);
        To_PHY_2022 = (CardView) findViewById(R.id.To_PHY_2022);
        To_PHY_2023 = (CardView) findViewById(R.id.To_PHY_2023);
        To_PHY_2024 = (CardView) findViewById(R.id.To_PHY_2024);
        To_PHY_2025 = (CardView) findViewById(R.id.To_PHY_2025);



        // Listeners are attached in no particular year order. Each one starts a distinct viewer
        // activity with no extras.
        To_PHY_2024.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2024_paper_1.class);
                startActivity(imn12);
            }
        });
        To_PHY_2025.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2025_paper_1.class);
                startActivity(imn12);
            }
        });
        To_PHY_2016.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2016_paper_1.class);
                startActivity(imn12);
            }
        });
        To_PHY_2015.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2015_paper_1.class);
                startActivity(imn12);
            }
        });
        To_PHY_2017.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2017_paper_1.class);
                startActivity(imn12);
            }
        });
        To_PHY_2018.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2018_paper_1.class);
                startActivity(imn12);
            }
        });
        To_PHY_2019.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2019_paper_1.class);
                startActivity(imn12);
            }
        });
        To_PHY_2020.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2020_paper_1.class);
                startActivity(imn12);
            }
        });
        To_PHY_2021.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2021_paper_1.class);
                startActivity(imn12);
            }
        });
        To_PHY_2022.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2022_paper_1.class);
                startActivity(imn12);
            }
        });
        To_PHY_2023.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imn12 = new Intent(PHY_paper_1.this, pdf_Viewer_PHY_2023_paper_1.class);
                startActivity(imn12);
            }
        });
    }

    /**
     * Inflates the shared menu used by these activities. Returning true makes it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu im10) {
        getMenuInflater().inflate(R.menu.menu_bar_for_bcp_activities,im10);
        return true;
    }

    /**
     * Raising the flag after super.onDestroy stops a background check that has not yet reached its
     * decision.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCheckingCondition();
    }

    /**
     * Up navigation closes the screen, and the share item opens the chooser. Every item returns
     * true, including unhandled ones, so the event always counts as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem im11) {
        int im12 = im11.getItemId();
        if (im12 == android.R.id.home) {
            finish();
        } else if(im12 == R.id.shareApp){
            shareApp();
        }
        return true;
    }
}
