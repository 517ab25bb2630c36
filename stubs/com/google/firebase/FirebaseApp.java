// Stand-in for the Firebase SDK class com.google.firebase.FirebaseApp (Firebase is not served by
// Maven Central). One default app per running app process (its Application); the database, auth
// and storage stand-ins keep their state with it, so a new process starts with empty state.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** The default app of this process, made as Firebase's start-up provider makes it. */
    public static FirebaseApp getInstance() {
        // Here the app is made on first call; the SDK's getInstance throws IllegalStateException
        // when no default app was initialized.
        synchronized (FirebaseApp.class) {
            Context process = ActivityThread.currentApplication();
            if (defaultApp == null || defaultApp.applicationContext != process) {
                defaultApp = new FirebaseApp(process);
            }
            return defaultApp;
        }
    }

    public static FirebaseApp initializeApp(Context context) {
        return getInstance();
    }
}
