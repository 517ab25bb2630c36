/*
 * Drives HomeActivity under Robolectric and checks its behaviour. It covers the update dialog, the
 * three paper cards, the toolbar and drawer menus, and night mode kept in AppSettingPrefs. It also
 * covers the in-app review request, and the device check that compares the record's androidID with
 * this device and sets a subscription status from its end period. Main-looper work is drained with
 * idle. The status result arrives from another thread, so homeUntilStatus polls the preferences
 * until it is posted.
 */
package com.talnotec.bcc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The home screen, its drawer items, the review request and the device check. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @After
    public void resetNightMode() {
        // The default night mode is a process-wide static in AppCompatDelegate. It is restored
        // after each test so later tests start in the system mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Draining here lets the dialog, the review request and any Firebase callbacks started in
        // onCreate run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Runs the drawer's slide animation frame by frame (Robolectric draws no frames). */
    private static void settle(DrawerLayout drawer) {
        // 60 steps of 16 ms cover about a second, longer than the drawer's settle. Each
        // computeScroll moves the drawer by the time elapsed.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // A final idle runs any drawer callbacks posted once the slide ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeCardsToolbarDialogDrawerAndNightMode() {
        HomeActivity home = home();
        // The update dialog is shown when Home is created, and its positive button dismisses it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New Update \u2b50", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        Class<?>[] papers = {BIO_paper_1.class, CHEM_paper_1.class, PHY_paper_1.class};
        View[] cards = {home.card1, home.card2, home.card3};
        // The cards are paired by index with the BIO, CHEM and PHY paper screens.
        for (int i = 0; i < 3; i++) {
            cards[i].performClick();
            assertEquals(papers[i].getName(), next(home).getComponent().getClassName());
        }

        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // A signed-out user sees the plain profile item, which opens the login screen.
        assertTrue(menu.findItem(R.id.menu_profile).isVisible());
        assertFalse(menu.findItem(R.id.menu_profile_active).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_profile);
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        ImageButton navButton = null;
        // The navigation button has no id, so it is found as the toolbar's ImageButton child. If
        // there are several, the last one wins.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) navButton = (ImageButton) toolbar.getChildAt(i);
        navButton.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        navButton.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        navButton.performClick();
        settle(drawer);
        // Back with the drawer open only closes the drawer; the activity keeps running.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());

        NavigationView nav = home.findViewById(R.id.nav_view);
        // Choosing the night-mode item switches the app-wide default to MODE_NIGHT_YES.
        nav.getMenu().performIdentifierAction(R.id.nav_nightMode, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        Dialog before = ShadowDialog.getLatestDialog();
        HomeActivity again = home();
        // The latest dialog is unchanged, so a second Home does not show the update dialog again.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        NavigationView nav2 = again.findViewById(R.id.nav_view);
        // With night mode on, the drawer item offers Light Mode. Choosing it returns to
        // MODE_NIGHT_NO and stores NightMode false.
        assertEquals("Light Mode", nav2.getMenu().findItem(R.id.nav_nightMode).getTitle().toString());
        nav2.getMenu().performIdentifierAction(R.id.nav_nightMode, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertFalse(again.getSharedPreferences("AppSettingPrefs", 0).getBoolean("NightMode", true));
        // Back with the drawer closed finishes Home.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() {
        HomeActivity home = home();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.guideline, R.id.About_Developer, R.id.Support_Us};
        Class<?>[] screens = {WelcomeActivity.class, About_Developer.class, DonationActivity.class};
        // items and screens are paired by index; each action starts one explicit intent.
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
        }
        menu.performIdentifierAction(R.id.nav_rate, 0);
        // The rate and more-apps items open store pages as view intents, checked by their data
        // string.
        assertEquals("https://play.google.com/store/apps/details?id=com.talnotec.bcc", next(home).getDataString());
        menu.performIdentifierAction(R.id.getApp, 0);
        assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", next(home).getDataString());
        menu.performIdentifierAction(R.id.nav_invite, 0);
        // Invite goes through a chooser whose wrapped SEND text ends with the app's store link.
        Intent share = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.talnotec.bcc"));
        menu.performIdentifierAction(R.id.nav_feedback, 0);
        // Feedback wraps a mailto intent with a single recipient in EXTRA_EMAIL.
        Intent mail = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        About_Developer about = Robolectric.buildActivity(About_Developer.class).setup().get();
        assertEquals("About Developer", about.getTitle().toString());
    }

    @Test
    public void reviewRequestWithoutPlayStoreLogsItsFailure() {
        // Logs persist within the run, so they are cleared first. Without the Play Store, the
        // review request fails and logs under the tag ContentValues.
        ShadowLog.clear();
        home();
        assertTrue(ShadowLog.getLogsForTag("ContentValues").stream()
                .anyMatch(log -> log.msg.startsWith("Request for ReviewInfo failed: ")));
    }

    /** Signs up a user, records their device and one subscription ending {@code days} from now; returns their reference. */
    private static DatabaseReference signedInUser(String androidId, int days) {
        // This device becomes this-device, so androidId decides whether the stored record matches
        // it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        // Creating the user signs them in, which the device check needs.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ada@mail.example", "secret1");
        shadowOf(Looper.getMainLooper()).idle();
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        user.child("androidID").setValue(androidId);
        // end_period is stored under subscriptions/T1 in yyyy-MM-dd HH:mm:ss form; 30 days gives a
        // current subscription.
        user.child("subscriptions").child("T1").child("end_period")
                .setValue(LocalDateTime.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    /** Opens Home and waits for the device check's status thread to post its result. */
    private static SharedPreferences homeUntilStatus() throws InterruptedException {
        HomeActivity home = home();
        SharedPreferences subs = home.getSharedPreferences("userSubsInfo", 0);
        // The loop polls up to 100 times with 20 ms sleeps, about 2 s in all. Each idle lets the
        // status thread's post run, and the loop stops as soon as userStatus appears.
        for (int i = 0; i < 100 && !subs.contains("userStatus"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // For a signed-in user the active profile item replaces the plain one and opens
        // UserProfileActivity.
        assertTrue(menu.findItem(R.id.menu_profile_active).isVisible());
        assertFalse(menu.findItem(R.id.menu_profile).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_profile_active);
        assertEquals(UserProfileActivity.class.getName(), next(home).getComponent().getClassName());
        return subs;
    }

    private static Object read(DatabaseReference ref) {
        Object[] value = new Object[1];
        // A one-slot array carries the value out of the single-read listener. It stays null when
        // the node is absent or the read is cancelled.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void deviceCheckSetsStatusByTheSubscriptionEnd() throws InterruptedException {
        // A matching device id and an end 30 days away give status 1, both in userSubsInfo and in
        // the record.
        DatabaseReference user = signedInUser("this-device", 30);
        SharedPreferences subs = homeUntilStatus();
        assertEquals(1, subs.getInt("userStatus", -1));
        assertEquals(1L, read(user.child("status")));

        user.child("subscriptions").child("T1").child("end_period").setValue("2020-01-01 00:00:00");
        // commit, unlike apply, finishes the clear before Home starts, so the poll waits for the
        // new result.
        subs.edit().clear().commit();
        homeUntilStatus();
        // A past end period gives status 0 and stores that end period locally.
        assertEquals(0, subs.getInt("userStatus", -1));
        assertEquals("2020-01-01 00:00:00", subs.getString("userEndPeriod", null));
        assertEquals(0L, read(user.child("status")));
    }

    @Test
    public void deviceCheckSignsOutAUserOfAnotherDevice() {
        // A record bound to another device signs the user out before any status is written, so
        // status reads as null.
        DatabaseReference user = signedInUser("other-device", 30);
        home();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(read(user.child("status")));
    }
}
