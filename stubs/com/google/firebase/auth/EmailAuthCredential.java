// Stand-in for the Firebase SDK class com.google.firebase.auth.EmailAuthCredential: an email and
// password, as EmailAuthProvider.getCredential makes it.
package com.google.firebase.auth;

public class EmailAuthCredential extends AuthCredential {
    final String email;
    final String password;

    EmailAuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public String getProvider() {
        return EmailAuthProvider.PROVIDER_ID;
    }

    @Override
    public String getSignInMethod() {
        // This stub always answers password, while the SDK answers emailLink for email-link
        // credentials.
        return EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD;
    }
}
