/*
 * Provides a change-password form for the signed-in user. A click trims the three inputs and
 * checks two things in order: that every field is filled (isValidPasswords), then that the new
 * password is strong enough and matches the confirmation (isValidNewPassword). It then
 * reauthenticates with the account email and the typed current password, and only after that calls
 * updatePassword. Success clears the form and its errors; failures are shown as field errors or
 * snackbars. The connectivity task is started before the click handler is set, but its
 * onPostExecute always runs after onCreateView returns, so when offline its toast handler replaces
 * the form handler for the life of this view.
 */
package com.talnotec.bcc;

import androidx.lifecycle.viewmodel.CreationExtras;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;

public class EditProfileFragment2 extends Fragment {

    private TextInputEditText oldPw;
    private TextInputEditText newPw;
    private TextInputEditText newConfPw;
    private Button changePwBtn;
    private RelativeLayout relativeLayout;
    private TextInputLayout currentPwLayout;
    private TextInputLayout confirmNewPwLayout;
    private TextInputLayout newPwLayout;

    /**
     * Checks strength first, then the match, and leaves an error on at most one layout, clearing
     * the other. For example, "abc12345" fails (no symbol) and flags the new-password field.
     * "abc1234!" with a confirmation of "abc1234?" passes strength but flags the confirm field.
     */
    private boolean isValidNewPassword(String newPw, String confirmNewPw, TextInputLayout newPwLayout, TextInputLayout confNewPwLayout) {
        // Define a regular expression pattern for the password
        String passwordPattern = "^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[!@#$%^&+=]).+$";
        Pattern pattern = Pattern.compile(passwordPattern);
        Matcher matcher = pattern.matcher(newPw);

        // Length counts chars, so "ab1!" is rejected even though it satisfies the pattern.
        if (newPw.length() >= 8 && matcher.matches()) {
            if (newPw.equals(confirmNewPw)) {
                newPwLayout.setError(null);
            confNewPwLayout.setError(null);
                return true;
            } else {
                newPwLayout.setError(null);
                confNewPwLayout.setError("New Password do not match !");
                return false;
            }
        } else {
            confNewPwLayout.setError(null);
            newPwLayout.setError("new password must be at least 8 characters, with a letter, a digit and one of !@#$%^&+=");
            // It returns false
            return false;
        }
    }


    /**
     * Checks only that fields are present. When all three are empty every field is flagged.
     * Otherwise only the first empty one, in the order current, new, confirm, gets an error and
     * the others are cleared. For example, if the current password is filled but new and confirm
     * are empty, only the new field is flagged.
     */
    private boolean isValidPasswords(String oldPw, String newPw, String newConfPw, TextInputLayout currentPwLayout,TextInputLayout newPwLayout, TextInputLayout confirmNewPwLayout) {
        if (oldPw.isEmpty() && newPw.isEmpty() && newConfPw.isEmpty()) {
            currentPwLayout.setError("current password required !");
           newPwLayout.setError("new password required !");
           confirmNewPwLayout.setError("confirm new password required !");
            return false;
        } else if (oldPw.isEmpty()) {
            currentPwLayout.setError("current password required !");
            newPwLayout.setError(null);
            confirmNewPwLayout.setError(null);
            return false;
        } else if (newPw.isEmpty()) {
           currentPwLayout.setError(null);
            newPwLayout.setError("new password required !");
            confirmNewPwLayout.setError(null);
            return false;
        } else if (newConfPw.isEmpty()) {
           currentPwLayout.setError(null);
            newPwLayout.setError(null);
            confirmNewPwLayout.setError("confirm new password required !");
            return false;
        } else {
            currentPwLayout.setError(null);
            newPwLayout.setError(null);
            confirmNewPwLayout.setError(null);
            return true;
        }
    }


    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initializing my buttons and editText
        View view = inflater.inflate(R.layout.fragment_edit_profile2, container, false);
        oldPw = view.findViewById(R.id.etCurrPassword);
        newPw = view.findViewById(R.id.etNewPassword);
        newConfPw = view.findViewById(R.id.etNewConfPassword);
        changePwBtn = view.findViewById(R.id.btnChangePassword);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        currentPwLayout = view.findViewById(R.id.currentPwLayout);
        confirmNewPwLayout = view.findViewById(R.id.confirmNewPwLayout);
        newPwLayout = view.findViewById(R.id.newPwLayout);

        // Runs the connectivity check off the main thread. When offline, onPostExecute swaps the
        // button handler on the main thread.
        class NetworkCheckTask extends AsyncTask<Context, Void, Boolean> {

            @Override
            public Boolean doInBackground(Context... context) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context[0].getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    return networkInfo != null && networkInfo.isConnected();
                }
                return false;
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (!result){
                    // Perform actions when the network is not available
                    changePwBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(view.getContext(), "Connect to the internet!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

// Create an instance of the task and execute it with the fragment's context
        NetworkCheckTask networkCheckTask = new NetworkCheckTask();
        // getContext() is passed so doInBackground can reach the connectivity service.
        networkCheckTask.execute(getContext());

        // Without a network this handler is replaced by the one in onPostExecute, so it is reached
        // only when a network was found at creation time.
        changePwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are trimmed, so leading or trailing spaces never become part of
                // a password: "  abc1234!  " is checked and used as "abc1234!".
                String oldPassword = oldPw.getText().toString().trim();
                String newPassword = newPw.getText().toString().trim();
                String newConfPassword = newConfPw.getText().toString().trim();

                // Checking for valid input to the form
                if (isValidPasswords(oldPassword, newPassword, newConfPassword, currentPwLayout, newPwLayout, confirmNewPwLayout)) {
                    if (isValidNewPassword(newPassword, newConfPassword, newPwLayout, confirmNewPwLayout)) {


                        // getting the signedIn current user.
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        // Without a signed-in user, no reauthentication is attempted and the user
                        // is sent to login.
                        if (user != null) {

                            // authenticating the user with the email and password.
                            String userEmail = user.getEmail();
                            // Reauthenticating with the typed current password means a wrong
                            // password stops the change before updatePassword is ever called.
                            AuthCredential credential = EmailAuthProvider.getCredential(userEmail, oldPassword);
                            Task<Void> reauthTask = user.reauthenticate(credential);
                            reauthTask
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // if the authentication of the user is successful
                                            if (task.isSuccessful()) {
                                                // updating the password of the current user
                                                // and sending the newly supplied password
                                                user.updatePassword(newPassword)
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            // if password updating success
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                // Results that arrive after the fragment has
                                                                // detached are dropped, because getResources below
                                                                // needs an attached fragment.
                                                                if (!isAdded()) return;
                                                                if (task.isSuccessful()) {
                                                                    Snackbar snackbar = Snackbar.make(relativeLayout, "Password Updated Successfully !", Snackbar.LENGTH_LONG);
                                                                    snackbar.setBackgroundTint(getResources().getColor(R.color.nightBlue));
                                                                    snackbar.setTextColor(getResources().getColor(R.color.white));
                                                                    snackbar.show();//show the snack bar
                                                                    // Clearing the text and errors readies the form for
                                                                    // another change without leaving the old password in
                                                                    // the fields.
                                                                    oldPw.setText("");
                                                                    newPw.setText("");
                                                                    newConfPw.setText("");
                                                                    newPwLayout.setError(null);
                                                                    currentPwLayout.setError(null);
                                                                    confirmNewPwLayout.setError(null);
                                                                }
                                                                // if password updating not success
                                                                else {
                                                                    // This reports any updatePassword failure, whatever
                                                                    // its cause.
                                                                    Snackbar snackbar = Snackbar.make(relativeLayout, "Password Update Failed !", Snackbar.LENGTH_LONG);
                                                                    snackbar.setBackgroundTint(getResources().getColor(R.color.white));
                                                                    snackbar.setTextColor(getResources().getColor(R.color.nightBlue));
                                                                    snackbar.show();//show the snack bar

                                                                }
                                                            }
                                                        });
                                            }
                                            // if authentication not successful
                                            else {
                                              // Any failure of the reauthentication task, not only
                                              // a wrong password, is shown with this message on
                                              // the current-password field.
                                              currentPwLayout.setError("authentication failed, Enter your correct current password !");
                                            }
                                        }
                                    });
                        } else {
                            // this else condition is for when there is no signed-in user
                            Toast.makeText(getContext(), "Current User is not logged In or doesn't exist !", Toast.LENGTH_SHORT).show();
                            // Returning the user to the log in page
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK makes login the only activity in a new
                            // task, so Back cannot return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                    }

             }
                    });


        return view;
    }


}
