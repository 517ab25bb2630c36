// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseAuthInvalidCredentialsException: a badly formatted email or a wrong password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(code, message);
    }
}
