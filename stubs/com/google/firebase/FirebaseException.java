// Stand-in for the Firebase SDK class com.google.firebase.FirebaseException: the base of the
// exceptions the auth and storage stand-ins fail their Tasks with.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
