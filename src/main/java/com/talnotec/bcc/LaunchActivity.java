/*
 * Splash screen that chooses between an update screen and the normal start. It compares a fixed
 * current version code with the highest available version code saved by an earlier Play update
 * check: a larger saved code opens UpdateActivity, otherwise MigrationActivity opens after a
 * one-second delay. Each launch also starts a new update check whose result is only saved to
 * preferences, so it affects the next launch, not the current one.
 */
package com.talnotec.bcc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;

public class LaunchActivity extends AppCompatActivity {

    /**
     * In milliseconds; loadHomeActivity waits this long before opening the next screen.
     */
    private static final int SPLASH_TIME_OUT = 1000; // Set the splash screen timeout in milliseconds
    private static final String PREF_NAME = "MyAppPrefs";
    /**
     * Preference key under which the available version code reported by Play is saved.
     */
    private static final String PREF_VERSION_CODE_KEY = "version_code";
    private SharedPreferences sharedPreferences;
    private int currentVersionCode;
    private int availableVersionCode;


    /**
     * Only a success listener is attached, so a failed update query is ignored and the saved code
     * stays as it was.
     */
    private void checkForUpdates() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::onUpdateInfoReceived);
    }

    private void onUpdateInfoReceived(AppUpdateInfo appUpdateInfo) {
        // Example: with the current code 6 and Play reporting 7, 7 is saved; on the next launch 6
        // < 7 opens UpdateActivity.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            availableVersionCode = appUpdateInfo.availableVersionCode();
            if (currentVersionCode < availableVersionCode) {
                sharedPreferences.edit().putInt(PREF_VERSION_CODE_KEY, availableVersionCode).apply();
            }
        }
    }

    /**
     * Both branches start MigrationActivity, so the stored gdlineShown value does not change where
     * the user goes.
     */
    private void openMigrationActivity() {
        getSupportActionBar().hide(); // Hide the action bar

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
        // The delayed runnable checks isFinishing so that a splash the user has already left does
        // not open the next screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                openMigrationActivity();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        getSupportActionBar().hide(); // Hide the action bar

        // Initialize shared preferences and version codes
        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Compared with the saved available code both here and in onUpdateInfoReceived.
        currentVersionCode = 6; // The current app version code
        // Defaulting to the current code means that with nothing saved the comparison below is
        // false and the normal start follows.
        availableVersionCode = sharedPreferences.getInt(PREF_VERSION_CODE_KEY, currentVersionCode); // Set a default value for the stored version code

        // Check for updates
        if (currentVersionCode < availableVersionCode) {
            // There is a new version available, open the update activity
            startActivity(new Intent(LaunchActivity.this, UpdateActivity.class));
            // The splash is finished so Back can't return to it; the update check below is still
            // started afterwards.
            finishAffinity();
        } else {
            // The app is up to date, load the home activity normally
            loadHomeActivity();
        }

        // Check for updates
        checkForUpdates();
    }
}
