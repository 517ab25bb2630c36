/*
 * Drives the app from LaunchActivity through each activity it starts in turn, with no assertions,
 * and prints the class and title of the last screen reached.
 */
package com.talnotec.bcc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its host would: the launcher activity, its splash delay, then each screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // One second of looper time is needed for the splash's delayed start to run, because
        // idle() alone runs only work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            // Each started activity is rebuilt from its intent's component name, and the intent is
            // passed on so its extras reach the new screen.
            Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(target, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " \u2014 " + screen.getTitle());
    }
}
