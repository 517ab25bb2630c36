// Stand-in for the Firebase SDK class com.google.firebase.storage.StorageReference: the path of an
// object in the FirebaseStorage stand-in's folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    /** Copies the object into destinationFile; listeners are called on the main thread. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(new File(storage.folder(), path), destinationFile);
    }

    public FileDownloadTask getFile(Uri destinationUri) {
        return getFile(new File(destinationUri.getPath()));
    }

    @Override
    public String toString() {
        return "gs://" + getPath();
    }
}
