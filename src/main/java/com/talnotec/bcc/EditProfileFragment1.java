package com.talnotec.bcc;

import a1.a_2;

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

import c5.t0_2;

import com.google.android.gms.common.internal.p;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t4.i0_2;

import x4.b_2;
import x4.c_2;
import x4.g_2;
import x4.r_2;

public class EditProfileFragment1 extends Fragment {
    private TextInputLayout emailLayout;
    private TextInputLayout fullNameLayout;
    private TextInputEditText fullname;
    private RelativeLayout relativeLayout;
    private TextInputEditText email;
    private Button saveProfile;

    private boolean isValidEmail(String email) {
        // this is the regex pattern i use
        String emailPattern = "^[A-Za-z0-9+_.-]+@([A-Za-z0-9.-]+\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            return true;
        } else {
            Snackbar snackbar = Snackbar.h(null, relativeLayout, "Enter a valid email address ex: example@gmail.com !");
            snackbar.i(getResources().getColor(R.color.white));
            snackbar.j(getResources().getColor(R.color.nightBlue));
            snackbar.k();//show the snack bar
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
        String userName = sharedPreferences.getString("fullName", "----------");
        String userEmail = sharedPreferences.getString("email", "----------");

        // displaying data in fullName and email placeholders
        fullname.setText(userName);
        email.setText(userEmail);

        g_2 reference = x4.i_2.a()
                .b("users")
                .e(FirebaseAuth
                        .getInstance()
                        .f.r());

        // the data snapshot from the firebase to display the data
        t4.m_2 user = FirebaseAuth.getInstance().f;
        r_2 data = new r_2() {
            // if the dataSnapShot i get into is changing
            @Override
            public void onDataChange(@NonNull b_2 dataSnapshot) {
                String fullNameUserTxt = dataSnapshot.a("fullName").d(String.class);
                // display the old data into the text field on entry
                fullname.setText(fullNameUserTxt);
                email.setText(FirebaseAuth.getInstance().f.f().toString());

                saveProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!user.f().toString().toLowerCase().equals(email.getText().toString().toLowerCase())) { // if user email and input email are not the same
                            if (isValidEmail(email.getText().toString())) { // and email is valid
                                //Update the Email of the signed-in user
                                String newEmail = email.getText().toString();
                                p.d(newEmail);
                                FirebaseAuth userAuth = FirebaseAuth.getInstance(user.u());
                                p.d(newEmail);
                                i0_2 callback = new i0_2(userAuth);
                                userAuth.e.zzM(userAuth.a, user, newEmail, callback)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    reference
                                                            .e("email")
                                                            .g(email.getText().toString())
                                                            .addOnCompleteListener(view.getContext().getMainExecutor(),
                                                                    new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<Void> task) {
                                                                            if (task.isSuccessful()) {
                                                                                Snackbar snackbar = Snackbar.h(view.getContext(), relativeLayout, "Email Updated Successfully !");
                                                                                snackbar.i(getResources().getColor(R.color.nightBlue));
                                                                                snackbar.j(getResources().getColor(R.color.white));
                                                                                snackbar.k();//show the snack bar
                                                                            } else {
                                                                                Toast.makeText(view.getContext(), "Error Updating Email DB !", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    });
                                                } else {
                                                    Toast.makeText(view.getContext(), "Email Cannot be Updated (unAuthorized) !", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        }

                        // Updating name on Entry
                        if (!fullname.getText().toString().equals(fullNameUserTxt)) {
                            reference.e("fullName").g(fullname.getText().toString())

                                    .addOnCompleteListener(view.getContext().getMainExecutor(),
                                            new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        Snackbar snackbar = Snackbar.h(view.getContext(), relativeLayout, "Name Updated Successfully !");
                                                        snackbar.i(getResources().getColor(R.color.nightBlue));
                                                        snackbar.j(getResources().getColor(R.color.white));
                                                        snackbar.k();//show the snack bar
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
            public void onCancelled(@NonNull c_2 databaseError) {

            }
        };

        // registering the value listener on the user's reference
        c5.j_2 path = reference.b;
        h5.j_2 params = reference.c;

        h5.k_2 querySpec = new h5.k_2(path, params);

        t0_2 registration = new t0_2(reference.a, data, querySpec);

        reference.a(registration);


        return view;
    }

    @Override
    public a_2 getDefaultViewModelCreationExtras() {
        return a_2.a_3.b;
    }
}
