// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseUser: an account of the
// FirebaseAuth stand-in (uid, email, password). Changes complete their Task on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    String email;
    String password;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Succeeds when the credential is this account's email and password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        // Only email credentials are handled here: any other AuthCredential fails this cast with a
        // ClassCastException, while Firebase also reauthenticates with credentials of other
        // providers.
        EmailAuthCredential emailCredential = (EmailAuthCredential) credential;
        return auth.answer(() -> {
            if (!FirebaseAuth.key(emailCredential.email).equals(FirebaseAuth.key(email))) {
                throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                        "The supplied credentials do not correspond to the previously signed in user.");
            }
            if (!password.equals(emailCredential.password)) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            }
            return null;
        });
    }

    /**
     * Neither this nor updatePassword ever fails because the sign-in is old, while Firebase throws
     * FirebaseAuthRecentLoginRequiredException when the last sign-in is not recent enough.
     */
    public Task<Void> updateEmail(String newEmail) {
        FirebaseAuth.checkNotEmpty(newEmail);
        return auth.answer(() -> {
            FirebaseAuth.checkEmail(newEmail);
            FirebaseUser holder = auth.accounts.get(FirebaseAuth.key(newEmail));
            if (holder != null && holder != this) {
                throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            auth.accounts.remove(FirebaseAuth.key(email));
            email = newEmail;
            auth.accounts.put(FirebaseAuth.key(newEmail), this);
            return null;
        });
    }

    public Task<Void> updatePassword(String newPassword) {
        FirebaseAuth.checkNotEmpty(newPassword);
        return auth.answer(() -> {
            FirebaseAuth.checkPassword(newPassword);
            password = newPassword;
            return null;
        });
    }
}
