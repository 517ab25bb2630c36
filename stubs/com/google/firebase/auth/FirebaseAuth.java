// Stand-in for the Firebase SDK class com.google.firebase.auth.FirebaseAuth (Firebase is not served by
// Maven Central): a plain sign-in service kept in memory, one per app process. Accounts exist only
// once created through it (email, password, a generated uid); sign-in succeeds only for a matching
// pair; a password-reset request succeeds only for a known email. Results are Tasks of the served
// play-services-tasks, completed on the main thread; failures carry FirebaseAuthException subclasses
// with the service's error codes. No network, no e-mail is sent.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    /**
     * This stub keeps only one instance, for the latest app, whereas the SDK keeps one per
     * FirebaseApp side by side.
     */
    private static FirebaseAuth instance;

    private final FirebaseApp app;
    /** Accounts by lower-cased email. */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (this) {
            return currentUser;
        }
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        return answer(() -> {
            checkEmail(email);
            if (accounts.containsKey(key(email))) {
                throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account.");
            }
            checkPassword(password);
            FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28), email, password);
            accounts.put(key(email), user);
            currentUser = user;
            return new Result(user);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        return answer(() -> {
            FirebaseUser user = known(email);
            if (!user.password.equals(password)) {
                throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password.");
            }
            currentUser = user;
            return new Result(user);
        });
    }

    /**
     * This only clears the user; the SDK also notifies auth-state listeners, which this stub does
     * not have.
     */
    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
    }

    /** Succeeds for the email of an account; nothing is mailed. */
    public Task<Void> sendPasswordResetEmail(String email) {
        checkNotEmpty(email);
        return answer(() -> {
            known(email);
            return null;
        });
    }

    /** ["password"] for the email of an account; an empty list for any other email, as the real service answers. */
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        checkNotEmpty(email);
        return answer(() -> {
            checkEmail(email);
            FirebaseUser user = accounts.get(key(email));
            return new MethodsResult(user == null ? Collections.<String>emptyList()
                    : Collections.singletonList(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD));
        });
    }

    FirebaseUser known(String email) throws FirebaseAuthException {
        checkEmail(email);
        FirebaseUser user = accounts.get(key(email));
        if (user == null) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        return user;
    }

    static void checkEmail(String email) throws FirebaseAuthException {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email address is badly formatted.");
        }
    }

    static void checkPassword(String password) throws FirebaseAuthException {
        if (password.length() < 6) {
            throw new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]",
                    "Password should be at least 6 characters");
        }
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /** As the real SDK's argument check: an empty or null string is refused at once. */
    static void checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    /** Runs the service's work on the main thread and completes the Task with its answer. */
    <T> Task<T> answer(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        // The work waits for the main looper, so a Task stays incomplete and getCurrentUser
        // unchanged until a test idles the looper; the SDK's Tasks complete when its servers
        // answer.
        new Handler(Looper.getMainLooper()).post(() -> {
            T result;
            try {
                synchronized (this) {
                    result = work.call();
                }
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }

    private static final class Result implements AuthResult {
        private final FirebaseUser user;

        Result(FirebaseUser user) {
            this.user = user;
        }

        @Override
        public FirebaseUser getUser() {
            return user;
        }
    }

    private static final class MethodsResult implements SignInMethodQueryResult {
        private final java.util.List<String> methods;

        MethodsResult(java.util.List<String> methods) {
            this.methods = methods;
        }

        @Override
        public java.util.List<String> getSignInMethods() {
            return methods;
        }
    }
}
