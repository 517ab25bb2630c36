/*
 * Lets the signed-in user view and change their full name and email. onCreateView fills the two
 * fields from the "userInfo" shared preferences as placeholders. It then registers a
 * ValueEventListener on users/<uid>, which overwrites the fields with the stored name and the auth
 * account's email and installs the save button handler. A background connectivity check may
 * replace that handler with an "offline" toast; whichever of the two sets the handler last decides
 * what a click does. Saving updates the email (auth account first, then the database) and the name
 * independently. onDestroyView removes the same listener instance that onCreateView registered.
 */
package com.talnotec.bcc;

import androidx.lifecycle.viewmodel.CreationExtras;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.firebase.auth.FirebaseUser;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class EditProfileFragment1 extends Fragment {
    private TextInputLayout emailLayout;
    private TextInputLayout fullNameLayout;
    private TextInputEditText fullname;
    private RelativeLayout relativeLayout;
    private TextInputEditText email;
    private Button saveProfile;
    /**
     * Points at users/<uid>. It is set in onCreateView and used by the save handlers and by
     * onDestroyView.
     */
    private DatabaseReference reference;
    /**
     * Kept in a field so onDestroyView can remove exactly the instance that was registered.
     */
    private ValueEventListener userListener;

    /**
     * Returns whether the text matches the email pattern. On failure it also shows a snackbar
     * itself, so callers only branch on the result. It needs relativeLayout already bound as the
     * snackbar anchor.
     */
    private boolean isValidEmail(String email) {
        // this is the regex pattern i use
        String emailPattern = "^[A-Za-z0-9+_.-]+@([A-Za-z0-9.-]+\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            return true;
        } else {
            Snackbar snackbar = Snackbar.make(relativeLayout, "Enter a valid email address ex: example@gmail.com !", Snackbar.LENGTH_LONG);
            snackbar.setBackgroundTint(getResources().getColor(R.color.white));
            snackbar.setTextColor(getResources().getColor(R.color.nightBlue));
            snackbar.show();//show the snack bar
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile1, container, false);
        fullname = view.findViewById(R.id.fullName);
        email = view.findViewById(R.id.email);
        saveProfile = view.findViewById(R.id.btnSaveProfile);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        emailLayout = view.findViewById(R.id.emailLayout);
        fullNameLayout = view.findViewById(R.id.fullNameLayout);

        // doInBackground runs on a worker thread, and onPostExecute runs back on the main thread,
        // where touching saveProfile is allowed.
        class NetworkCheckTask extends AsyncTask<Context, Void, Boolean> {

            @Override
            public Boolean doInBackground(Context... context) {
                // context[0] is the fragment context passed to execute.
                ConnectivityManager connectivityManager = (ConnectivityManager) context[0].getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // A null NetworkInfo means there is no active network, so the result is false.
                    return networkInfo != null && networkInfo.isConnected();
                }
                return false;
            }

            @Override
            public void onPostExecute(Boolean result) {
                // When a network is found nothing happens here, so the button keeps whatever
                // handler the data listener installed.
                if (!result) {
                    // Perform actions when the network is not available
                    saveProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(view.getContext(), "Connect to the internet !", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }

// Create an instance of the task and execute it with the fragment's context
        NetworkCheckTask networkCheckTask = new NetworkCheckTask();
        networkCheckTask.execute(getContext());


        // I call the userInfo sharedPreferences and get the fullName and email information
        // to display it as a placeholder
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // "----------" is shown when the preferences have no saved value for the key.
        String userName = sharedPreferences.getString("fullName", "----------");
        String userEmail = sharedPreferences.getString("email", "----------");

        // displaying data in fullName and email placeholders
        fullname.setText(userName);
        email.setText(userEmail);

        // Calls getUid directly on getCurrentUser(), so a signed-in user must exist when this view
        // is created.
        reference = FirebaseDatabase.getInstance()
                .getReference("users")
                .child(FirebaseAuth
                        .getInstance()
                        .getCurrentUser().getUid());

        // the data snapshot from the firebase to display the data
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Fires once with the current data and again on every change under users/<uid>. Each time
        // it resets both fields and reinstalls the save handler, so fullNameUserTxt in that
        // handler is always the latest stored name.
        userListener = new ValueEventListener() {
            // if the dataSnapShot i get into is changing
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String fullNameUserTxt = dataSnapshot.child("fullName").getValue(String.class);
                // display the old data into the text field on entry
                fullname.setText(fullNameUserTxt);
                // The email shown comes from the auth account, not from the database "email"
                // child.
                email.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());

                // setOnClickListener replaces the previous handler, so only the handler from the
                // newest snapshot runs.
                saveProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!user.getEmail().toLowerCase().equals(email.getText().toString().toLowerCase())) { // if user email and input email are not the same
                            // Validation only happens when the email differs; an invalid value
                            // shows the snackbar from isValidEmail and skips the update.
                            if (isValidEmail(email.getText().toString())) { // and email is valid
                                //Update the Email of the signed-in user
                                String newEmail = email.getText().toString();
                                // The auth email changes first, and the database child is written
                                // only after that succeeds. As a result, the database never
                                // records an email the account refused.
                                user.updateEmail(newEmail)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    reference
                                                            .child("email")
                                                            .setValue(newEmail)
                                                            .addOnCompleteListener(view.getContext().getMainExecutor(),
                                                                    new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<Void> task) {
                                                                            // getResources needs an attached fragment, so
                                                                            // results that arrive after the fragment has left
                                                                            // are dropped.
                                                                            if (!isAdded()) return;
                                                                            if (task.isSuccessful()) {
                                                                                Snackbar snackbar = Snackbar.make(view.getContext(), relativeLayout, "Email Updated Successfully !", Snackbar.LENGTH_LONG);
                                                                                snackbar.setBackgroundTint(getResources().getColor(R.color.nightBlue));
                                                                                snackbar.setTextColor(getResources().getColor(R.color.white));
                                                                                snackbar.show();//show the snack bar
                                                                            } else {
                                                                                Toast.makeText(view.getContext(), "Error Updating Email DB !", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    });
                                                } else {
                                                    // Any failure of updateEmail ends up here, whatever
                                                    // its cause.
                                                    Toast.makeText(view.getContext(), "Email Cannot be Updated (unAuthorized) !", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        }

                        // Updating name on Entry
                        if (!fullname.getText().toString().equals(fullNameUserTxt)) {
                            // Runs independently of the email branch, so one click can write both
                            // the email and the name. The name comparison is case-sensitive, and
                            // the text is stored untrimmed.
                            reference.child("fullName").setValue(fullname.getText().toString())

                                    .addOnCompleteListener(view.getContext().getMainExecutor(),
                                            new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // Same attachment guard as the email callback, for
                                                    // the same reason.
                                                    if (!isAdded()) return;
                                                    if (task.isSuccessful()) {
                                                        Snackbar snackbar = Snackbar.make(view.getContext(), relativeLayout, "Name Updated Successfully !", Snackbar.LENGTH_LONG);
                                                        snackbar.setBackgroundTint(getResources().getColor(R.color.nightBlue));
                                                        snackbar.setTextColor(getResources().getColor(R.color.white));
                                                        snackbar.show();//show the snack bar
                                                    } else {
                                                        Toast.makeText(view.getContext(), "Error Updating Name !", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                        }

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancellation the fields keep their placeholder values, and the button keeps
                // whatever handler it had.
                Toast.makeText(getContext(), "Error fetching", Toast.LENGTH_SHORT).show();
            }
        };

        // registering the value listener on the user's reference


        reference.addValueEventListener(userListener);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further snapshots from writing into views that are being destroyed.
        reference.removeEventListener(userListener);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Supplies an empty CreationExtras, so default ViewModel factories for this fragment
        // receive none of the entries the fragment would otherwise provide.
        return CreationExtras.Empty.INSTANCE;
    }
}
