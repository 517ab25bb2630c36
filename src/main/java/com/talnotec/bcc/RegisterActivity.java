package com.talnotec.bcc;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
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
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.database.FirebaseDatabase;

public class RegisterActivity extends AppCompatActivity {

    private TextInputEditText etFullName, etEmail, etPassword, etCountry;
    private TextInputLayout fullNameLayout, emailLayout, passwordLayout, countryLayout;
    private Button btnRegister;
    private RelativeLayout relativeLayout;

    // the same email rule as the profile editor
    private boolean isValidEmail(String email) {
        return email.matches("^[A-Za-z0-9+_.-]+@([A-Za-z0-9.-]+\\.[A-Za-z]{2,})$");
    }

    private boolean isValidForm(String fullName, String email, String password, String country) {
        fullNameLayout.setError(fullName.isEmpty() ? "full name required !" : null);
        countryLayout.setError(country.isEmpty() ? "country required !" : null);
        if (email.isEmpty()) {
            emailLayout.setError("email field required !");
        } else if (!isValidEmail(email)) {
            emailLayout.setError("Enter a valid email address ex: example@gmail.com !");
        } else {
            emailLayout.setError(null);
        }
        if (password.isEmpty()) {
            passwordLayout.setError("password field required !");
        } else if (password.length() < 8) {
            passwordLayout.setError("password must be at least 8 characters");
        } else {
            passwordLayout.setError(null);
        }
        return fullNameLayout.getError() == null && emailLayout.getError() == null
                && passwordLayout.getError() == null && countryLayout.getError() == null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        getSupportActionBar().setTitle("Register");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.nightBlue)));

        etFullName = findViewById(R.id.etFullName);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        etCountry = findViewById(R.id.etCountry);
        fullNameLayout = findViewById(R.id.fullNameLayout);
        emailLayout = findViewById(R.id.emailLayout);
        passwordLayout = findViewById(R.id.passwordLayout);
        countryLayout = findViewById(R.id.countryLayout);
        btnRegister = findViewById(R.id.btnRegister);
        relativeLayout = findViewById(R.id.relativeLayout);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fullName = etFullName.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                String country = etCountry.getText().toString().trim();

                if (!isValidForm(fullName, email, password, country)) {
                    return;
                }
                if (!NetworkState.isNetworkAvailable(RegisterActivity.this)) {
                    Toast.makeText(RegisterActivity.this, "Connect to the internet!", Toast.LENGTH_SHORT).show();
                    return;
                }

                btnRegister.setText("Registering...");
                FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    saveUser(FirebaseAuth.getInstance().getCurrentUser().getUid(), new UserModel(email, fullName, 0, androidId(), country));
                                } else {
                                    btnRegister.setText("Register");
                                    if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                        emailLayout.setError("email address already associated with an account !");
                                    } else {
                                        Snackbar snackbar = Snackbar.make(relativeLayout, "Registration failed, try again !", Snackbar.LENGTH_LONG);
                                        snackbar.setBackgroundTint(getResources().getColor(R.color.white));
                                        snackbar.setTextColor(getResources().getColor(R.color.nightBlue));
                                        snackbar.show();
                                    }
                                }
                            }
                        });
            }
        });
    }

    @SuppressLint("HardwareIds")
    private String androidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // stores the new user's record at users/<uid>, then signs in on this device as the login does
    private void saveUser(String uid, UserModel userModel) {
        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(userModel)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            LoginActivity.recordSignedInUser(RegisterActivity.this, uid);
                        } else {
                            btnRegister.setText("Register");
                            Toast.makeText(RegisterActivity.this, "Error saving your account, try again !", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the back button click here
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
