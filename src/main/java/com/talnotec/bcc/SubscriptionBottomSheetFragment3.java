/*
 * Shows the static layout fragment_subscription_bottom_sheet_3 as a fragment that has no logic
 * beyond inflation.
 */
package com.talnotec.bcc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class SubscriptionBottomSheetFragment3 extends Fragment {
    Button btn;
    public SubscriptionBottomSheetFragment3() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance across configuration changes, so the same object survives rotation.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_subscription_bottom_sheet_3, container, false);
    }
}
