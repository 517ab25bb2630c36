package com.talnotec.bcc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hands on from the splash: to the welcome guide while it has not been shown ("gdlineShown"
 * unset), to HomeActivity once it has.
 */
public class MigrationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences navigationStatus = getApplicationContext().getSharedPreferences("gdlineShown", MODE_PRIVATE);
        Intent i;
        if (navigationStatus.getBoolean("gdlineShown", false)) {
            i = new Intent(MigrationActivity.this, HomeActivity.class);
        } else {
            i = new Intent(MigrationActivity.this, WelcomeActivity.class);
        }
        startActivity(i);
        finish();
    }
}
