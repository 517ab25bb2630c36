/*
 * Lets a user request a password reset email. A tap checks the typed address with Firebase
 * fetchSignInMethodsForEmail. Only when sign-in methods exist does it call sendEmailResetLink,
 * after two chained 2 s delays, and that method reports the outcome in a Snackbar. onCreate also
 * starts an AsyncTask network check; when the device is offline, its onPostExecute replaces the
 * send button's click listener with one that only shows a toast. The button's text and icon act as
 * a progress indicator and are restored to "Send" on every path.
 */
package com.talnotec.bcc;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.SignInMethodQueryResult;

public class VerifyEmailUser extends AppCompatActivity {

    private Button btnSendMail;
    private TextInputEditText etEmail;
    private TextInputLayout emailLayout;
    private RelativeLayout relativeLayout;

    /**
     * Expects an address the click handler has already found registered. Success and failure
     * differ only in the Snackbar text, and the caller resets the button and field without waiting
     * for this result.
     */
    private void sendEmailResetLink(String email) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        // send password reset email




        Task<Void> resetTask = firebaseAuth.sendPasswordResetEmail(email);
        resetTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {

                    // Email sent successfully
                    Snackbar snackbar = Snackbar.make(relativeLayout, "Email send successfully to your email address !", Snackbar.LENGTH_LONG);
                    snackbar.setBackgroundTint(getResources().getColor(R.color.nightBlue));
                    snackbar.setTextColor(getResources().getColor(R.color.white));
                    snackbar.show();
                } else {

                    // Email failed to send
                    Snackbar snackbar = Snackbar.make(relativeLayout, "Fail to send email, ensure your email address has an account !", Snackbar.LENGTH_LONG);
                    snackbar.setBackgroundTint(getResources().getColor(R.color.nightBlue));
                    snackbar.setTextColor(getResources().getColor(R.color.white));
                    snackbar.show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email_user);

        // initiating firebase context
        FirebaseApp.initializeApp(this);

        // Assumes the theme supplies an action bar; the up arrow enabled here is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setTitle("Check Email");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        // action bar color
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.nightBlue));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        etEmail = findViewById(R.id.etEmail);
        btnSendMail = findViewById(R.id.btnSendMail);
        relativeLayout = findViewById(R.id.relativeLayout);
        emailLayout = findViewById(R.id.emailLayout);

        // Check network connection in a background thread
        class NetworkCheckTask extends AsyncTask<Context, Void, Boolean> {
            @Override
            public Boolean doInBackground(Context... contexts) {
                Context context = contexts[0];
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // Offline is reported both when there is no connectivity service and when
                    // there is no active, connected network.
                    return (networkInfo != null) && networkInfo.isConnected();
                } else {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean result) {
                // onPostExecute runs after onCreate has set the normal listener below, so an
                // offline result replaces it. Nothing in this class sets the sending listener
                // again, even after the device reconnects.
                if (!result) {
                    // No active internet connection
                    btnSendMail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No active internet connection, show a Toast message
                            Toast.makeText(VerifyEmailUser.this, "Connect to the internet!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

        // Start the network check task and pass the ApplicationContext as a parameter
        new NetworkCheckTask().execute(getApplicationContext());

        btnSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text changes first to show progress; every branch below sets it back
                // to "Send" with the ic_send icon on the right.
                btnSendMail.setText("Checking email...");
                btnSendMail.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                // Input made only of spaces counts as empty, because it is trimmed before the
                // check.
                if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
                    emailLayout.setError("email field required !");
                    btnSendMail.setText("Send");
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_send);
                    btnSendMail.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                } else {
                    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

                    String email = etEmail.getText().toString().trim();




                    // look up the sign-in methods registered for this email
                    firebaseAuth.fetchSignInMethodsForEmail(email)
                            .addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {
                                @Override
                                public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {
                                    if (task.isSuccessful()) {
                                        // Registered means a non-null, non-empty list of sign-in
                                        // methods; an empty list keeps the user on the form with
                                        // an error instead.
                                        boolean isEmailRegistered = task.getResult().getSignInMethods() != null && !task.getResult().getSignInMethods().isEmpty();

                                        if (isEmailRegistered) {

                                            // Email address is associated with an existing account
                                            emailLayout.setError(null); // Clear the error message if any
                                            // Two chained 2000 ms delays: at 2 s the button reads
                                            // "Sending email...", and at 4 s the reset request
                                            // goes out and the form resets straight away.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    emailLayout.setError(null); // Clear the error message if any
                                                    btnSendMail.setText("Sending email...");
                                                    btnSendMail.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                                    new Handler().postDelayed(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            sendEmailResetLink(email);
                                                            btnSendMail.setText("Send");
                                                            Drawable drawable = getResources().getDrawable(R.drawable.ic_send);
                                                            btnSendMail.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                                            // Clearing the field means a second tap without
                                                            // retyping hits the empty-field branch.
                                                            etEmail.setText("");
                                                        }
                                                    }, 2000);

                                                }
                                            }, 2000);
                                        } else {
                                            // Email address is not associated with any account
                                            btnSendMail.setText("Send");
                                            Drawable drawable = getResources().getDrawable(R.drawable.ic_send);
                                            btnSendMail.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                            emailLayout.setError("email address not associated with any account !");
                                        }
                                    } else {
                                        // Handle other errors and exceptions
                                        Exception exception = task.getException();
                                        // Rethrowing the task's exception lets the catch clauses
                                        // choose a message by type.
                                        // FirebaseAuthInvalidUserException gets the no-account
                                        // message, and anything else gets a generic error. A null
                                        // exception would throw NullPointerException, which also
                                        // lands in the generic branch.
                                        try {
                                            throw exception;
                                        } catch (FirebaseAuthInvalidUserException e) {
                                            Log.e("FirebaseError", e.getMessage());
                                            emailLayout.setError("email address not associated with any account !");
                                            btnSendMail.setText("Send");
                                            Drawable drawable = getResources().getDrawable(R.drawable.ic_send);
                                            btnSendMail.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                                            Snackbar snackbar = Snackbar.make(relativeLayout, "Email address not associated with any account !", Snackbar.LENGTH_LONG);
                                            // This Snackbar uses a white background with
                                            // night-blue text, the reverse of the colours used for
                                            // the reset-result Snackbars.
                                            snackbar.setBackgroundTint(getResources().getColor(R.color.white));
                                            snackbar.setTextColor(getResources().getColor(R.color.nightBlue));
                                            snackbar.show();
                                        } catch (Exception e) {
                                            // Handle other exceptions here
                                            e.printStackTrace();
                                            emailLayout.setError("an error occurred !");

                                            btnSendMail.setText("Send");
                                            Drawable drawable = getResources().getDrawable(R.drawable.ic_send);
                                            btnSendMail.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                        }


                                    }
                                }
                            });
                }
            }
        });

    }

    /**
     * The up arrow enabled in onCreate lands here and closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the back button click here
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
