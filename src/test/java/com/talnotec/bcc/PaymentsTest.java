/*
 * Runs subscription and donation payments end to end against a GatewayStub that records each
 * payment request as a JSONObject and is marked paid through markPaid. A payment drives
 * SubscriptionActivity or DonationActivity through their bottom sheets and waits for the gateway
 * to record the request. The test then marks it paid and runs the FirebaseDatabaseService start
 * the activity recorded, since Robolectric only records started services. Results are checked in
 * the database under users/<uid>/subscriptions or donations, in the userSubsInfo preferences, and
 * in dialogs and toasts. Each test gets a fresh gateway and a new signed-in user, and the waits
 * advance the main looper clock because HTTP work runs off the main thread.
 */
package com.talnotec.bcc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talnotec.gateway.GatewayStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Plans, subscription and donation payments through the gateway stand-in, dashboard, status sync. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * The same pattern the app writes start_period and end_period in; parsing stored values with
     * it also checks they have that shape.
     */
    static final DateTimeFormatter APP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Created anew on port 8089 for each test and stopped in tearDown, so each test starts with an
     * empty transactions list.
     */
    GatewayStub gateway;
    String uid;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub(8089);
        // A new account for each test, signed in by its creation; the idle completes that task
        // before uid is read.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("payer@example.cm", "secret12");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @After
    public void tearDown() {
        // Stopping frees the gateway before setUp builds the next one on the same port.
        gateway.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving on, until the condition holds (HTTP runs on other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds; each sleeps 10 ms for HTTP threads, then moves the looper clock a
        // whole second so delayed main-thread work comes due. A condition that already holds costs
        // nothing, and the assert sits before the sleep, so round 300 fails with "timed out".
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 300);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static void put(String path, Object value) {
        // put idles right away, so the write is in place before the activity built next reads it.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    static Object get(String path) {
        // The same single-value read as in the listener path: null for an absent node, Long for
        // whole numbers, Map for a subtree.
        Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    void subscription(String id, LocalDateTime end) {
        // The start is six months before the end, which is why the dashboard test expects
        // startPeriod to show end.minusMonths(6); the phone written here is what the plan sheet
        // prefills as the last phone.
        put("users/" + uid + "/subscriptions/" + id, Map.of("transaction_id", id, "transaction_gateway", "CM_ORANGE",
                "phoneNum", "677000000", "start_period", end.minusMonths(6).format(APP), "end_period", end.format(APP)));
    }

    /** The bottom sheet on top. */
    static BottomSheetDialog sheet() {
        // Scans from the newest shown dialog backwards; sheets shown earlier stay in the list, so
        // isShowing picks the live one. With no bottom sheet showing, the index reaches -1 and get
        // throws.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof BottomSheetDialog && shown.get(i).isShowing()) return (BottomSheetDialog) shown.get(i);
        }
    }

    static String latestDialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so contains checks fail instead of
        // throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    SubscriptionActivity phoneSheet(int plan, int method) {
        // Opens the plan sheet, picks the plan card, continues to the method sheet and picks the
        // operator card; a.dialog is read anew at each step. The final idle lets the phone sheet
        // load its fee and last phone.
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        idle();
        a.findViewById(R.id.subscribeBtn).performClick();
        a.dialog.findViewById(plan).performClick();
        a.dialog.findViewById(R.id.continueSubscriptionBtn).performClick();
        a.dialog.findViewById(method).performClick();
        idle();
        return a;
    }

    JSONObject pay(Activity a, EditText phone, String number) throws Exception {
        // Counting before paying fixes the new transaction's index: with before = 2, the wait ends
        // when the size is 3, and get(2) is returned.
        int before = gateway.transactions().size();
        phone.setText(number);
        // The pay button is found on the sheet on top through sheet(), not through an activity
        // field, so the same helper serves the donation form.
        sheet().findViewById(R.id.subscribeBtn).performClick();
        idle();
        await(() -> gateway.transactions().size() == before + 1);
        return gateway.transactions().get(before);
    }

    /** The test's own call marks the payment paid; the recorded service start is then run. */
    Intent paidAndHandedOn(Activity a, JSONObject transaction) throws Exception {
        // The id comes from the recorded transaction; once it is paid, the activity hands the
        // result to a FirebaseDatabaseService start, which await catches as the next started
        // service.
        gateway.markPaid(transaction.getString("transaction_id"));
        Intent[] service = {null};
        await(() -> (service[0] = shadowOf(a).getNextStartedService()) != null);
        // onHandleIntent is called directly on a created service, so the database write happens on
        // this thread before the idle.
        Robolectric.buildService(FirebaseDatabaseService.class, service[0]).create().get().onHandleIntent(service[0]);
        idle();
        return service[0];
    }

    @Test
    public void choosingAPlanOpensThePhoneSheetWithPriceAndLastPhone() {
        // t0 ended yesterday but still supplies the last phone, 677000000, that the sheet must
        // prefill.
        subscription("t0", LocalDateTime.now().minusDays(1));
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        a.findViewById(R.id.subscribeBtn).performClick();
        Button next = a.dialog.findViewById(R.id.continueSubscriptionBtn);
        // Continue stays disabled until a plan card is picked.
        assertFalse(next.isEnabled());
        a.dialog.findViewById(R.id.twelveMonthsSubscriptionPlanCard).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        a.dialog.findViewById(R.id.omCardBtn).performClick();
        idle();
        // No fee is stored in this test, so the twelve-month price shows as 2000 XAF; the dialog's
        // minimum of 2100.0 is that price times 1.05, the same ratio as 3000 to 3150.0 in the next
        // test.
        assertEquals("2000 XAF", ((TextView) a.dialog.findViewById(R.id.text1)).getText().toString());
        assertEquals("677000000", ((EditText) a.dialog.findViewById(R.id.phoneNum)).getText().toString());
        assertTrue(latestDialogText().contains("at least 2100.0 XAF"));
    }

    @Test
    public void paidSubscriptionIsStoredUnderTheUserAndConfirmed() throws Exception {
        // A stored twelve-month fee of 3000 replaces the shown price, and the gateway then
        // receives 3150.0.
        put("subscription_fee/periods/twelveMonths/fee", "3000");
        SubscriptionActivity a = phoneSheet(R.id.twelveMonthsSubscriptionPlanCard, R.id.momoCardBtn);
        JSONObject transaction = pay(a, a.dialog.findViewById(R.id.phoneNum), "677123456");
        assertEquals("3150.0", transaction.getString("amount"));
        assertEquals("CM_MTNMOMO", transaction.getString("operator"));
        // The entered 677123456 reaches the gateway with 237 in front, while the stored record
        // keeps the bare number.
        assertEquals("237677123456", transaction.getString("phone"));
        // The payment is still pending here; the toast must contain *126# before the payment is
        // marked paid.
        await(() -> toast().contains("*126#"));
        String id = transaction.getString("transaction_id");

        Intent service = paidAndHandedOn(a, transaction);
        // The period comes from the service extras; a twelve-month plan ends exactly twelve months
        // after its start.
        LocalDateTime start = LocalDateTime.parse(service.getStringExtra("start_period"), APP);
        assertEquals(start.plusMonths(12), LocalDateTime.parse(service.getStringExtra("end_period"), APP));
        Map<?, ?> stored = (Map<?, ?>) get("users/" + uid + "/subscriptions/" + id);
        assertEquals("3150.0", stored.get("transaction_amount"));
        assertEquals("677123456", stored.get("phoneNum"));
        assertEquals(service.getStringExtra("end_period"), stored.get("end_period"));
        // The activity also writes the transaction to userSubsInfo: its id, userStatus 1, and
        // duration as the string "12".
        SharedPreferences info = a.getSharedPreferences("userSubsInfo", 0);
        assertEquals(id, info.getString("transID", null));
        assertEquals(1, info.getInt("userStatus", 0));
        assertEquals("12", info.getString("duration", null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(latestDialogText().startsWith("Thank you"));
    }

    @Test
    public void badNumbersAreRefusedAndAnUnpaidPaymentIsReported() throws Exception {
        // The stored fee is for twelve months; the six-month plan chosen here still sends 1050.0.
        put("subscription_fee/periods/twelveMonths/fee", "3000");
        SubscriptionActivity a = phoneSheet(R.id.sixMonthsSubscriptionPlanCard, R.id.omCardBtn);
        Button payButton = a.dialog.findViewById(R.id.subscribeBtn);
        // With the field empty the button only toasts, and 612345678 is refused as invalid;
        // neither reaches the gateway, as the empty transactions list shows.
        payButton.performClick();
        assertEquals("Enter your phone Number !", toast());
        ((EditText) a.dialog.findViewById(R.id.phoneNum)).setText("612345678");
        payButton.performClick();
        assertEquals("Enter a valid number ex: 6XXXXXXXX", toast());
        assertTrue(gateway.transactions().isEmpty());

        JSONObject transaction = pay(a, a.dialog.findViewById(R.id.phoneNum), "699123456");
        assertEquals("1050.0", transaction.getString("amount"));
        assertEquals("CM_ORANGE", transaction.getString("operator"));
        // The pay button stays disabled while the payment is pending.
        assertFalse(payButton.isEnabled());
        // Nothing marks this payment paid; await moves the clock on until the button is enabled
        // again and the dialog reports FAILED.
        await(payButton::isEnabled);
        assertTrue(latestDialogText().contains("FAILED"));
        // There is no service start and no subscriptions node, so an unpaid payment writes
        // nothing.
        assertNull(shadowOf(a).getNextStartedService());
        assertNull(get("users/" + uid + "/subscriptions"));
    }

    @Test
    public void paidDonationIsStoredAndThanked() throws Exception {
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<DonationActivity> screen = Robolectric.buildActivity(DonationActivity.class).setup();
        DonationActivity a = screen.get();
        a.findViewById(R.id.donateBtn).performClick();
        // The donate button opens a method sheet; picking the operator shows the form sheet, which
        // sheet() then finds as the top one showing.
        sheet().findViewById(R.id.omCardBtn).performClick();
        idle();
        BottomSheetDialog form = sheet();
        // Pressing pay with name and amount empty only toasts.
        form.findViewById(R.id.subscribeBtn).performClick();
        assertEquals("All fields are required !", toast());
        ((EditText) form.findViewById(R.id.name)).setText("Ada");
        ((EditText) form.findViewById(R.id.amount)).setText("500");
        JSONObject transaction = pay(a, form.findViewById(R.id.phoneNum), "699123456");
        // The donation amount goes out exactly as typed, "500", with none of the 1.05 factor
        // subscription amounts get.
        assertEquals("500", transaction.getString("amount"));
        assertEquals("CM_ORANGE", transaction.getString("operator"));
        // The same pending check as for subscriptions, with the text this operator's toast must
        // carry.
        await(() -> toast().contains("#150*50#"));

        Intent service = paidAndHandedOn(a, transaction);
        // The intent is marked with activity_id "act_donate", and the record then appears under
        // donations/<transaction id>.
        assertEquals("act_donate", service.getStringExtra("activity_id"));
        Map<?, ?> donation = (Map<?, ?>) get("donations/" + transaction.getString("transaction_id"));
        assertEquals("Ada", donation.get("name"));
        assertEquals("500", donation.get("amount"));
        // Fails the test unless donation_date is a string in APP's pattern.
        LocalDateTime.parse((String) donation.get("donation_date"), APP);
        assertTrue(latestDialogText().startsWith("Thank you for your generous donation!"));
        // Destroying the screen must unregister its receiver, so none remains for
        // ACTION_SHOW_DIALOG.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.talnotec.bcc.ACTION_SHOW_DIALOG")).isEmpty());
    }

    @Test
    public void aLatestSubscriptionWithoutAPhoneLeavesThePhoneFieldEmpty() {
        // This subscription has only end_period and no phoneNum, so both the subscription phone
        // sheet and the donation form leave the phone field empty.
        put("users/" + uid + "/subscriptions/t0/end_period", LocalDateTime.now().minusDays(1).format(APP));
        SubscriptionActivity a = phoneSheet(R.id.sixMonthsSubscriptionPlanCard, R.id.omCardBtn);
        assertEquals("", ((EditText) a.dialog.findViewById(R.id.phoneNum)).getText().toString());
        Robolectric.buildActivity(DonationActivity.class).setup().get().findViewById(R.id.donateBtn).performClick();
        sheet().findViewById(R.id.omCardBtn).performClick();
        idle();
        assertEquals("", ((EditText) sheet().findViewById(R.id.phoneNum)).getText().toString());
    }

    @Test
    public void dashboardShowsTheLatestSubscriptionAndTimeLeft() throws Exception {
        // The extra hour gives the dashboard's day count a margin against the time that passes
        // before it reads the clock; a1 ends a year before b2.
        LocalDateTime end = LocalDateTime.now().plusDays(10).plusHours(1);
        subscription("a1", end.minusYears(1));
        subscription("b2", end);
        SubscriberDashboard d = Robolectric.buildActivity(SubscriberDashboard.class).setup().get();
        // Opening the dashboard also writes status 1, since b2 has not ended.
        await(() -> Long.valueOf(1).equals(get("users/" + uid + "/status")));
        // Dates display in English as the abbreviated weekday with a dot, the day, the abbreviated
        // month and the year.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("EE. d MMM yyyy", Locale.ENGLISH);
        assertEquals(end.minusMonths(6).format(shown), ((TextView) d.findViewById(R.id.startPeriod)).getText().toString());
        assertEquals(end.format(shown), ((TextView) d.findViewById(R.id.endPeriod)).getText().toString());
        // b2, the later of the two, is the one shown, with the gateway and phone written by
        // subscription().
        assertEquals("b2", ((TextView) d.findViewById(R.id.transID)).getText().toString());
        assertEquals("CM_ORANGE", ((TextView) d.findViewById(R.id.gateway)).getText().toString());
        assertEquals("677000000", ((TextView) d.findViewById(R.id.phoneNum)).getText().toString());
        assertEquals("Active", ((TextView) d.findViewById(R.id.subsStatus)).getText().toString());
        assertEquals("10 days left", ((TextView) d.findViewById(R.id.daysLeft)).getText().toString());
        // A current subscriber stays on the dashboard, so no activity is started.
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void aRenewalPaidAfterALapsedSubscriptionIsTheOneTheAppReads() throws Exception {
        // The first payment is paid and stored, then its end_period is rewritten to yesterday so
        // it counts as lapsed.
        SubscriptionActivity a = phoneSheet(R.id.sixMonthsSubscriptionPlanCard, R.id.omCardBtn);
        JSONObject lapsed = pay(a, a.dialog.findViewById(R.id.phoneNum), "699123456");
        paidAndHandedOn(a, lapsed);
        put("users/" + uid + "/subscriptions/" + lapsed.getString("transaction_id") + "/end_period",
                LocalDateTime.now().minusDays(1).format(APP));
        // The renewal goes through a new SubscriptionActivity, with the other operator and a
        // different phone.
        SubscriptionActivity b = phoneSheet(R.id.sixMonthsSubscriptionPlanCard, R.id.momoCardBtn);
        JSONObject renewal = pay(b, b.dialog.findViewById(R.id.phoneNum), "677001122");
        paidAndHandedOn(b, renewal);
        SubscriberDashboard d = Robolectric.buildActivity(SubscriberDashboard.class).setup().get();
        idle();
        // The dashboard must show the renewal's id rather than the lapsed one's, and status ends
        // at 1.
        assertEquals(renewal.getString("transaction_id"), ((TextView) d.findViewById(R.id.transID)).getText().toString());
        assertEquals(1L, get("users/" + uid + "/status"));
    }

    @Test
    public void dashboardSendsAUserWithoutSubscriptionToTheProfile() {
        SubscriberDashboard d = Robolectric.buildActivity(SubscriberDashboard.class).setup().get();
        idle();
        assertEquals("Subscribe first !", toast());
        // Without subscriptions the dashboard toasts and starts activities; the loop drains
        // started intents until one ends in UserProfileActivity, and the assertion fails if none
        // did.
        Intent next;
        while ((next = shadowOf(d).getNextStartedActivity()) != null && !next.getComponent().getClassName().endsWith("UserProfileActivity")) ;
        assertNotNull(next);
    }

    @Test
    public void subscriptionPageSyncsACurrentSubscriptionAndGoesToTheDashboard() throws Exception {
        // The subscription ends two months ahead; opening the subscription page alone must start
        // the dashboard.
        subscription("c3", LocalDateTime.now().plusMonths(2));
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        Intent[] next = {null};
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(SubscriberDashboard.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1L, get("users/" + uid + "/status"));
        assertEquals(1, a.getSharedPreferences("userSubsInfo", 0).getInt("userStatus", 0));
        // The first call's result is ignored; after the looper runs, a second call must report
        // true.
        SubscriptionStatus.isSubscibed();
        idle();
        assertTrue(SubscriptionStatus.isSubscibed());
    }

    @Test
    public void subscriptionPageSetsALapsedSubscriptionToStatusZero() throws Exception {
        LocalDateTime end = LocalDateTime.now().minusDays(1);
        subscription("d4", end);
        // Status is forced to 1 first, so the page has to lower it for the subscription that ended
        // yesterday.
        put("users/" + uid + "/status", 1);
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        await(() -> Long.valueOf(0).equals(get("users/" + uid + "/status")));
        SharedPreferences info = a.getSharedPreferences("userSubsInfo", 0);
        assertEquals(0, info.getInt("userStatus", 1));
        // userEndPeriod keeps the stored end exactly, in APP's pattern.
        assertEquals(end.format(APP), info.getString("userEndPeriod", null));
        // A lapsed user stays on the subscription page.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    SharedPreferences pending(int uploads) {
        // Leaves a successful payment pending in userSubsInfo, with uploadCounter set to the
        // number of sends already made; the fields match the ones a stored subscription record
        // holds.
        SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("userSubsInfo", 0);
        info.edit().putString("transID", "e5").putString("transAmt", "1050.0").putString("gateway", "CM_ORANGE")
                .putString("currency", "XAF").putString("transStatus", "SUCCESSFUL").putString("phoneNum", "699123456")
                .putString("userStartPeriod", "2026-01-01 10:00:00").putString("userEndPeriod", "2026-07-01 10:00:00")
                .putInt("uploadCounter", uploads).apply();
        return info;
    }

    @Test
    public void homeSendsAPendingSubscriptionAgain() throws Exception {
        SharedPreferences info = pending(0);
        // Opening HomeActivity with a pending record starts the upload service; running it stores
        // e5 with the saved end and gateway and raises uploadCounter from 0 to 1.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent[] service = {null};
        await(() -> (service[0] = shadowOf(home).getNextStartedService()) != null);
        Robolectric.buildService(FirebaseDatabaseService.class, service[0]).create().get().onHandleIntent(service[0]);
        idle();
        Map<?, ?> stored = (Map<?, ?>) get("users/" + uid + "/subscriptions/e5");
        assertEquals("2026-07-01 10:00:00", stored.get("end_period"));
        assertEquals("CM_ORANGE", stored.get("transaction_gateway"));
        assertEquals(1, info.getInt("uploadCounter", 0));
    }

    @Test
    public void profileSendsAPendingSubscriptionAtMostThreeTimes() throws Exception {
        // Two sends are already counted, so the profile sends once more and takes the counter to
        // 3.
        SharedPreferences info = pending(2);
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        await(() -> shadowOf(a).getNextStartedService() != null);
        await(() -> info.getInt("uploadCounter", 0) == 3);
        // At 3, a new profile screen starts no service; the sleep and idle give any background
        // check time to act before asserting that none was started.
        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(again).getNextStartedService());
    }
}
