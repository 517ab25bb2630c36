/*
 * Reports whether the signed-in user's users/<uid>/status equals 1, by way of a static flag.
 * isSubscibed starts a single asynchronous read and returns the flag as it stands at that moment.
 * The read's callback later sets the flag to true when status is 1. The flag is set to false only
 * when nobody is signed in.
 */
package com.talnotec.bcc;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SubscriptionStatus {
    /**
     * Static and shared by every caller, so a value set by one call's read is what later calls
     * return.
     */
    static boolean userStatus;

    public static boolean isSubscibed() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            DatabaseReference usersDBRef = FirebaseDatabase.getInstance().getReference("users");
                usersDBRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing node, a missing status or a status other than 1 leaves the
                        // flag unchanged.
                        if (dataSnapshot.exists()) {
                            Integer identifier = dataSnapshot.child("status").getValue(Integer.class);
                            Log.d("TAG", String.valueOf(identifier));
                            if (identifier != null  && identifier == 1) {
                             userStatus = true;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        } else {
            userStatus = false;
        }
        return userStatus;
    }

}
