// Stand-in for the Firebase SDK interface com.google.firebase.auth.AuthResult: the signed-in user.
package com.google.firebase.auth;

/**
 * Only getUser is offered here; the SDK's AuthResult also gives getAdditionalUserInfo and
 * getCredential.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
