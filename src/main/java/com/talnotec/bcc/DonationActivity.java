/*
 * Hosts a donation screen where the donate button opens a bottom sheet for choosing a mobile-money
 * card, and each card opens a second sheet with name, phone, amount and a country-code spinner.
 * Picking a country code in that sheet wires the pay button to one of three handlers. Each handler
 * checks the fields, builds a payment helper and starts the request with a fixed currency and
 * operator code. The sheet on screen is held in the shared dialog field, which each new sheet
 * replaces and onPause dismisses. A receiver registered in onCreate and removed in onDestroy shows
 * the thank-you dialog when its broadcast arrives.
 */
package com.talnotec.bcc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class DonationActivity extends AppCompatActivity {

    private Button donateBtn;
    RelativeLayout relativeLayout;
    private boolean stopChecking = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds whichever bottom sheet is current: first the method chooser, then the payment form
     * that replaces it. The momo path, the OM path and onPause all act on this field, so it must
     * point at the sheet that is on screen.
     */
    private BottomSheetDialog dialog;
    /**
     * Saved and restored across activity recreation; when it is restored as true, the OM payment
     * sheet is rebuilt.
     */
    private boolean isBottomSheetVisible = false;
    /**
     * Matches a whole string made of 237 or +237, then 6, then one of 5, 7, 8 or 9, then seven
     * more digits. The handlers prepend "237" to what the user typed, so the user enters nine
     * digits: 671234567 becomes 237671234567 and matches. 621234567 fails on the 2. A number typed
     * with its own 237 prefix fails because the result starts 237237.
     */
    private static final Pattern phoneInputFilter = Pattern.compile("^((\\+237)|(237))6[5789]{1}[0-9]{7}");
    /**
     * Holds the last payment-rules builder, stored by alertUserOnPaymentRules; the pay handlers
     * receive a separate local builder instead.
     */
    AlertDialog.Builder builder;

    /**
     * The lint suppression covers the registerReceiver overload below that takes a receiver flag.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation);
        // The receiver listens only for this app-specific action, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out. The registration must be matched by the
        // unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter("com.talnotec.bcc.ACTION_SHOW_DIALOG");
        registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        donateBtn = findViewById(R.id.donateBtn);
        relativeLayout = findViewById(R.id.relativeLayout);

        // Configure the action bar
        getSupportActionBar().setTitle("Donation");
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellowDull)));

        // Set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists only from Lollipop on, hence the version check
            // around it.
            getWindow().setStatusBarColor(getResources().getColor(R.color.yellowDull));
        }

        // Each tap builds a fresh chooser sheet and stores it in dialog, so the card handlers can
        // later cancel or dismiss it when they open the payment form.
        donateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new BottomSheetDialog(DonationActivity.this);
                View bottomSheet1 = LayoutInflater.from(DonationActivity.this)
                        .inflate(R.layout.fragment_donation_bottom_sheet1,
                                findViewById(R.id.container));
                dialog.setContentView(bottomSheet1);
                dialog.show();
                CardView momoCard = bottomSheet1.findViewById(R.id.momoCardBtn);
                CardView omCard = bottomSheet1.findViewById(R.id.omCardBtn);
                // Hooks the two cards on the chooser. The om card goes through
                // createAndShowBottomSheetOM, and the momo card builds its form inline.
                choosePaymentMethod(momoCard, omCard, relativeLayout);
            }
        });
    }

    /**
     * Shows a modal warning not to leave during payment. Both payment forms call it right after
     * showing their sheet, so the warning appears on top of the form.
     */
    private void alertUserOnPaymentRules() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do not leave this page or close the app while the payment is going on. " +
                "For any payment issue, please contact us!").setTitle("Alert")
                .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_alert))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        this.builder = builder;
        final AlertDialog alert = builder.create();
        alert.show();

        // getButton returns null until the dialog has been shown, so the button colour can only be
        // applied after alert.show().
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.parseColor("#007fff"));
    }

    private void stopCheckingCondition() {
        stopChecking = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop checking the condition when the activity is destroyed
        stopCheckingCondition();
        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // for an activity that no longer exists.
        unregisterReceiver(receiver);
    }

    /**
     * Replaces the chooser with the OM payment form. It cancels the sheet held in dialog first, so
     * dialog must already refer to a sheet; when reached from the om card, that sheet is the
     * chooser.
     */
    private void createAndShowBottomSheetOM() {
        dialog.cancel();
        dialog = new BottomSheetDialog(this);
        View bottomSheet = LayoutInflater.from(this)
                .inflate(R.layout.fragment_donation_bottom_sheet2,
                        findViewById(R.id.container));
        dialog.setContentView(bottomSheet);
        // Peek and max height are both 1500 px, so the sheet opens straight at the largest height
        // it may reach instead of a partial peek.
        dialog.getBehavior().setPeekHeight(1500);
        dialog.getBehavior().setMaxHeight(1500);
        dialog.show();

        alertUserOnPaymentRules();

        // Check internet connection before wiring the pay button
        Button payNow = bottomSheet.findViewById(R.id.subscribeBtn);
        EditText phoneNum = bottomSheet.findViewById(R.id.phoneNum);
        EditText amount = bottomSheet.findViewById(R.id.amount);
        EditText name = bottomSheet.findViewById(R.id.name);
        ProgressBar progress = bottomSheet.findViewById(R.id.progress);
        Spinner country_codes = bottomSheet.findViewById(R.id.country_codes);

        // Offline, the spinner gets no adapter and the pay button only shows a toast. Online, the
        // pay button gets its click listener only from the spinner callback further down.
        if (NetworkState.isNetworkAvailable(DonationActivity.this)) {
            // Populate the Spinner with country codes
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    this,
                    R.array.country_codes,
                    android.R.layout.simple_list_item_1
            );
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // After layout, the spinner reports its initial selection to the listener attached
            // below, and that call is what first wires the pay button.
            country_codes.setAdapter(adapter);

            // Builder handed to the payment classes
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Fetch user's name
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
            // Both prefills need a signed-in user; otherwise the fields stay empty for manual
            // entry. Each read runs once and fills its field whenever Firebase answers, which may
            // be after the user has started typing.
            if (currentUser != null) {
                DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("users");
                DatabaseReference childRef = userRef.child(currentUser.getUid());
                // Reads users/<uid> once and copies its fullName child into the name field. A
                // missing record leaves the field untouched, and a cancelled read is ignored.
                childRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            String fetchedFullName = snapshot.child("fullName").getValue(String.class);
                            name.setText(fetchedFullName);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
                // Fetch user's telephone number from the subscriptions
                userRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("subscriptions").orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    // orderByKey().limitToLast(1) returns only the subscription
                                    // with the greatest key, so the iterator's first child is that
                                    // entry. The exists() check guarantees that there is one.
                                    String fetchedPhoneNumber = snapshot.getChildren().iterator().next().child("phoneNum").getValue(String.class);
                                    phoneNum.setText(fetchedPhoneNumber);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                // Only this phone read reports a failure to the user; the name
                                // read above stays silent on cancellation.
                                Toast.makeText(DonationActivity.this, "Error fetching", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
            // Each selection replaces the pay button's click listener. Only +237 wires the OM
            // handler. Any other choice shows a toast and leaves the button's previous listener in
            // place, so picking +237 and then another code keeps the OM handler active.
            country_codes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String selectedCountryCode = parent.getItemAtPosition(position).toString();
                    if (selectedCountryCode.equals("+237")) {
                        payOMNowLogic(name, payNow, country_codes, phoneNum, progress, builder, amount);
                    } else {
                        Toast.makeText(DonationActivity.this, "Choose your country code", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(DonationActivity.this, "No country code selected", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            payNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(DonationActivity.this, "Check Internet Connection !", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Wires the two cards on the chooser sheet. The momo card builds the same payment form as the
     * OM path, but accepts two country codes and routes to MTN-specific handlers.
     */
    private void choosePaymentMethod(CardView momoCard, CardView omCard, RelativeLayout container) {
        omCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAndShowBottomSheetOM();
            }
        });

        momoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser is dismissed before dialog is overwritten, because once the field
                // holds the new sheet the chooser can no longer be reached through it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                dialog = new BottomSheetDialog(DonationActivity.this);
                View bottomSheet = LayoutInflater.from(DonationActivity.this)
                        .inflate(R.layout.fragment_donation_bottom_sheet2,
                                findViewById(R.id.container));
                dialog.setContentView(bottomSheet);
                dialog.show();

                // Same order as the OM path: the sheet is shown first and the warning on top of
                // it.
                alertUserOnPaymentRules();

                // Check internet connection before wiring the pay button
                Button payMoMoNow = bottomSheet.findViewById(R.id.subscribeBtn);
                EditText phoneNum = bottomSheet.findViewById(R.id.phoneNum);
                EditText amount = bottomSheet.findViewById(R.id.amount);
                EditText name = bottomSheet.findViewById(R.id.name);
                ProgressBar progress = bottomSheet.findViewById(R.id.progress);
                Spinner country_codes = bottomSheet.findViewById(R.id.country_codes);

                // Offline, the button only shows a toast. Online, it stays unwired until the
                // spinner reports a code.
                if (NetworkState.isNetworkAvailable(DonationActivity.this)) {
                    // Populate the Spinner with country codes
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                            DonationActivity.this,
                            R.array.country_codes,
                            android.R.layout.simple_list_item_1
                    );
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    country_codes.setAdapter(adapter);

                    // Builder handed to the payment classes
                    AlertDialog.Builder builder = new AlertDialog.Builder(DonationActivity.this);

                    // Fetch user's name
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    // Performs the same two one-time prefills as the OM form: the name from
                    // fullName and the phone from the subscription with the greatest key.
                    if (currentUser != null) {
                        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("users");
                        DatabaseReference childRef = userRef.child(currentUser.getUid());
                        childRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                if (snapshot.exists()) {
                                    String fetchedFullName = snapshot.child("fullName").getValue(String.class);
                                    name.setText(fetchedFullName);
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                        // Fetch user's telephone number from the subscriptions
                        userRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("subscriptions").orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            String fetchedPhoneNumber = snapshot.getChildren().iterator().next().child("phoneNum").getValue(String.class);
                                            phoneNum.setText(fetchedPhoneNumber);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {
                                        Toast.makeText(DonationActivity.this, "Error fetching", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                    // +237 routes to payCMMOMONowLogic, which validates the phone pattern, and
                    // +260 routes to payZBMOMONowLogic, which only checks that the fields are
                    // filled. Any other code shows a toast and keeps the previous listener.
                    country_codes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String selectedCountryCode = parent.getItemAtPosition(position).toString();
                            if (selectedCountryCode.equals("+237")) {
                                payCMMOMONowLogic(name, amount, payMoMoNow, country_codes, phoneNum, progress, builder);
                            } else if (selectedCountryCode.equals("+260")) {
                                payZBMOMONowLogic(name, amount, payMoMoNow, country_codes, phoneNum, progress, builder);
                            } else {
                                Toast.makeText(DonationActivity.this, "Choose your country code", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            Toast.makeText(DonationActivity.this, "No country code selected", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    payMoMoNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(DonationActivity.this, "Check Internet Connection!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Wires the pay button for +260. A click builds a MomoPaymentApiClass from the typed number.
     * When name, phone and amount are all non-empty, it starts payMoMo with ZMW as the currency
     * and ZM_MTN as the operator code; no phone pattern or network check is made here.
     */
    private void payZBMOMONowLogic(EditText name, EditText amount, Button payMoMoNow, Spinner country_codes, EditText phoneNum, ProgressBar progress, AlertDialog.Builder builder) {
        payMoMoNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MomoPaymentApiClass mpac = new MomoPaymentApiClass(DonationActivity.this, country_codes,
                        phoneNum.getText().toString(), progress, payMoMoNow, builder, 0);
                try {
                    if (!name.getText().toString().isEmpty() && !phoneNum.getText().toString().isEmpty() && !amount.getText().toString().isEmpty()) {
                        mpac.payMoMo("act_donate", name.getText().toString(), "ZMW", "ZM_MTN", amount.getText().toString(), 0);
                        mpac.setToastMessage("If you have not yet received an alert, please dial *126# and enter your PIN to confirm the payment");
                    } else {
                        Toast.makeText(DonationActivity.this, "All fields are required !", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    // Checked I/O and JSON failures from payMoMo are rethrown unchecked, so they
                    // leave the click handler instead of being shown as a toast.
                    throw new RuntimeException(e);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Wires the pay button for +237 on the momo form. A click checks, in turn, that every field is
     * filled, that 237 plus the typed number fits phoneInputFilter, and that the network is up.
     * The first failed check shows its own toast. Only when all pass is a MomoPaymentApiClass
     * built and payMoMo started with XAF and CM_MTNMOMO.
     */
    private void payCMMOMONowLogic(EditText name, EditText amount, Button payMoMoNow, Spinner country_codes, EditText phoneNum, ProgressBar progress, AlertDialog.Builder builder) {
        payMoMoNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prefix is added only for matching, because the pattern needs 237 at the
                // start while the user types the local part. The helper itself still receives the
                // number without the prefix.
                String phoneNumInput = "237" + phoneNum.getText().toString();
                try {
                    if (!name.getText().toString().isEmpty() && !phoneNum.getText().toString().isEmpty() && !amount.getText().toString().isEmpty()) {
                        Matcher matcher = phoneInputFilter.matcher(phoneNumInput);
                        if (matcher.matches()) {
                            // The network is checked again at click time because the check made
                            // during sheet setup may be out of date by now.
                            if (NetworkState.isNetworkAvailable(DonationActivity.this)) {
                                MomoPaymentApiClass mpac = new MomoPaymentApiClass(DonationActivity.this, country_codes,
                                        phoneNum.getText().toString(), progress, payMoMoNow, builder, 0);
                                mpac.payMoMo("act_donate", name.getText().toString(), "XAF", "CM_MTNMOMO", amount.getText().toString(), 0);
                                mpac.setToastMessage("If you have not yet received an alert, please dial *126# and enter your PIN to confirm the payment");
                            } else {
                                Toast.makeText(DonationActivity.this, "Check your Internet Connection !", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DonationActivity.this, "Enter a valid number ex: 6XXXXXXXX", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DonationActivity.this, "All fields are required !", Toast.LENGTH_SHORT).show();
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
     * Wires the pay button for the OM form with the same field and pattern checks as the +237 momo
     * handler, then starts payOM with XAF and CM_ORANGE. Unlike that handler, a failed network
     * check at click time shows no toast, so the tap appears to do nothing.
     */
    private void payOMNowLogic(EditText name, Button payOMNow, Spinner country_codes,
                               EditText phoneNum, ProgressBar progress, AlertDialog.Builder builder,
                               EditText amount) {
        payOMNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumInput = "237" + phoneNum.getText().toString();
                try {
                    if (!name.getText().toString().isEmpty() && !phoneNum.getText().toString().isEmpty() && !amount.getText().toString().isEmpty()) {
                        Matcher matcher = phoneInputFilter.matcher(phoneNumInput);
                        if (matcher.matches()) {
                            if (NetworkState.isNetworkAvailable(DonationActivity.this)) {
                                OMPaymentApiClass ompac = new OMPaymentApiClass(DonationActivity.this, country_codes,
                                        phoneNum.getText().toString(), progress, payOMNow, builder, 0);
                                // payOM takes the amount before the currency, which is the reverse
                                // of the argument order payMoMo uses.
                                ompac.payOM("act_donate", name.getText().toString(), amount.getText().toString(), "XAF", "CM_ORANGE", 0);
                                ompac.setToastMessage("If you have not yet received an alert, please dial #150*50# and enter your PIN to confirm the payment");
                            }
                        } else {
                            Toast.makeText(DonationActivity.this, "Enter a valid number ex: 6XXXXXXXX", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DonationActivity.this, "All fields are required !", Toast.LENGTH_SHORT).show();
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
     * Builds and shows the success dialog. In this class it is reached only through the receiver
     * below, so it appears only when the ACTION_SHOW_DIALOG broadcast arrives.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Thank you for your generous donation! Your support is truly appreciated and brings us closer to our goal. Together, we can make a difference.")
                .setTitle("Donation Successful")
                .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_checked))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Initialised as a field, so it exists before onCreate registers it and is the same instance
     * that onDestroy unregisters.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Show the donation confirmation dialog
            showAlertDialog();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow finishes this activity instead of navigating to a declared parent.
        if (itemId == android.R.id.home) {
            // Go back to the previous activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismiss the bottom sheet if it is still showing
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under bottomSheetVisible before super, so it goes into the same bundle that
        // onRestoreInstanceState reads.
        outState.putBoolean("bottomSheetVisible", isBottomSheetVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key defaults to false, so no sheet is reopened. When the flag is true, the OM
        // payment sheet is rebuilt whichever sheet was open before.
        isBottomSheetVisible = savedInstanceState.getBoolean("bottomSheetVisible", false);
        if (isBottomSheetVisible) {
            createAndShowBottomSheetOM();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

}
