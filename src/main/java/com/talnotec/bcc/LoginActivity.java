package com.talnotec.bcc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LoginActivity extends AppCompatActivity {

    private TextInputEditText etEmail, etPassword;
    private TextInputLayout emailLayout, passwordLayout;
    private Button btnLogin;
    private RelativeLayout relativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().setTitle("Login");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.nightBlue)));

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        emailLayout = findViewById(R.id.emailLayout);
        passwordLayout = findViewById(R.id.passwordLayout);
        btnLogin = findViewById(R.id.btnLogin);
        relativeLayout = findViewById(R.id.relativeLayout);
        TextView tvRegister = findViewById(R.id.tvRegister);
        TextView tvForgotPassword = findViewById(R.id.tvForgotPassword);

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, VerifyEmailUser.class));
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString().trim();
                String password = etPassword.getText().toString().trim();

                emailLayout.setError(TextUtils.isEmpty(email) ? "email field required !" : null);
                passwordLayout.setError(TextUtils.isEmpty(password) ? "password field required !" : null);
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    return;
                }
                if (!NetworkState.isNetworkAvailable(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, "Connect to the internet!", Toast.LENGTH_SHORT).show();
                    return;
                }

                btnLogin.setText("Signing in...");
                FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    recordSignedInUser(LoginActivity.this, FirebaseAuth.getInstance().getCurrentUser().getUid());
                                } else {
                                    btnLogin.setText("Login");
                                    Snackbar snackbar = Snackbar.make(relativeLayout, "Login failed, check your email and password !", Snackbar.LENGTH_LONG);
                                    snackbar.setBackgroundTint(getResources().getColor(R.color.white));
                                    snackbar.setTextColor(getResources().getColor(R.color.nightBlue));
                                    snackbar.show();
                                }
                            }
                        });
            }
        });
    }

    // Records this device on users/<uid>/androidID, keeps the user's name, email and online status
    // in "userInfo" for the other screens, then returns to the home screen.
    @SuppressLint("HardwareIds")
    static void recordSignedInUser(AppCompatActivity activity, String uid) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference("users").child(uid);
        userRef.child("androidID").setValue(androidId);
        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
                editor.putInt("online_status", 1);
                editor.putString("fullName", snapshot.child("fullName").getValue(String.class));
                editor.putString("email", snapshot.child("email").getValue(String.class));
                editor.putString("db_androidID", androidId);
                editor.apply();

                Toast.makeText(activity, "Login Successfully !", Toast.LENGTH_SHORT).show();
                activity.startActivity(new Intent(activity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                activity.finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(activity, "Error fetching user data, check Network !", Toast.LENGTH_SHORT).show();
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
