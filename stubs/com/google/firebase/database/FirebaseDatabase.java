// Stand-in for the Firebase SDK class com.google.firebase.database.FirebaseDatabase (Firebase is not
// served by Maven Central). The database is a working in-memory tree, one per app process: values
// written at any path are read back from it, children in key order; value listeners are called on
// the main thread (posted to a Handler on the main Looper, as the real client does) and lasting ones
// again on every change under their path; write Tasks complete on the main thread. No network.
// When first made it holds the server's starting data: the JSON file that the System property
// "firebase.database.file" names, by default "stubs/database.json" relative to the working directory.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    public static final String DATA_FILE_PROPERTY = "firebase.database.file";

    private static FirebaseDatabase instance;

    /** Firebase's key order: keys that are 32-bit integers first, by value; then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private final FirebaseApp app;
    /** The whole tree: null, a leaf (String, Long, Double, Boolean) or a TreeMap never changed once made. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        this.root = toNode(startingData(), System.currentTimeMillis());
    }

    /** The plain form of the starting data file; null (an empty database) when there is no such file. */
    private static Object startingData() {
        File file = new File(System.getProperty(DATA_FILE_PROPERTY, "stubs/database.json"));
        if (!file.isFile()) return null;
        try {
            return fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Starting data not read from " + file, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        return json == JSONObject.NULL ? null : json;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    /**
     * Only one instance is kept: asking with another FirebaseApp builds a new tree from the
     * starting data and drops the old one, so going back to the first app no longer sees its
     * writes, while Firebase keeps one database per app.
     */
    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(Collections.emptyList(), path));
    }

    static List<String> parsePath(List<String> base, String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> result = new ArrayList<>(base);
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (segment.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            result.add(segment);
        }
        return result;
    }

    static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof TreeMap)) return null;
            node = ((TreeMap<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of {@code node} with {@code value} at {@code path}; empty maps disappear. */
    private static Object withValue(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) return value;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> copy = node instanceof TreeMap
                ? new TreeMap<>((TreeMap<String, Object>) node) : new TreeMap<>(KEY_ORDER);
        Object child = withValue(copy.get(path.get(from)), path, from + 1, value);
        if (child == null) copy.remove(path.get(from)); else copy.put(path.get(from), child);
        return copy.isEmpty() ? null : copy;
    }

    /** The value a query sees: the node at its path, cut down to its first or last children. */
    static Object queryValue(Object root, List<String> path, int limit, boolean fromLast) {
        Object node = nodeAt(root, path);
        if (limit <= 0 || !(node instanceof TreeMap)) return node;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        List<String> keys = new ArrayList<>(map.keySet());
        List<String> kept = fromLast ? keys.subList(Math.max(0, keys.size() - limit), keys.size())
                : keys.subList(0, Math.min(limit, keys.size()));
        TreeMap<String, Object> cut = new TreeMap<>(KEY_ORDER);
        for (String key : kept) cut.put(key, map.get(key));
        return cut;
    }

    /** The tree form of a plain value: maps and lists as TreeMaps, whole numbers as Long, the
     *  ServerValue.TIMESTAMP placeholder as the time now; nulls and empty maps left out. */
    static Object toNode(Object plain, long now) {
        if (plain instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) plain;
            // The placeholder becomes the device's clock at write time, while with Firebase the
            // server writes its own time and local events see only an estimate of it.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = (String) entry.getKey();
                if (key.isEmpty() || key.matches(".*[/.#$\\[\\]].*")) {
                    throw new DatabaseException("Invalid key: " + key
                            + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                }
                Object child = toNode(entry.getValue(), now);
                if (child != null) node.put(key, child);
            }
            return node.isEmpty() ? null : node;
        }
        if (plain instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<?> list = (List<?>) plain;
            for (int i = 0; i < list.size(); i++) map.put(String.valueOf(i), list.get(i));
            return toNode(map, now);
        }
        if (plain instanceof Double || plain instanceof Float) {
            return ((Number) plain).doubleValue();
        }
        if (plain instanceof Number) {
            return ((Number) plain).longValue();
        }
        return plain;
    }

    /** The plain form of a tree node: a HashMap, or an ArrayList where the keys are 0, 1, 2... */
    static Object toPlain(Object node) {
        if (!(node instanceof TreeMap)) return node;
        TreeMap<?, ?> map = (TreeMap<?, ?>) node;
        int maxIndex = -1;
        boolean allIndexes = true;
        for (Object key : map.keySet()) {
            Integer index = intKey((String) key);
            if (index == null || index < 0) { allIndexes = false; break; }
            maxIndex = Math.max(maxIndex, index);
        }
        if (allIndexes && maxIndex < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(maxIndex + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(Integer.parseInt((String) entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) result.put((String) entry.getKey(), toPlain(entry.getValue()));
        return result;
    }

    /** Writes each (path, plain value) pair, then tells the lasting listeners whose data changed. */
    void write(List<List<String>> paths, List<Object> values) {
        long now = System.currentTimeMillis();
        List<Object> nodes = new ArrayList<>();
        for (Object value : values) nodes.add(toNode(value, now));
        synchronized (this) {
            for (int i = 0; i < paths.size(); i++) {
                root = withValue(root, paths.get(i), 0, nodes.get(i));
            }
            for (Registration registration : registrations) {
                if (!registration.once && touches(paths, registration.query.path)) {
                    Object seen = registration.query.currentValue(root);
                    if (!Objects.equals(seen, registration.lastValue)) {
                        registration.lastValue = seen;
                        deliver(registration, seen);
                    }
                }
            }
        }
    }

    private static boolean touches(List<List<String>> written, List<String> watched) {
        for (List<String> path : written) {
            int common = Math.min(path.size(), watched.size());
            if (path.subList(0, common).equals(watched.subList(0, common))) return true;
        }
        return false;
    }

    void addRegistration(Query query, ValueEventListener listener, boolean once) {
        synchronized (this) {
            Registration registration = new Registration(query, listener, once);
            registration.lastValue = query.currentValue(root);
            registrations.add(registration);
            deliver(registration, registration.lastValue);
        }
    }

    void removeRegistrations(Query query, ValueEventListener listener) {
        synchronized (this) {
            for (Registration registration : new ArrayList<>(registrations)) {
                if (registration.listener == listener && registration.query.sameSpec(query)) {
                    registration.active = false;
                    registrations.remove(registration);
                }
            }
        }
    }

    /**
     * Listeners only ever get onDataChange, because nothing here calls onCancelled, while Firebase
     * calls it when security rules deny the read.
     */
    private void deliver(Registration registration, Object value) {
        DataSnapshot snapshot = new DataSnapshot(registration.query.getRef(), value);
        postToMain(() -> {
            synchronized (this) {
                if (!registration.active) return;
                if (registration.once) {
                    registration.active = false;
                    registrations.remove(registration);
                }
            }
            registration.listener.onDataChange(snapshot);
        });
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean active = true;
        Object lastValue;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
