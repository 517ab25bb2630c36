/*
 * Shows the profile editing screen as two swipeable tabs, one for editing profile details and one
 * for changing the password. An action bar up arrow closes the activity. The TabLayout is bound to
 * the ViewPager first, and an adapter holding both fragments is attached afterwards.
 */
package com.talnotec.bcc;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class EditProfile extends AppCompatActivity {

    private TabLayout profileTablayout;
    private ViewPager profileViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Configure the action bar
        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.nightBlue));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        profileTablayout = findViewById(R.id.profileTablayout);
        profileViewPager = findViewById(R.id.profileViewPager);
        // Binding before the adapter is set works because setupWithViewPager listens for adapter
        // changes and rebuilds the tabs when setAdapter runs.
        profileTablayout.setupWithViewPager(profileViewPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab's fragment reaches the
        // resumed state; the other one stops at started.
        EditProfileFragmentAdapter profileAdapter = new EditProfileFragmentAdapter(getSupportFragmentManager(), EditProfileFragmentAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Adding edit profile fragment1
        profileAdapter.addFragment(new EditProfileFragment1(), "Edit Profile");
        // Adding edit profile fragment2
        profileAdapter.addFragment(new EditProfileFragment2(), "Change Password");
        // Adding adapter to profileViewPager
        profileViewPager.setAdapter(profileAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow simply finishes this activity and returns to whatever screen opened it.
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
