// Stand-in for the Firebase SDK interface com.google.firebase.auth.SignInMethodQueryResult.
package com.google.firebase.auth;

import java.util.List;

public interface SignInMethodQueryResult {
    /** The sign-in methods of the email's account; null when no account has that email. */
    List<String> getSignInMethods();
}
