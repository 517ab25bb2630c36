// Stand-in for the Firebase SDK class com.google.firebase.database.ServerValue: TIMESTAMP is a
// placeholder map that the FirebaseDatabase stand-in replaces by the current time (ms) on write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
