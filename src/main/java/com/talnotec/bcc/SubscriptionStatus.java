package com.talnotec.bcc;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;

import x4.b_2;
import x4.c_2;
import x4.r_2;

public class SubscriptionStatus {
    static boolean userStatus;

    public static boolean isSubscibed() {
        if (FirebaseAuth.getInstance().f != null) {
            x4.g_2 usersDBRef = x4.i_2.a().b("users");
                usersDBRef.e(FirebaseAuth.getInstance().f.r()).b(new r_2() {
                    @Override
                    public void onDataChange(b_2 dataSnapshot) {
                        if (dataSnapshot.b()) {
                            Integer identifier = dataSnapshot.a("status").d(Integer.class);
                            Log.d("TAG", String.valueOf(identifier));
                            if (identifier != null  && identifier == 1) {
                             userStatus = true;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(c_2 databaseError) {

                    }
                });

        } else {
            userStatus = false;
        }
        return userStatus;
    }

}
