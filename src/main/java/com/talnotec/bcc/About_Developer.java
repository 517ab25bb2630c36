package com.talnotec.bcc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** What the app says about itself and its maker: what it offers, its store page and feedback address. */
public class About_Developer extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_developer);
        setTitle(R.string.start_about_title);
    }
}
