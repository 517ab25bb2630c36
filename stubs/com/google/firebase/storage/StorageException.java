// Stand-in for the Firebase SDK class com.google.firebase.storage.StorageException: why a
// FirebaseStorage stand-in task failed, with the SDK's error codes.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    /**
     * Only two of the SDK's error codes are defined here; the SDK defines many more.
     */
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;
    private final int httpResultCode;

    StorageException(int errorCode, int httpResultCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.httpResultCode = httpResultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }

}
