/*
 * Drives the account screens under Robolectric and checks their results. It looks at records read
 * back from FirebaseDatabase, the userInfo and userSubsInfo preferences, field errors, snackbars,
 * dialogs and the next activity started. Firebase callbacks and UI posts all run on the main
 * looper, so every action is followed by idle or idleFor before any assert. Small helpers build an
 * activity, type into its fields, click, and then read state back. Several tests assume no user is
 * signed in when they start, and sign out explicitly after using account.
 */
package com.talnotec.bcc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: register, sign in, forgotten password, profile, edit profile (both tabs), sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Fixes ANDROID_ID at device-1 before each test. Screens that record the device are expected
     * to store this value as androidID, while account() writes a different id.
     */
    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * Runs every task already due on the main looper without moving the clock; delayed posts stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper clock forward by ms and runs everything that falls due, such as a
     * delayed dismissal or a snackbar timeout.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** An account made through the Auth stand-in, with its record at users/<uid>; left signed in. */
    private static String account(String email, String password, String fullName) {
        // Creating the user also signs them in, which is why getCurrentUser is non-null after the
        // idle.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The record starts with status 0 and a device id other than device-1. Tests can therefore
        // see a sign-in overwrite it.
        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(new UserModel(email, fullName, 0, "other-device", "Cameroon"));
        idle();
        return uid;
    }

    private static DataSnapshot read(String path) {
        // A one-slot array lets the anonymous listener hand a value back to this method.
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot; }
            @Override public void onCancelled(DatabaseError error) { }
        });
        // The listener fires only while the looper is drained. The result stays null if the read
        // is cancelled or never delivered.
        idle();
        return out[0];
    }

    /**
     * Robolectric gives each test fresh preferences, so unset keys fall back to the defaults
     * passed in each assert.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Sets the text directly, with no key events. Watchers on the field still see the change, but
     * no IME action is sent.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener at once. The following idle lets the Firebase tasks and
        // posts it started complete before the caller asserts.
        a.findViewById(id).performClick();
        idle();
    }

    private static String error(Activity a, int layoutId) {
        CharSequence e = ((TextInputLayout) a.findViewById(layoutId)).getError();
        // Null means the layout shows no error; tests use this to prove a field passed or its
        // error was cleared.
        return e == null ? null : e.toString();
    }

    /**
     * The text of the snackbar shown in the activity, or null. The snackbar is then left to time out,
     * so that the next one shows at once: Material's SnackbarManager holds a snackbar queued behind
     * another only weakly, and a garbage collection can lose it.
     */
    private static String snack(Activity a) {
        idleFor(500);
        // Searching the whole decor view finds the snackbar wherever Material attached it. If none
        // is shown, the result is null.
        View v = find(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        // The view is kept in v while the timeout runs, so its text can still be read once it has
        // gone.
        idleFor(4000);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static View find(View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            // Children are walked from last to first, so among siblings the most recently added
            // match wins. One example is the newest snackbar.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Each call consumes one started intent. For an explicit intent it gives the class name,
        // and for an implicit one the action. It returns null when nothing was started. The order
        // of calls therefore follows the order of starts.
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    private static Menu homeMenu() {
        // A fresh Home is built each time, so the toolbar items reflect the sign-in state at that
        // moment.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    private static RegisterActivity register(String name, String email, String password, String country) {
        // All four fields are filled before the single click. Because click idles, registration,
        // the record write and the next activity have all happened by the time this returns.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.etFullName, name);
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        type(a, R.id.etCountry, country);
        click(a, R.id.btnRegister);
        return a;
    }

    private static LoginActivity login(String email, String password) {
        // Follows the same pattern as register: type both fields, then click, which drains the
        // looper so the sign-in result is in place.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        click(a, R.id.btnLogin);
        return a;
    }

    @Test
    public void registerCreatesTheAccountAndItsRecordThenSignsIn() {
        RegisterActivity a = register("Ada Lovelace", "ada@example.com", "secret#123", "Cameroon");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("ada@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        DataSnapshot user = read("users/" + uid);
        assertEquals("Ada Lovelace", user.child("fullName").getValue(String.class));
        assertEquals("ada@example.com", user.child("email").getValue(String.class));
        assertEquals(Integer.valueOf(0), user.child("status").getValue(Integer.class));
        assertEquals("Cameroon", user.child("country").getValue(String.class));
        // device-1 comes from the deviceId setup, so registration takes the device id from
        // Settings.Secure.ANDROID_ID.
        assertEquals("device-1", user.child("androidID").getValue(String.class));
        // online_status 1 together with fullName in userInfo marks the local session as signed in.
        assertEquals(1, prefs("userInfo").getInt("online_status", 0));
        assertEquals("Ada Lovelace", prefs("userInfo").getString("fullName", null));
        // After registration the app goes straight to Home and not back to the login screen.
        assertEquals(HomeActivity.class.getName(), next(a));
    }

    @Test
    public void registerRefusesEmptyFieldsBadEmailShortPasswordAndTakenEmail() {
        // One press reports every failing field at once. The name and country are empty, the email
        // has nothing after the at sign, and a 5-character password is below the 8-character
        // minimum.
        RegisterActivity a = register("", "ada@", "short", "");
        assertEquals("full name required !", error(a, R.id.fullNameLayout));
        assertEquals("Enter a valid email address ex: example@gmail.com !", error(a, R.id.emailLayout));
        assertEquals("password must be at least 8 characters", error(a, R.id.passwordLayout));
        assertEquals("country required !", error(a, R.id.countryLayout));
        // No account is created while any field is invalid.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // account leaves the new user signed in, so signOut is needed before trying the same email
        // again.
        account("ada@example.com", "secret#123", "Ada");
        FirebaseAuth.getInstance().signOut();
        a = register("Other", "ada@example.com", "another#123", "Ghana");
        // A taken email is reported on the email field, with no sign-in and no navigation.
        assertEquals("email address already associated with an account !", error(a, R.id.emailLayout));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(a));
    }

    @Test
    public void signInRecordsTheUserAndDeviceThenHomeShowsTheActiveProfile() {
        String uid = account("ada@example.com", "secret#123", "Ada Lovelace");
        FirebaseAuth.getInstance().signOut();
        LoginActivity a = login("ada@example.com", "secret#123");
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The record held another device id; signing in replaces it with device-1.
        assertEquals("device-1", read("users/" + uid).child("androidID").getValue(String.class));
        SharedPreferences info = prefs("userInfo");
        assertEquals(1, info.getInt("online_status", 0));
        assertEquals("Ada Lovelace", info.getString("fullName", null));
        assertEquals("ada@example.com", info.getString("email", null));
        assertEquals(HomeActivity.class.getName(), next(a));
        // Once signed in, Home's toolbar shows the active profile item.
        assertTrue(homeMenu().findItem(R.id.menu_profile_active).isVisible());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInRefusesAWrongPasswordAndEmptyFieldsAndLinksOn() {
        account("ada@example.com", "secret#123", "Ada");
        FirebaseAuth.getInstance().signOut();
        LoginActivity a = login("ada@example.com", "wrong#123");
        // A wrong password is reported by snackbar rather than as a field error, and the screen
        // stays put.
        assertEquals("Login failed, check your email and password !", snack(a));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(a));

        // Empty fields keep the activity open, so its register and forgotten-password links can be
        // clicked next. Each click starts its screen in turn.
        a = login("", "");
        assertEquals("email field required !", error(a, R.id.emailLayout));
        assertEquals("password field required !", error(a, R.id.passwordLayout));
        click(a, R.id.tvRegister);
        assertEquals(RegisterActivity.class.getName(), next(a));
        click(a, R.id.tvForgotPassword);
        assertEquals(VerifyEmailUser.class.getName(), next(a));
    }

    private static VerifyEmailUser resetFor(String email) {
        // The extra idle after setup lets any work posted during creation settle before typing.
        VerifyEmailUser a = Robolectric.buildActivity(VerifyEmailUser.class).setup().get();
        idle();
        type(a, R.id.etEmail, email);
        click(a, R.id.btnSendMail);
        // idleFor(5000) runs both the reset request's callbacks and anything the screen posts with
        // a delay before the caller checks.
        idleFor(5000);
        return a;
    }

    @Test
    public void forgottenPasswordSendsTheResetToARegisteredEmail() {
        account("ada@example.com", "secret#123", "Ada");
        FirebaseAuth.getInstance().signOut();
        VerifyEmailUser a = resetFor("ada@example.com");
        assertEquals("Email send successfully to your email address !", snack(a));
        // After a successful send, the email field is emptied.
        assertEquals("", ((TextView) a.findViewById(R.id.etEmail)).getText().toString());
    }

    @Test
    public void forgottenPasswordRefusesUnknownInvalidAndEmptyEmails() {
        VerifyEmailUser a = resetFor("nobody@example.com");
        // An unknown email is reported on the field, and no snackbar appears.
        assertEquals("email address not associated with any account !", error(a, R.id.emailLayout));
        assertNull(snack(a));
        // A malformed address gets the generic error, not the format message. Blank and
        // whitespace-only input both count as empty, so the input is trimmed before checking.
        assertEquals("an error occurred !", error(resetFor("not-an-email"), R.id.emailLayout));
        assertEquals("email field required !", error(resetFor(""), R.id.emailLayout));
        assertEquals("email field required !", error(resetFor("  "), R.id.emailLayout));
    }

    private static UserProfileActivity profile() {
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        idle();
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsStoredThenDatabaseDataAndOpensSubscriptionOrDashboard() {
        String uid = account("ada@example.com", "secret#123", "ada king lovelace");
        // Removing the record makes the profile fall back to the name and email in userInfo at
        // first.
        FirebaseDatabase.getInstance().getReference("users").child(uid).removeValue();
        prefs("userInfo").edit().putString("fullName", "Stored Name").putString("email", "stored@example.com").apply();
        UserProfileActivity a = profile();
        assertEquals("Stored Name", text(a, R.id.fullName));
        assertEquals("stored@example.com", text(a, R.id.email));
        // Writing the record back reaches the open screen through its live listener. The
        // lower-case stored name is then shown with its first letter capitalised.
        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(new UserModel("ada@example.com", "ada king lovelace", 0, "device-1", "Cameroon"));
        idle();
        assertEquals("Ada king lovelace", text(a, R.id.fullName));
        assertEquals("ada@example.com", text(a, R.id.email));

        SharedPreferences.Editor subs = prefs("userSubsInfo").edit();
        // The end period is built in yyyy-MM-dd HH:mm:ss form. It turns the ISO T into a space and
        // cuts the string to 19 characters, which drops the fraction of a second. Thirty days
        // ahead makes the subscription current.
        subs.putInt("userStatus", 1).putString("userEndPeriod", LocalDateTime.now().plusDays(30).toString().replace('T', ' ').substring(0, 19)).apply();
        // Status 1 with a future end opens the dashboard. A past end, or status 0 with no end,
        // opens the subscription screen instead.
        click(a, R.id.subsSec);
        assertEquals(SubscriberDashboard.class.getName(), next(a));
        subs.putString("userEndPeriod", "2020-01-01 00:00:00").apply();
        click(a, R.id.subsSec);
        assertEquals(SubscriptionActivity.class.getName(), next(a));
        subs.putInt("userStatus", 0).remove("userEndPeriod").apply();
        click(a, R.id.subsSec);
        assertEquals(SubscriptionActivity.class.getName(), next(a));

        click(a, R.id.shareAppCard);
        // Sharing goes through a chooser; the wrapped SEND intent's text carries the app's store
        // id.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("id=com.talnotec.bcc"));
        click(a, R.id.profileSec);
        assertEquals(EditProfile.class.getName(), next(a));
    }

    @Test
    public void profileShortensLongNamesAndSendsTheSignedOutToLogin() {
        String uid = account("ada@example.com", "secret#123", "augusta ada king lovelace");
        UserProfileActivity a = profile();
        // A long name is shown capitalised, cut after its third word, with an ellipsis.
        assertEquals("Augusta ada king...", text(a, R.id.fullName));
        // An empty fullName in the database does not replace the name already shown.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/fullName").setValue("");
        idle();
        assertEquals("Augusta ada king...", text(a, R.id.fullName));
        FirebaseAuth.getInstance().signOut();
        // With nobody signed in, a newly opened profile screen starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(profile()));
    }

    private static EditProfile editProfile() {
        EditProfile a = Robolectric.buildActivity(EditProfile.class).setup().get();
        idle();
        return a;
    }

    @Test
    public void editProfileWritesAChangedNameAndEmail() {
        String uid = account("ada@example.com", "secret#123", "Ada");
        EditProfile a = editProfile();
        // The edit screen loads the current name from the user record.
        assertEquals("Ada", text(a, R.id.fullName));
        type(a, R.id.fullName, "Ada Lovelace");
        click(a, R.id.btnSaveProfile);
        // Saving a changed name writes only fullName and reports the name update by snackbar.
        assertEquals("Ada Lovelace", read("users/" + uid + "/fullName").getValue(String.class));
        assertEquals("Name Updated Successfully !", snack(a));

        type(a, R.id.email, "ada.l@example.com");
        click(a, R.id.btnSaveProfile);
        // A changed email is applied to both the Auth user and the record's email field.
        assertEquals("ada.l@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("ada.l@example.com", read("users/" + uid + "/email").getValue(String.class));
        assertEquals("Email Updated Successfully !", snack(a));

        ActivityController<EditProfile> left = Robolectric.buildActivity(EditProfile.class).setup();
        idle();
        TextView name = left.get().findViewById(R.id.fullName);
        // The screen is destroyed before the database changes. Its retained TextView keeps the old
        // name, which shows that later record changes no longer reach a destroyed screen.
        left.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/fullName").setValue("Someone Else");
        idle();
        assertEquals("Ada Lovelace", name.getText().toString());
    }

    @Test
    public void editProfileRefusesAnInvalidEmail() {
        String uid = account("ada@example.com", "secret#123", "Ada");
        EditProfile a = editProfile();
        // The address has no dot after the at sign and is refused with a snackbar. Neither Auth
        // nor the record changes.
        type(a, R.id.email, "ada@nowhere");
        click(a, R.id.btnSaveProfile);
        assertEquals("Enter a valid email address ex: example@gmail.com !", snack(a));
        assertEquals("ada@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("ada@example.com", read("users/" + uid + "/email").getValue(String.class));
    }

    private static void changePassword(EditProfile a, String current, String next, String confirm) {
        type(a, R.id.etCurrPassword, current);
        type(a, R.id.etNewPassword, next);
        type(a, R.id.etNewConfPassword, confirm);
        // All three password fields are set before the click, which drains the looper so
        // reauthentication and the update have finished.
        click(a, R.id.btnChangePassword);
    }

    @Test
    public void changePasswordReauthenticatesThenChangesIt() {
        account("ada@example.com", "secret#123", "Ada");
        EditProfile a = editProfile();
        // The change reauthenticates with the current password first. Success clears the fields,
        // and only the new password signs in afterwards.
        changePassword(a, "secret#123", "newsecret#1", "newsecret#1");
        assertEquals("Password Updated Successfully !", snack(a));
        assertEquals("", text(a, R.id.etCurrPassword));
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ada@example.com", "newsecret#1");
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        ActivityController<EditProfile> left = Robolectric.buildActivity(EditProfile.class).setup();
        idle();
        type(left.get(), R.id.etCurrPassword, "newsecret#1");
        type(left.get(), R.id.etNewPassword, "third#pass1");
        type(left.get(), R.id.etNewConfPassword, "third#pass1");
        // The second change is clicked and the screen destroyed before the looper runs, so its
        // Auth work completes with no live activity. Signing in with the third password shows that
        // the update is not lost with the screen.
        left.get().findViewById(R.id.btnChangePassword).performClick();
        left.pause().stop().destroy();
        idle();
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ada@example.com", "third#pass1");
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void changePasswordShowsEachFailure() {
        account("ada@example.com", "secret#123", "Ada");
        EditProfile a = editProfile();
        // Empty input gives three separate required errors in one press.
        changePassword(a, "", "", "");
        assertEquals("current password required !", error(a, R.id.currentPwLayout));
        assertEquals("new password required !", error(a, R.id.newPwLayout));
        assertEquals("confirm new password required !", error(a, R.id.confirmNewPwLayout));
        // A 5-character password fails the strength rule, whose message also lists the needed
        // letter, digit and symbol.
        changePassword(a, "secret#123", "short", "short");
        assertEquals("new password must be at least 8 characters, with a letter, a digit and one of !@#$%^&+=", error(a, R.id.newPwLayout));
        // A confirmation that does not match is reported on the confirm field, and the previous
        // new-password error is cleared.
        changePassword(a, "secret#123", "newsecret#1", "newsecret#2");
        assertEquals("New Password do not match !", error(a, R.id.confirmNewPwLayout));
        assertNull(error(a, R.id.newPwLayout));
        // A wrong current password fails reauthentication. This is shown on the current-password
        // field, with no snackbar.
        changePassword(a, "wrong#1234", "newsecret#1", "newsecret#1");
        assertEquals("authentication failed, Enter your correct current password !", error(a, R.id.currentPwLayout));
        assertNull(snack(a));
    }

    @Test
    public void signOutFromTheProfileSaysGoodbyeAndReturnsHome() {
        account("ada@example.com", "secret#123", "Ada");
        // online_status is set to 1 so the test can see sign-out reset it to 0.
        prefs("userInfo").edit().putInt("online_status", 1).apply();
        UserProfileActivity a = profile();
        click(a, R.id.logoutCardBtn);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming in the first dialog signs out and clears the local online flag before the
        // goodbye dialog appears.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, prefs("userInfo").getInt("online_status", 1));
        AlertDialog goodbye = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(goodbye.isShowing());
        assertEquals("GoodBye !", ((TextView) goodbye.findViewById(android.R.id.message)).getText().toString());
        // The goodbye dialog closes after a delay of at most 3000 ms. A toast and the start of
        // Home follow.
        idleFor(3000);
        assertFalse(goodbye.isShowing());
        assertEquals("Logout Successfully !", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), next(a));
        // A fresh Home after sign-out shows the plain profile item again, not the active one.
        Menu menu = homeMenu();
        assertTrue(menu.findItem(R.id.menu_profile).isVisible());
        assertFalse(menu.findItem(R.id.menu_profile_active).isVisible());
    }
}
