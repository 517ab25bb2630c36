// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseAuthUserCollisionException: the email belongs to another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String code, String message) {
        super(code, message);
    }
}
