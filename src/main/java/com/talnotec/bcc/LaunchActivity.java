package com.talnotec.bcc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.q_2;

import h4.l_2;

public class LaunchActivity extends f.i_2 {

    private static final int SPLASH_TIME_OUT = 1000; // Set the splash screen timeout in milliseconds
    private static final String PREF_NAME = "MyAppPrefs";
    private static final String PREF_VERSION_CODE_KEY = "version_code";
    private SharedPreferences sharedPreferences;
    private int currentVersionCode;
    private int availableVersionCode;


    private void checkForUpdates() {
        l_2 appUpdateManager;
        // Lazily create the shared app update manager
        synchronized (h4.c_2.class) {
            if (h4.c_2.a == null) {
                Context applicationContext = getApplicationContext();
                q_2 updateContext = new q_2(applicationContext == null ? this : applicationContext);
                h4.c_2.a = new l_2(updateContext);
            }
            appUpdateManager = h4.c_2.a;
        }
        ((h4.b_2) appUpdateManager.a.zza()).a().addOnSuccessListener(this::onUpdateInfoReceived);
    }

    private void onUpdateInfoReceived(h4.a_2 appUpdateInfo) {
        if (appUpdateInfo.b == 2) {
            availableVersionCode = appUpdateInfo.a;
            if (currentVersionCode < availableVersionCode) {
                sharedPreferences.edit().putInt(PREF_VERSION_CODE_KEY, availableVersionCode).apply();
            }
        }
    }

    private void openMigrationActivity() {
        getSupportActionBar().f(); // Hide the action bar

        SharedPreferences navigationStatus = getApplicationContext().getSharedPreferences("gdlineShown", MODE_PRIVATE );
        Boolean navAct = navigationStatus.getBoolean("gdlineShown",false);
        Intent i;
        if (navAct){
            i = new Intent(LaunchActivity.this, MigrationActivity.class);
        }
        else{
            i = new Intent(LaunchActivity.this, MigrationActivity.class);
        }
        startActivity(i);
        finishAffinity(); //Pop LaunchActivity from Back Stack - Disabling the user to go back after he is loaded with main activity
    }

    public void loadHomeActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openMigrationActivity();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        getSupportActionBar().f(); // Hide the action bar

        // Initialize shared preferences and version codes
        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        currentVersionCode = 6; // The current app version code
        availableVersionCode = sharedPreferences.getInt(PREF_VERSION_CODE_KEY, currentVersionCode); // Set a default value for the stored version code

        // Check for updates
        if (currentVersionCode < availableVersionCode) {
            // There is a new version available, open the update activity
            startActivity(new Intent(LaunchActivity.this, UpdateActivity.class));
            finishAffinity();
        } else {
            // The app is up to date, load the home activity normally
            loadHomeActivity();
        }

        // Check for updates
        checkForUpdates();
    }
}
