// Stand-in for the Firebase SDK class com.google.firebase.database.DatabaseReference: a location in
// the in-memory tree of the FirebaseDatabase stand-in. Writes change the tree at once (local events
// fire on the main thread) and return Tasks of the served play-services-tasks completed on the main
// thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandomChars = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, 0, false);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, FirebaseDatabase.parsePath(path, pathString));
    }

    /** A child at a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return new DatabaseReference(database, append(path, nextPushId()));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonList(path),
                Collections.singletonList(CustomClassMapper.convertToPlainJavaTypes(value)));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Writes each value at its path (relative to this reference, may hold '/') in one change. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        // Nothing here rejects an update where one key's path lies inside another's, so such
        // entries overwrite each other in map iteration order, while Firebase throws a
        // DatabaseException for that update.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            paths.add(FirebaseDatabase.parsePath(path, entry.getKey()));
            values.add(CustomClassMapper.convertToPlainJavaTypes(entry.getValue()));
        }
        return write(paths, values);
    }

    private Task<Void> write(List<List<String>> paths, List<Object> values) {
        database.write(paths, values);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // The Task completes once the value is in the local tree and never fails, while Firebase's
        // Task waits for the server and can fail, for example when security rules deny the write.
        FirebaseDatabase.postToMain(() -> source.setResult(null));
        return source.getTask();
    }

    private static List<String> append(List<String> path, String key) {
        List<String> result = new ArrayList<>(path);
        result.add(key);
        return result;
    }

    /** 8 characters of time then 12 random ones, raised by one within the same millisecond. */
    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandomChars[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) lastRandomChars[i--] = 0;
            if (i >= 0) lastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        return new String(id);
    }

    @Override
    public String toString() {
        // Gives "/a/b" for the path, while Firebase's toString gives the full URL of the location.
        return "/" + String.join("/", path);
    }
}
