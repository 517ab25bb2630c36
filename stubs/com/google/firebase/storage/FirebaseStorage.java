// Stand-in for the Firebase SDK class com.google.firebase.storage.FirebaseStorage (Firebase is not
// served by Maven Central). The stored objects are the files of a folder: the System property
// "firebase.storage.dir" names it, by default "stubs/storage" relative to the working directory;
// the object at "a/b.pdf" is the file <folder>/a/b.pdf. Nothing is fetched over a network.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    public static final String DIRECTORY_PROPERTY = "firebase.storage.dir";

    private static FirebaseStorage instance;

    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseStorage getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseStorage getInstance(FirebaseApp app) {
        // Only one instance is kept, so asking for another app replaces it, where the SDK keeps
        // one instance for each app and bucket.
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File folder() {
        return new File(System.getProperty(DIRECTORY_PROPERTY, "stubs/storage"));
    }
}
