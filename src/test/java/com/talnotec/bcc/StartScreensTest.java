/*
 * Checks the start-up screens under Robolectric. LaunchActivity either waits one second and opens
 * MigrationActivity, or goes to UpdateActivity at once when a version code is stored.
 * MigrationActivity then picks WelcomeActivity or HomeActivity by the gdlineShown flag. The tests
 * also cover the update screen's message and Play Store link, and the three-page welcome guide
 * with its step indicator. Each test writes prefs or database values before it builds the activity
 * that reads them, then idles or advances the main looper so posted and delayed work runs before
 * the assertions.
 */
package com.talnotec.bcc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash, the update gate and the welcome guide. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * Mode 0 is MODE_PRIVATE; opening a file by the same name as the activities lets a test seed
     * it or read back what they wrote.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * getNextStartedActivity removes the intent it returns and gives null when nothing was
     * started, so this helper throws a NullPointerException unless a start is expected.
     */
    private static String next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensMigrationWhichHandsOnByTheGuideFlag() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertFalse(launch.getSupportActionBar().isShowing());
        // At 900 ms the splash delay has not elapsed, so nothing has started; the further 100 ms
        // reaches 1000 ms and the posted start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(launch).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MigrationActivity.class.getName(), next(launch));
        // The splash finishes itself once it has started the next screen.
        assertTrue(launch.isFinishing());
        // no Play Store answers here: the update check fails and stores nothing
        assertFalse(prefs("MyAppPrefs").contains("version_code"));

        MigrationActivity first = Robolectric.buildActivity(MigrationActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), next(first));
        assertTrue(first.isFinishing());
        // commit writes synchronously, so the flag is in place before the second MigrationActivity
        // is built.
        prefs("gdlineShown").edit().putBoolean("gdlineShown", true).commit();
        MigrationActivity later = Robolectric.buildActivity(MigrationActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), next(later));
    }

    @Test
    public void newerStoredVersionOpensTheUpdateScreen() {
        // With version_code 7 stored, the jump to UpdateActivity happens during setup, before any
        // looper time passes.
        prefs("MyAppPrefs").edit().putInt("version_code", 7).commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(UpdateActivity.class.getName(), next(launch));
        assertTrue(launch.isFinishing());
        // Advancing past the one-second splash time shows that no second screen is started after
        // the jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(launch).getNextStartedActivity());

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // Idling lets the database read for the message finish; with nothing stored, the built-in
        // update_text remains.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.getSupportActionBar().isShowing());
        assertEquals(update.getString(R.string.update_text), update.message.getText().toString());
        update.updateBtn.performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.talnotec.bcc", store.getDataString());
    }

    @Test
    public void updateScreenShowsTheDatabaseMessageUnlessEmpty() {
        FirebaseDatabase.getInstance().getReference("update_message/message").setValue("Version 7 is out");
        shadowOf(Looper.getMainLooper()).idle();
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version 7 is out", update.message.getText().toString());

        // An empty stored message counts as none, so the screen falls back to update_text.
        FirebaseDatabase.getInstance().getReference("update_message/message").setValue("");
        shadowOf(Looper.getMainLooper()).idle();
        update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(update.getString(R.string.update_text), update.message.getText().toString());
    }

    @Test
    public void welcomeGuidePagesToFinish() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Building the guide alone sets the flag that MigrationActivity checks.
        assertTrue(prefs("gdlineShown").getBoolean("gdlineShown", false));
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        LinearLayout steps = welcome.findViewById(R.id.stepperIndicator);
        assertEquals(3, pager.getAdapter().getCount());
        // The step dots are the indicator's children 0, 2 and 4, and the finish button is child 5,
        // which is how the loop below reads them.
        Button finish = (Button) steps.getChildAt(5);
        // Row p gives the dots that show the checked drawable on page p: every step up to and
        // including the current one.
        int[][] checked = {{1, 0, 0}, {1, 1, 0}, {1, 1, 1}};
        // Going from page 2 back to 1 checks that the third dot reverts and that the finish button
        // hides again.
        for (int page : new int[] {0, 1, 2, 1}) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 3; i++) {
                // For example, on page 1 dots 0 and 1 come from ic_checked_welcome and dot 2 comes
                // from ic_indicator.
                int res = shadowOf(steps.getChildAt(2 * i).getBackground()).getCreatedFromResId();
                assertEquals(checked[page][i] == 1 ? R.drawable.ic_checked_welcome : R.drawable.ic_indicator, res);
            }
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, finish.getVisibility());
        }
        // The test returns to the last page so the finish button is visible before it is clicked.
        pager.setCurrentItem(2, false);
        finish.performClick();
        assertEquals(HomeActivity.class.getName(), next(welcome));
    }
}
