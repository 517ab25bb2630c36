/*
 * Shows a three-page onboarding ViewPager with a row of step indicators and a Finish button that
 * opens HomeActivity on the last page. onCreate first records a flag in shared preferences, then
 * builds the indicators and attaches the fragment adapter and a page listener. Each page selection
 * reruns updateStepperIndicators, which checks every indicator up to the current page and shows or
 * hides the Finish button. The indicators list and nextButton are filled by
 * setupStepperIndicators, so they must exist before the first update.
 */
package com.talnotec.bcc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends AppCompatActivity {
    private LinearLayout stepperIndicator;
    private ViewPager viewPager;
    private Button nextButton;
    /**
     * Holds the indicator views in creation order; index i stands for page i in
     * updateStepperIndicators.
     */
    private final List<TextView> indicators = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The flag is written when the screen is created, not when Finish is pressed, so it is set
        // even if the user leaves early; apply() persists it asynchronously.
        SharedPreferences.Editor sharedPreferences = getApplicationContext().getSharedPreferences("gdlineShown", Context.MODE_PRIVATE).edit();
        sharedPreferences.putBoolean("gdlineShown", true);
        sharedPreferences.apply();

        // Initialize views
        stepperIndicator = findViewById(R.id.stepperIndicator);
        viewPager = findViewById(R.id.viewPager);

        // Set up stepper indicators
        setupStepperIndicators();


        // Set up ViewPager adapter
        WelcomeFragmentAdapter welcomeFragmentAdapter = new WelcomeFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(welcomeFragmentAdapter);

        // Set up ViewPager page change listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // No need to implement this method
            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection drives the indicators after startup; the initial state comes
                // from setupStepperIndicators calling updateStepperIndicators(0).
                updateStepperIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // No need to implement this method
            }
        });
    }

    private void setupStepperIndicators() {


        // Builds three indicators, one per page, matching the last-page index 2 tested in
        // updateStepperIndicators.
        for (int i = 0; i < 3; i++) {

            TextView indicator = new TextView(this);
            indicator.setBackgroundResource(R.drawable.ic_indicator);
            stepperIndicator.addView(indicator);
            indicators.add(indicator);

            nextButton = new Button(new ContextThemeWrapper(this, R.style.Widget_Material3_Button_TextButton), null, 0);
            nextButton.setText("Finish");
            nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            nextButton.setTextColor(getResources().getColor(R.color.nightBlue));
            nextButton.setVisibility(View.GONE); //hide finish button at first

            Drawable drawableEnd = ContextCompat.getDrawable(this, R.drawable.ic_arrow_start);
            nextButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableEnd, null);

            // Add the buttons to the LinearLayout
            stepperIndicator.addView(nextButton);



            // Set margins for the indicator TextViews
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
            params.setMargins(20, 0, 20, 0);
        }

        //update progress indicator at first
        updateStepperIndicators(0);
    }

    private void updateStepperIndicators(int currentPosition) {
        // Update the stepper indicators based on the current position
        for (int i = 0; i < indicators.size(); i++) {
            TextView indicator = indicators.get(i);
            // Marks completed and current steps, e.g. position 1 checks indicators 0 and 1 and
            // resets indicator 2 to the plain drawable.
            if (i <= currentPosition) {
                indicator.setBackgroundResource(R.drawable.ic_checked_welcome);
            } else {
                indicator.setBackgroundResource(R.drawable.ic_indicator);
            }
        }

        // Show/hide next button based on the last page
        if (currentPosition == 2) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start the HomeActivity from the next button
                    Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                    // WelcomeActivity is not finished here, so it stays on the back stack beneath
                    // HomeActivity.
                    startActivity(intent);
                }
            });
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

}
