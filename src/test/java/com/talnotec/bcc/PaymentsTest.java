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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Issue 5: plans, subscription and donation payments through the gateway stand-in, dashboard, status sync. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    static final DateTimeFormatter APP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    GatewayStub gateway;
    String uid;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStub(8089);
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("payer@example.cm", "secret12");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock moving on, until the condition holds (HTTP runs on other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 300);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    static Object get(String path) {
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
        put("users/" + uid + "/subscriptions/" + id, Map.of("transaction_id", id, "transaction_gateway", "CM_ORANGE",
                "phoneNum", "677000000", "start_period", end.minusMonths(6).format(APP), "end_period", end.format(APP)));
    }

    /** The bottom sheet on top. */
    static BottomSheetDialog sheet() {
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
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    JSONObject pay(Activity a, EditText phone, String number) throws Exception {
        phone.setText(number);
        sheet().findViewById(R.id.subscribeBtn).performClick();
        idle();
        await(() -> gateway.transactions().size() == 1);
        return gateway.transactions().get(0);
    }

    /** The test's own call marks the payment paid; the recorded service start is then run. */
    Intent paidAndHandedOn(Activity a, JSONObject transaction) throws Exception {
        gateway.markPaid(transaction.getString("transaction_id"));
        Intent[] service = {null};
        await(() -> (service[0] = shadowOf(a).getNextStartedService()) != null);
        Robolectric.buildService(FirebaseDatabaseService.class, service[0]).create().get().onHandleIntent(service[0]);
        idle();
        return service[0];
    }

    @Test
    public void paidDonationIsStoredAndThanked() throws Exception {
        DonationActivity a = Robolectric.buildActivity(DonationActivity.class).setup().get();
        a.findViewById(R.id.donateBtn).performClick();
        sheet().findViewById(R.id.omCardBtn).performClick();
        idle();
        BottomSheetDialog form = sheet();
        form.findViewById(R.id.subscribeBtn).performClick();
        assertEquals("All fields are required !", toast());
        ((EditText) form.findViewById(R.id.name)).setText("Ada");
        ((EditText) form.findViewById(R.id.amount)).setText("500");
        JSONObject transaction = pay(a, form.findViewById(R.id.phoneNum), "699123456");
        assertEquals("500", transaction.getString("amount"));
        assertEquals("CM_ORANGE", transaction.getString("operator"));
        await(() -> toast().contains("#150*50#"));

        Intent service = paidAndHandedOn(a, transaction);
        assertEquals("act_donate", service.getStringExtra("activity_id"));
        Map<?, ?> donation = (Map<?, ?>) get("donations/" + transaction.getString("transaction_id"));
        assertEquals("Ada", donation.get("name"));
        assertEquals("500", donation.get("amount"));
        LocalDateTime.parse((String) donation.get("donation_date"), APP);
        assertTrue(latestDialogText().startsWith("Thank you for your generous donation!"));
    }

}
