/*
 * Drives the subscription purchase screen through a chain of bottom sheets: plan choice first (six
 * or twelve months, carried as whatIsChecked 1 or 2), then payment method, then a phone-number
 * sheet whose pay button is wired per country code to a payment class. Fees are read from the
 * subscription_fee node in Firebase each time they are shown or charged, with fixed fallbacks when
 * a fee is missing. On start, the newest subscription's end_period decides the user's status,
 * which is mirrored into the userSubsInfo preferences and the user's status field. The single
 * dialog field holds whichever sheet is current, and each step replaces it in turn.
 */
package com.talnotec.bcc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.regex.Pattern;

import org.json.JSONException;

public class SubscriptionActivity extends AppCompatActivity {
    /**
     * Matches a full Cameroon number: an optional plus and 237, then 6, one digit from 5, 7, 8 or
     * 9, and seven more digits. Callers prepend 237 to what the user typed, so the field must hold
     * exactly nine local digits. For example 690000000 becomes 237690000000 and matches, while
     * 612345678 fails on its second digit. matches() is used, so the whole string must fit and
     * extra digits are rejected.
     */
    private static final Pattern phoneInputFilter = Pattern.compile("^((\\+237)|(237))6[5789]{1}[0-9]{7}");
    /**
     * Set true by onDestroy through stopCheckingCondition and cleared before each status thread
     * starts in onStart; the thread reads it once, before posting any update.
     */
    private boolean stopChecking = false;

    /**
     * The bottom sheet currently on screen. Each step dismisses or cancels the sheet held here
     * before storing a new one, and onPause dismisses it. It must already be set by the subscribe
     * button before goToPaymentMethodBottomSheet or the payment-method cards run.
     */
    BottomSheetDialog dialog;
    private Button subscribeBtn;
    /**
     * Assigned by alertUserOnPaymentRules in every branch before create() is called; the payment
     * sheets use their own local builders instead.
     */
    Builder builder;
    /**
     * Bound to the main looper so the status thread in onStart can hand its preference writes,
     * database writes and navigation back to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    RelativeLayout relativeLayout;
    /**
     * Becomes true once the OM phone-number sheet has been built; it is written to and read back
     * from the saved instance state under bottomSheetVisible.
     */
    private boolean isBottomSheetVisible = false;

    /**
     * Answers every ACTION_SHOW_DIALOG_SUBS broadcast registered in onCreate by showing the
     * success dialog; any extras in the intent are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAlertDialog();
        }
    };

    /**
     * Shows a non-cancelable warning before payment. When online it reads the fee periods once,
     * adds the 5% surcharge to the chosen plan's fee so the message names the amount the account
     * needs, and shows the dialog from inside the callback. Offline it shows a
     * connect-to-the-internet dialog right away. whatIsChecked 1 means six months and 2 means
     * twelve; any other value leaves the amount as an empty string.
     */
    private void alertUserOnPaymentRules(int whatIsChecked) {
        if (NetworkState.isNetworkAvailable(this)) {
            FirebaseDatabase.getInstance().getReference("subscription_fee").child("periods").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    String priceSixMonths;
                    String priceTwelveMonths;
                    String chosenPrice = "";
                    if (snapshot.exists()) {
                        priceSixMonths = snapshot.child("sixMonths").child("fee").getValue(String.class);
                        priceTwelveMonths = snapshot.child("twelveMonths").child("fee").getValue(String.class);
                        switch (whatIsChecked) {
                            case 1:
                                // Fee plus 5%, formatted by String.valueOf(double). A missing fee
                                // falls back to 1000, giving 1000 + 50 = 1050.0; a stored fee of
                                // 1500 gives 1575.0. The stored fee must be an integer string
                                // because Integer.parseInt is applied to it.
                                if (priceSixMonths == null){chosenPrice = String.valueOf((double) 1000 + (1000 * 0.05));}else {
                                    chosenPrice = String.valueOf((double) Integer.parseInt(priceSixMonths) + ((double) Integer.parseInt(priceSixMonths) * 0.05));}
                                break;
                            case 2:
                                // Same rule for twelve months with 2000 as the fallback: 2000 +
                                // 100 = 2100.0.
                                if (priceTwelveMonths == null){chosenPrice = String.valueOf((double) 2000 + (2000 * 0.05));}else{
                                    chosenPrice = String.valueOf((double) Integer.parseInt(priceTwelveMonths) + ((double) Integer.parseInt(priceTwelveMonths) * 0.05));}
                                break;
                        }

                        if (SubscriptionActivity.this != null){
                            builder = new Builder(SubscriptionActivity.this);
                            // chosenPrice is the surcharged figure, so the message shows for
                            // example 1050.0 XAF rather than the base fee shown on the sheet.
                            builder.setMessage("Do not leave this page or close the app while the payment is going on. Make sure you have at least " + chosenPrice + " XAF in your account. For any payment issue, please contact us!")
                                    .setTitle("Alert")
                                    .setCancelable(false)
                                    .setIcon(ContextCompat.getDrawable(SubscriptionActivity.this, R.drawable.ic_alert))
                                    .setPositiveButton("OK", (dialog1, id) -> {
                                        dialog1.dismiss();
                                    });
                        }
                    }else {
                        // No periods node at all: the message carries a dashed placeholder instead
                        // of an amount.
                        builder = new Builder(SubscriptionActivity.this);
                        builder.setMessage("Do not leave this page , or close the app while the payment is going on." + "Make sure you have ----- XAF in your account for the payment to go. For any payment issue contact us!")
                                .setTitle("Alert Alert")
                                .setCancelable(false)
                                .setIcon(ContextCompat.getDrawable(SubscriptionActivity.this, R.drawable.ic_alert))
                                .setPositiveButton("OK", (dialog1, id) -> {
                                    dialog1.dismiss();
                                });
                    }
                    // Both branches above assign the builder field, so create() uses the builder
                    // made in this same callback.
                    AlertDialog alert = builder.create();
                    alert.show();
                    // The positive button exists only after show(), so its colour is set after the
                    // dialog is displayed.
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#007fff"));
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A failed read only logs; the user sees no warning dialog in this case.
                    Log.d("S.P", "Error fetching price !");
                }
            });
        } else {
            // Offline no fee can be fetched, so only the connectivity warning is shown and no
            // amount is named.
            builder = new Builder(this);
            builder.setMessage("Connect to the internet to process the payment !")
                    .setTitle("Alert Alert")
                    .setCancelable(false)
                    .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_alert))
                    .setPositiveButton("OK", (dialog1, id) -> {
                        dialog1.dismiss();
                    });
            AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#007fff"));
        }

    }

    /**
     * Replaces the current sheet with the OM phone-number sheet, shows the payment warning over
     * it, fills in the plan's base fee and prefills the phone number from the user's latest
     * subscription. Once +237 is selected in the spinner the pay button is armed with
     * payOMNowLogic; offline the pay button only toasts.
     */
    private void createAndShowBottomSheetOM(int whatIsChecked) {
        // Closes the payment-method sheet before the field is overwritten; otherwise the old sheet
        // would stay on screen with no reference left to dismiss it.
        dialog.cancel();
        dialog = new BottomSheetDialog(SubscriptionActivity.this);
        View sheetView3 = LayoutInflater.from(SubscriptionActivity.this).inflate(R.layout.fragment_subscription_bottom_sheet_3, findViewById(R.id.container));
        dialog.setContentView(sheetView3);
        dialog.show();
        // Called after dialog.show() so the warning dialog appears above the new sheet.
        alertUserOnPaymentRules(whatIsChecked);
        Button payOMNowBtn = sheetView3.findViewById(R.id.subscribeBtn);

        EditText phoneNum = sheetView3.findViewById(R.id.phoneNum);
        ProgressBar progressBar = sheetView3.findViewById(R.id.progress);
        TextView price = sheetView3.findViewById(R.id.text1);
        //Price calc & update
        if(NetworkState.isNetworkAvailable(this)) {
            // Reads the fee node once to fill the price label; the callback sets the text later,
            // after this method has returned.
            FirebaseDatabase.getInstance().getReference("subscription_fee").child("periods").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        String priceSixMonths = snapshot.child("sixMonths").child("fee").getValue(String.class);
                        String priceTwelveMonths = snapshot.child("twelveMonths").child("fee").getValue(String.class);
                        String fee = getFee(priceSixMonths, priceTwelveMonths);
                        // Displays the base fee without the 5% surcharge: a stored six-month fee
                        // of 1500 shows as 1500 XAF, while the warning and the charged amount use
                        // 1575.0. parseInt also rejects a fee string that is not a whole number.
                        price.setText(String.format("%s XAF", String.valueOf(Integer.parseInt(fee))));
                    } else {
                        Log.d("S.P", "No Price is set !");
                    }
                }

                // Picks the plan's fee string, falling back to 1000 for six months and 2000 for
                // twelve when the node holds no fee; plan values other than 1 and 2 yield an empty
                // string.
                private String getFee(String priceSixMonths, String priceTwelveMonths) {
                    String fee = "";
                    switch (whatIsChecked) {
                        case 1:
                            fee = priceSixMonths == null ? "1000" : priceSixMonths;
                            break;
                        case 2:
                            fee = priceTwelveMonths == null ? "2000" : priceTwelveMonths;
                            break;
                    }
                    return fee;
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.d("S.P", "Error fetching price !");
                }
            });
        }else {
            // Dashes fill the label when the fee cannot be fetched.
            price.setText("----- XAF");
            Toast.makeText(this, "Check your internet connection !", Toast.LENGTH_SHORT).show();
            Log.d("I.E", "No Internet Connection");
        }
//Price calc & update ends

        Spinner country_codes = sheetView3.findViewById(R.id.country_codes);
        // Connectivity is checked again here; the spinner is only filled and the pay button only
        // armed when online.
        if (NetworkState.isNetworkAvailable(SubscriptionActivity.this)){
            // Create an ArrayAdapter using a default spinner layout
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SubscriptionActivity.this,
                    R.array.country_codes, android.R.layout.simple_list_item_1);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            country_codes.setAdapter(adapter);
            // Local builder handed to the payment class for its own dialogs, separate from the
            // builder field used by the warning.
            Builder builder = new Builder(SubscriptionActivity.this);

            //retrieving phone details from the latest subscription
            FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("subscriptions")
                    .orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                DataSnapshot get = snapshot.getChildren().iterator().next();
                                String phoneNumDb = get.child("phoneNum").getValue(String.class);
                                phoneNum.setText(phoneNumDb);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            Toast.makeText(SubscriptionActivity.this, "Error fetching", Toast.LENGTH_SHORT).show();
                        }
                    });

            // The spinner reports its initial selection as well as user changes, so the first
            // entry of the country_codes array decides the starting wiring, and each later +237
            // selection sets the pay button's listener again.
            country_codes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Get the selected item
                    String selectedItem = parent.getItemAtPosition(position).toString();
                    // Check if the selected item is +237
                    if (selectedItem.equals("+237")) {

                        // setOnClickListener replaces any earlier listener, so selecting +237
                        // repeatedly still leaves a single payment handler on the button.
                        payOMNowLogic(payOMNowBtn, country_codes, phoneNum, progressBar, builder, whatIsChecked);

                    } else {
                        // Any other code only toasts; the pay button keeps whatever listener it
                        // had, or none if +237 was never selected.
                        Toast.makeText(SubscriptionActivity.this, "Choose your country code", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Handle case where no option is selected
                    Toast.makeText(SubscriptionActivity.this, "No country code selected", Toast.LENGTH_SHORT).show();
                }
            });


        }else {
            // Offline the pay button gets a listener that only toasts, so no payment can start
            // from this sheet.
            payOMNowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(SubscriptionActivity.this, "Check Internet Connection !", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Recorded here so onSaveInstanceState can store it.
        isBottomSheetVisible = true;
    }

    // Method to show the alert dialog
    private void showAlertDialog() {

        // Shown by the broadcast receiver; setCancelable(false) means only the OK button closes
        // it.
        Builder builder = new Builder(SubscriptionActivity.this);
        builder.setMessage("Thank you for your generous donation! Your support is truly appreciated and brings us closer to our goal. Together, we can make a difference.")
                .setTitle("Donation Successful")
                .setCancelable(false)
                .setIcon(ContextCompat.getDrawable(SubscriptionActivity.this, R.drawable.ic_checked))
                .setPositiveButton("OK", (dialog1, id) -> {
                    dialog1.dismiss();
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Refreshes the user's subscription status each time the activity starts. The newest
     * subscription is fetched asynchronously and its end_period is compared with the current time
     * on a worker thread, which posts preference and database updates back to the main thread. The
     * block at the end of this method works from whatever status was stored locally before.
     */
    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();

        //Sub period check and update
        FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("subscriptions")
                .orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // With no subscriptions at all nothing is written, so the stored status and the
                // status field stay as they were.
                if(snapshot.exists()){
                    DataSnapshot channel = snapshot.getChildren().iterator().next();
                    // end_period is expected in year-month-day hour:minute:second form, matching
                    // the formatter used below.
                    String end_period = channel.child("end_period").getValue(String.class);

                    //Checking if the end_period is greater than actual time and updating the status accordingly in users table
                    LocalDateTime actualTime= LocalDateTime.now();
                    //Converting end_period form str to LDT
                    LocalDateTime localEndTime = LocalDateTime.parse(end_period==null ? "":end_period, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()));

                    // The user's own node, whose status child is set to 1 or 0 below.
                    DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

                    // Cleared before the thread starts; onDestroy sets it back to true.
                    stopChecking = false;
                    // The comparison runs off the main thread and every effect is posted through
                    // handler; the run body executes once and then the thread ends.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Read once: if the activity was destroyed before the thread got here,
                            // no update is posted.
                            if (!stopChecking){
                                // Active when the end time is later than the time captured above;
                                // an end time equal to it counts as expired.
                                if (localEndTime.isAfter(actualTime)) {
                                    // SharedPreferences writes, Firebase calls and startActivity
                                    // are posted to the main thread through handler instead of
                                    // running on the worker.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Stores status 1 together with the end period so the
                                            // local check at the end of onStart can downgrade it
                                            // later without a network read.
                                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putInt("userStatus", 1);
                                            editor.putString("userEndPeriod", end_period);
                                            editor.apply();

                                            //updating Status field
                                            reference.child("status").setValue(1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    // Navigation to SubscriberDashboard happens only
                                                    // once the database confirms status 1; a failed
                                                    // write leaves the user here with a log entry, while
                                                    // the preference already holds 1.
                                                    if (task.isSuccessful()){
                                                        //redirect to a page where the sub navigation is subscriber based
                                                        startActivity(new Intent(SubscriptionActivity.this, SubscriberDashboard.class));
                                                    }else {
                                                        Log.d("user-status", "status not updated to 1");
                                                    }
                                                }
                                            });

                                        }
                                    });

                                }
                                else {
                                    // Expired: status 0 is stored both locally and in the user
                                    // node, and no navigation follows.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putInt("userStatus", 0);
                                            editor.putString("userEndPeriod", end_period);
                                            editor.apply();

                                            //update Status field in users table
                                            reference.child("status").setValue(0).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    // Only a failure is logged; success needs no further
                                                    // action.
                                                    if (!task.isSuccessful()){
                                                        Log.d("user-status", "status not updated to 0");
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    // The worker pauses for one second after posting the expired
                                    // update, then the thread finishes.
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }).start();

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failed read leaves both stored statuses untouched.
                Toast.makeText(SubscriptionActivity.this, "Error feching Subscription data, check Network !", Toast.LENGTH_SHORT).show();
            }
        });

        //Checking the stored end date on activity start
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE);
        // Falls back to a far-future end period, but the value is only parsed when status 1 is
        // stored; in this file status 1 is written only together with userEndPeriod, or when the
        // stored status was already 1.
        String end_period = sharedPreferences.getString("userEndPeriod", "2050-01-01 00:00:00");
        Integer status = sharedPreferences.getInt("userStatus", 0);

        // Only a stored active status is re-evaluated; a stored 0 is never raised here, since only
        // the remote check above sets 1.
        if (status == 1){
            //convert to str to date to check if it is older or newer than the current time
            LocalDateTime currentDate = LocalDateTime.now();
            // Uses the same pattern as the remote check, so the stored end_period string parses
            // directly.
            LocalDateTime endDate = LocalDateTime.parse(end_period, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()));

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Downgrades to 0 once the stored end time is no longer after now; the stored end
            // period itself is kept.
            if (endDate.isAfter(currentDate)){editor.putInt("userStatus", 1);}
            else {editor.putInt("userStatus", 0);}
            editor.apply();
        }else if (status==0){
            //nothing to do here
        }

    }

    /**
     * Second step: swaps the plan sheet for the payment-method sheet and hands its two cards to
     * choosePaymentMethod with the chosen plan. dialog must already hold the plan sheet, set by
     * the subscribe button; savedInstanceState is only passed along.
     */
    final void goToPaymentMethodBottomSheet(Bundle savedInstanceState, int whatIsChecked) {
        dialog.dismiss();
        dialog = new BottomSheetDialog(SubscriptionActivity.this);
        View sheetView = LayoutInflater.from(SubscriptionActivity.this).inflate(R.layout.fragment_subscription_bottom_sheet_2, findViewById(R.id.container));
        dialog.setContentView(sheetView);
        dialog.show();
        CardView momoCardBtn = sheetView.findViewById(R.id.momoCardBtn);
        CardView omCardBtn = sheetView.findViewById(R.id.omCardBtn);
        // relativeLayout is the field looked up in onCreate.
        choosePaymentMethod(momoCardBtn,omCardBtn, relativeLayout,savedInstanceState, whatIsChecked);
    }

    /**
     * Arms the MoMo pay button for +237. On click the typed number must be non-empty and, with 237
     * prepended, must match phoneInputFilter; then, if online, the fee is read once, the
     * surcharged amount is computed and MomoPaymentApiClass starts a payment in XAF with operator
     * CM_MTNMOMO. Each failed check only toasts, so the user can correct the entry and tap again.
     */
    private void payCMMOMONowLogic(Button payMoMoNowBtn, Spinner country_codes, EditText phoneNum, ProgressBar progressBar, Builder builder, int whatIsChecked) {
        payMoMoNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 237 is prepended because the field takes the nine local digits while
                // phoneInputFilter requires the country code.
                String cm = "237"+phoneNum.getText().toString();

                // Empty input is caught first so the toast asks for a number instead of calling it
                // invalid.
                if (!phoneNum.getText().toString().isEmpty()){
                    if (phoneInputFilter.matcher(cm).matches()) {
                        if(NetworkState.isNetworkAvailable(SubscriptionActivity.this)) {
                            // Reads the whole subscription_fee node, so the fee paths below start
                            // with periods, unlike the price label, which reads periods directly.
                            FirebaseDatabase.getInstance().getReference("subscription_fee").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if(snapshot.exists()) {
                                        String priceSixMonths = snapshot.child("periods").child("sixMonths").child("fee").getValue(String.class);
                                        String priceTwelveMonths = snapshot.child("periods").child("twelveMonths").child("fee").getValue(String.class);
                                        try {
                                            // The payment object receives the number as typed,
                                            // without the 237 prefix, along with the spinner,
                                            // progress bar, button and builder for its own UI
                                            // updates.
                                            MomoPaymentApiClass ompac = new MomoPaymentApiClass(SubscriptionActivity.this,country_codes, phoneNum.getText().toString(), progressBar, payMoMoNowBtn, builder, whatIsChecked);

                                            String amount = "";
                                            switch (whatIsChecked){
                                                case 1:
                                                    // Same surcharge as the warning: a missing six-month
                                                    // fee gives 1050.0 and a stored 1500 gives 1575.0,
                                                    // passed as a string with its decimal part.
                                                    amount = priceSixMonths == null ? String.valueOf((double) 1000 + (1000 * 0.05)) : String.valueOf((double) Integer.parseInt(priceSixMonths) + ((double) Integer.parseInt(priceSixMonths) * 0.05));
                                                    break;
                                                case 2:
                                                    amount = priceTwelveMonths == null ? String.valueOf((double) 2000 + (2000 * 0.05) ): String.valueOf((double) Integer.parseInt(priceTwelveMonths) + ((double) Integer.parseInt(priceTwelveMonths) * 0.05));
                                                    break;
                                            }

                                            // Arguments here run action, null, currency, operator,
                                            // amount, plan; payOM below takes the amount before
                                            // the currency.
                                            ompac.payMoMo("act_subscribe", null, "XAF", "CM_MTNMOMO", amount, whatIsChecked);
                                            // Set after payMoMo has been started; the message
                                            // names the USSD code for confirming the payment by
                                            // hand.
                                            ompac.setToastMessage("If you have not yet received an alert, please dial *126# and enter your PIN to confirm the payment");
                                        } catch (IOException e) {
                                            // The callback cannot throw checked exceptions, so
                                            // failures while setting up the payment are rethrown
                                            // unchecked.
                                            throw new RuntimeException(e);
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }else{
                                        Log.d("S.P", "Error getting price");
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {
                                    // Failed to read value
                                    Log.w("TAG", "Failed to read value.", error.toException());
                                }
                            });
                        }else {
                            Toast.makeText(SubscriptionActivity.this, "Check your Internet Connection !", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        System.out.println(phoneNum);
                        // Reached when the 237-prefixed number fails the pattern, such as an
                        // eight-digit entry or one not starting with 6.
                        Toast.makeText(SubscriptionActivity.this, "Enter a valid number ex: 6XXXXXXXX", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SubscriptionActivity.this, "Enter your phone Number !", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * OM counterpart of payCMMOMONowLogic, wired by createAndShowBottomSheetOM when +237 is
     * selected. It applies the same empty, pattern and connectivity checks and the same fee read
     * with 5% surcharge, then calls payOM with operator CM_ORANGE in XAF.
     */
    private void payOMNowLogic(Button payOMNowBtn, Spinner country_codes, EditText phoneNum, ProgressBar progressBar, Builder builder, int whatIsChecked) {
        payOMNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same local-digits-to-international form as in the MoMo flow.
                String cm = "237"+phoneNum.getText().toString();

                if (!phoneNum.getText().toString().isEmpty()){
                    if (phoneInputFilter.matcher(cm).matches()) {
                        if(NetworkState.isNetworkAvailable(SubscriptionActivity.this)) {
                            FirebaseDatabase.getInstance().getReference("subscription_fee").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if(snapshot.exists()) {
                                        String priceSixMonths = snapshot.child("periods").child("sixMonths").child("fee").getValue(String.class);
                                        String priceTwelveMonths = snapshot.child("periods").child("twelveMonths").child("fee").getValue(String.class);
                                        try {
                                            OMPaymentApiClass ompac = new OMPaymentApiClass(SubscriptionActivity.this,country_codes, phoneNum.getText().toString(), progressBar, payOMNowBtn, builder, whatIsChecked);

                                            String amount = "";
                                            switch (whatIsChecked){
                                                case 1:
                                                    // Six-month amount as in the MoMo flow: the fallback
                                                    // 1000 gives 1050.0.
                                                    amount = priceSixMonths == null ? String.valueOf((double) 1000 + (1000 * 0.05)) : String.valueOf((double) Integer.parseInt(priceSixMonths) + ((double) Integer.parseInt(priceSixMonths) * 0.05));
                                                    break;
                                                case 2:
                                                    // Twelve-month amount: a stored fee of 3000 gives
                                                    // 3150.0, and the fallback 2000 gives 2100.0.
                                                    amount = priceTwelveMonths == null ? String.valueOf((double) 2000 + (2000 * 0.05) ): String.valueOf((double) Integer.parseInt(priceTwelveMonths) + ((double) Integer.parseInt(priceTwelveMonths) * 0.05));
                                                    break;
                                            }

                                            OMPaymentApiClass ompac4 = new OMPaymentApiClass(SubscriptionActivity.this,country_codes, phoneNum.getText().toString(), progressBar, payOMNowBtn, builder, whatIsChecked);
                                            // payOM takes the amount before the currency, the
                                            // reverse of payMoMo; CM_ORANGE selects the operator.
                                            ompac4.payOM("act_subscribe", null, amount, "XAF", "CM_ORANGE", whatIsChecked);
                                            // The hint names the USSD code for confirming on this
                                            // operator by hand.
                                            ompac4.setToastMessage("If you have not yet received an alert, please dial #150*50# and enter your PIN to confirm the payment");

                                        } catch (IOException e) {
                                            throw new RuntimeException(e);
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }else{
                                        Log.d("S.P", "Error getting price");
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {
                                    // Failed to read value
                                    Log.w("TAG", "Failed to read value.", error.toException());
                                }
                            });
                        }else {
                            Toast.makeText(SubscriptionActivity.this, "Check your Internet Connection !", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(SubscriptionActivity.this, "Enter a valid number ex: 6XXXXXXXX", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SubscriptionActivity.this, "Enter your phone Number !", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Arms the MoMo pay button for +260. Unlike the +237 flows it checks only that the number is
     * non-empty, skips the pattern check, the connectivity check and the fee read, and charges the
     * same fixed amount string in ZMW for both plans.
     */
    private void payZBMOMONowLogic(Button payMoMoNowBtn, Spinner country_codes, EditText phoneNum, ProgressBar progressBar, Builder builder, int whatIsChecked) {
        payMoMoNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The number is passed as typed, with no country prefix added.
                    if (!phoneNum.getText().toString().isEmpty()){
                        MomoPaymentApiClass mpac = new MomoPaymentApiClass(SubscriptionActivity.this, country_codes, phoneNum.getText().toString(), progressBar, payMoMoNowBtn, builder, whatIsChecked);
                        // Currency and operator are fixed to ZMW and ZM_MTN; the argument order
                        // matches the payMoMo call in the +237 flow.
                        mpac.payMoMo("act_subscribe", null, "ZMW", "ZM_MTN", "2100", whatIsChecked);
                        mpac.setToastMessage("If you have not yet received an alert, please dial *126# and enter your PIN to confirm the payment");
                    }else{
                        Toast.makeText(SubscriptionActivity.this, "Enter your phone Number !", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Called from onDestroy; a status thread that has not yet read the flag then posts nothing.
     */
    private void stopCheckingCondition() {
        stopChecking = true;
    }

    /**
     * Wires the two payment-method cards. The OM card delegates to createAndShowBottomSheetOM,
     * while the MoMo card builds the same phone-number sheet inline. The MoMo version shows its
     * warning after the price read has started, and its spinner accepts +260 as well as +237.
     */
    public void choosePaymentMethod(CardView momoCardBtn, CardView omCardBtn, RelativeLayout relativeLayout, Bundle savedInstanceState, int whatIsChecked) {
        omCardBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                createAndShowBottomSheetOM(whatIsChecked);

            }
        });

        momoCardBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Closes the payment-method sheet before replacing the field, as in the OM flow.
                dialog.cancel();
                dialog = new BottomSheetDialog(SubscriptionActivity.this);
                View sheetView3 = LayoutInflater.from(SubscriptionActivity.this).inflate(R.layout.fragment_subscription_bottom_sheet_3, findViewById(R.id.container));
                dialog.setContentView(sheetView3);
                dialog.show();

                Button payMoMoNowBtn = sheetView3.findViewById(R.id.subscribeBtn);
                EditText phoneNum = sheetView3.findViewById(R.id.phoneNum);
                ProgressBar progressBar = sheetView3.findViewById(R.id.progress);
                TextView price = sheetView3.findViewById(R.id.text1);

                //Price calc & update
                if(NetworkState.isNetworkAvailable(SubscriptionActivity.this)) {
                    FirebaseDatabase.getInstance().getReference("subscription_fee").child("periods").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                String priceSixMonths = snapshot.child("sixMonths").child("fee").getValue(String.class);
                                String priceTwelveMonths = snapshot.child("twelveMonths").child("fee").getValue(String.class);
                                String fee = getFee(priceSixMonths, priceTwelveMonths);
                                // Base fee only, without the surcharge, as in the OM sheet.
                                price.setText(String.format("%s XAF", String.valueOf(Integer.parseInt(fee))));
                            } else {
                                Log.d("S.P", "No Price is set !");
                            }
                        }

                        // Same fallback rule: 1000 for six months, 2000 for twelve, an empty
                        // string for any other plan value.
                        private String getFee(String priceSixMonths, String priceTwelveMonths) {
                            String fee = "";
                            switch (whatIsChecked) {
                                case 1:
                                    fee = priceSixMonths == null ? "1000" : priceSixMonths;
                                    break;
                                case 2:
                                    fee = priceTwelveMonths == null ? "2000" : priceTwelveMonths;
                                    break;
                            }
                            return fee;
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            Log.d("S.P", "Error fetching price !");
                        }
                    });
                }else {
                    price.setText("----- XAF");
                    Toast.makeText(SubscriptionActivity.this, "Check your internet connection !", Toast.LENGTH_SHORT).show();
                    Log.d("I.E", "No Internet Connection");
                }
                //Price calc & update ends

                Spinner country_codes = sheetView3.findViewById(R.id.country_codes);
                // The warning is requested after the price read has started; both callbacks arrive
                // later and independently of each other.
                alertUserOnPaymentRules(whatIsChecked);
                // As in the OM sheet, the spinner and pay button are only set up when online.
                if(NetworkState.isNetworkAvailable(SubscriptionActivity.this)){
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SubscriptionActivity.this, R.array.country_codes, android.R.layout.simple_list_item_1); // Specify the layout to use when the list of choices appears
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    country_codes.setAdapter(adapter); // Apply the adapter to the spinner
                    // Local builder given to whichever payment class the selected country code
                    // picks.
                    Builder builder = new Builder(SubscriptionActivity.this);

                    //retrieving phone details from the latest subscription
                    FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("subscriptions")
                            .orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        // At most one child is present because of limitToLast(1).
                                        DataSnapshot get = snapshot.getChildren().iterator().next();
                                        String phoneNumDb = get.child("phoneNum").getValue(String.class);
                                        phoneNum.setText(phoneNumDb);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {
                                    Toast.makeText(SubscriptionActivity.this, "Error feching", Toast.LENGTH_SHORT).show();
                                }
                            });

                    // As in the OM sheet, the initial selection also fires, and choosing an
                    // unsupported code leaves the button with its previous listener.
                    country_codes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String selectedItem = parent.getItemAtPosition(position).toString(); // Get the selected item to pick the payment flow of its country

                            if (selectedItem.equals("+237")) { // +237 uses the Cameroon MoMo payment
                                payCMMOMONowLogic(payMoMoNowBtn, country_codes, phoneNum, progressBar, builder, whatIsChecked);
                            } else if (selectedItem.equals("+260")) { // +260 uses the Zambia MoMo payment
                                payZBMOMONowLogic(payMoMoNowBtn, country_codes, phoneNum, progressBar, builder, whatIsChecked);
                            }else {
                                Toast.makeText(SubscriptionActivity.this, "Choose your country code", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Handle case where no option is selected
                            Toast.makeText(SubscriptionActivity.this, "No country code selected", Toast.LENGTH_SHORT).show();
                        }
                    });

                }else {payMoMoNowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(SubscriptionActivity.this, "Check Internet Connection !", Toast.LENGTH_SHORT).show();
                    }
                });
                }

            }
        });

    }

    /**
     * Builds the first screen and registers the success-dialog receiver. The subscribe button
     * opens the plan sheet, where tapping a plan card selects it and enables Continue, which leads
     * into goToPaymentMethodBottomSheet.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // Registered here and unregistered in onDestroy, so the pair spans the activity's
        // lifetime.
        IntentFilter filter = new IntentFilter("com.talnotec.bcc.ACTION_SHOW_DIALOG_SUBS");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        subscribeBtn = findViewById(R.id.subscribeBtn);
        relativeLayout = findViewById(R.id.relativeLayout);

        //setting up app bar
        getSupportActionBar().setTitle("Subscribe");
        // Home-as-up makes the toolbar arrow reach onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellowDull)));
        // setStatusBarColor needs API 21, so older devices keep their default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.yellowDull));
        }

        // Each tap builds a fresh plan sheet and stores it in dialog; the later steps depend on
        // this assignment.
        subscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new BottomSheetDialog(SubscriptionActivity.this);
                View sheetView = LayoutInflater.from(SubscriptionActivity.this).inflate(R.layout.fragment_subscription_bottom_sheet_1, findViewById(R.id.container));
                dialog.setContentView(sheetView);
                dialog.show();

                Button continueBtn = sheetView.findViewById(R.id.continueSubscriptionBtn);
                CardView sixMonthsCard = sheetView.findViewById(R.id.sixMonthsSubscriptionPlanCard);
                CardView twelveMonthsCard = sheetView.findViewById(R.id.twelveMonthsSubscriptionPlanCard);
                RadioButton sixMonthsRadioBtn = sheetView.findViewById(R.id.sixMonthsSubscriptionPlanRadioBtn);
                RadioButton twelveMonthsRadioBtn = sheetView.findViewById(R.id.twelveMonthsSubscriptionPlanRadioBtn);
                // A one-element array lets the card listeners change the plan, since captured
                // locals must be effectively final; 0 means no plan chosen yet.
                int[] whatIsChecked = {0}; // initialize the value definitively 1 or 2 from customer` choice

                // Continue starts disabled and faded, so plan value 0 cannot reach the later
                // sheets through it.
                continueBtn.setEnabled(false);
                continueBtn.setAlpha(0.3f);

                // Checks this plan's radio and unchecks the other by hand, records plan 1, then
                // enables Continue and sets its listener.
                sixMonthsCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sixMonthsRadioBtn.setChecked(true);
                        whatIsChecked[0] = 1;
                        twelveMonthsRadioBtn.setChecked(false);

                        continueBtn.setEnabled(true);
                        continueBtn.setAlpha(1);
                        // The listener reads whatIsChecked[0] at click time, so switching cards
                        // before tapping Continue sends the last choice.
                        continueBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToPaymentMethodBottomSheet(savedInstanceState, whatIsChecked[0]);
                            }
                        });
                    }
                });

                // Mirror of the six-month card, recording plan 2.
                twelveMonthsCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        twelveMonthsRadioBtn.setChecked(true);
                        whatIsChecked[0] = 2;
                        sixMonthsRadioBtn.setChecked(false);

                        continueBtn.setEnabled(true);
                        continueBtn.setAlpha(1);
                        continueBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToPaymentMethodBottomSheet(savedInstanceState, whatIsChecked[0]);
                            }

                        });
                    }
                });


            }
        });

    }

    /**
     * Stops pending status updates and unregisters the receiver from onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCheckingCondition();
        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(receiver);
    }

    /**
     * The toolbar home arrow closes this screen; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any open sheet is dismissed when the activity pauses, so on return the user starts again
     * from the subscribe button.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Saves the sheet flag; onRestoreInstanceState reads it back with false as the default.
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        outState.putBoolean("bottomSheetVisible", isBottomSheetVisible);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the flag saved above; the sheet itself is not rebuilt here.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        isBottomSheetVisible = savedInstanceState.getBoolean("bottomSheetVisible", false);
        super.onRestoreInstanceState(savedInstanceState);
    }

}
