// Stand-in for the Firebase SDK class com.google.firebase.database.DatabaseException: thrown for a
// bad path or a value that cannot be converted.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
