// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseAuthInvalidUserException: no account for the email.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String code, String message) {
        super(code, message);
    }
}
