// Stand-in for the Firebase SDK class com.google.firebase.auth.EmailAuthProvider.
package com.google.firebase.auth;

/**
 * This stub has no email-link credential method or constant, unlike the SDK.
 */
public class EmailAuthProvider {
    public static final String PROVIDER_ID = "password";
    public static final String EMAIL_PASSWORD_SIGN_IN_METHOD = "password";

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        FirebaseAuth.checkNotEmpty(email);
        FirebaseAuth.checkNotEmpty(password);
        return new EmailAuthCredential(email, password);
    }
}
