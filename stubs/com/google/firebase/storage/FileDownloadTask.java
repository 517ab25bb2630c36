// Stand-in for the Firebase SDK class com.google.firebase.storage.FileDownloadTask: copies a file of
// the FirebaseStorage stand-in's folder to the destination file on the main thread, then succeeds,
// or fails with a StorageException (ERROR_OBJECT_NOT_FOUND when the folder has no such file).
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    public class TaskSnapshot extends StorageTask<FileDownloadTask.TaskSnapshot>.SnapshotBase {
        private final long bytes;

        TaskSnapshot(Exception error, long bytes) {
            super(error);
            this.bytes = bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }

    FileDownloadTask(File object, File destination) {
        // The copy runs on the main thread itself, once this constructor has returned, where the
        // SDK downloads on its own worker threads; the snapshot offers only getTotalByteCount, not
        // getBytesTransferred.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!object.isFile()) {
                source.setException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, 404,
                        "Object does not exist at location.", null));
                return;
            }
            try {
                File parent = destination.getAbsoluteFile().getParentFile();
                if (parent != null) parent.mkdirs();
                Files.copy(object.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                source.setException(new StorageException(StorageException.ERROR_UNKNOWN, 0,
                        "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
                return;
            }
            source.setResult(new TaskSnapshot(null, destination.length()));
        });
    }

}
