// Stand-in for the Firebase SDK class com.google.firebase.database.Query: a path in the in-memory
// tree of the FirebaseDatabase stand-in, ordered by key, optionally cut to its first or last children.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final int limit;
    final boolean fromLast;

    Query(FirebaseDatabase database, List<String> path, int limit, boolean fromLast) {
        this.database = database;
        this.path = path;
        this.limit = limit;
        this.fromLast = fromLast;
    }

    /**
     * Only copies the query and never throws, while Firebase rejects a second orderBy call on the
     * same query with an IllegalArgumentException.
     */
    public Query orderByKey() {
        return new Query(database, path, limit, fromLast);
    }

    public Query limitToFirst(int limit) {
        return limited(limit, false, "limitToFirst");
    }

    public Query limitToLast(int limit) {
        return limited(limit, true, "limitToLast");
    }

    private Query limited(int limit, boolean fromLast, String method) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        if (this.limit > 0) {
            throw new IllegalArgumentException("Can't call " + method + " on query with previously set limit!");
        }
        return new Query(database, path, limit, fromLast);
    }

    /** Calls the listener once, on the main thread, with the data now at this query. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addRegistration(this, listener, true);
    }

    /** Calls the listener on the main thread with the data now, then again each time it changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addRegistration(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeRegistrations(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    Object currentValue(Object root) {
        return FirebaseDatabase.queryValue(root, path, limit, fromLast);
    }

    boolean sameSpec(Query other) {
        return path.equals(other.path) && limit == other.limit && fromLast == other.fromLast;
    }
}
