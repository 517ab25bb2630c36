/*
 * Shows two caller-supplied strings in the two TextViews of fragment_bottom_sheet_part4.
 * newInstance stores them under value1 and value2 in the arguments, and onCreateView binds txt49
 * and txt50 before updateTextViews copies the first string into txt49 and the second into txt50.
 */
package com.talnotec.bcc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

public class BottomSheetFragment4 extends Fragment {

    // Define your TextViews
    private TextView textView1, textView2;

    // Use newInstance to create a new instance of the fragment with arguments
    public static BottomSheetFragment4 newInstance(String value1, String value2) {
        BottomSheetFragment4 fragment = new BottomSheetFragment4();
        Bundle args = new Bundle();
        args.putString("value1", value1);
        args.putString("value2", value2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Empty extras, so a ViewModel factory used from here receives no arguments or saved-state
        // owner.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned view.
        View rootView = inflater.inflate(R.layout.fragment_bottom_sheet_part4, container, false);

        // Initialize your TextViews
        textView1 = rootView.findViewById(R.id.txt49);
        textView2 = rootView.findViewById(R.id.txt50);

        // Update TextViews with arguments
        updateTextViews();

        return rootView;
    }

    // Method to update TextViews with arguments
    public void updateTextViews() {
        Bundle arguments = getArguments();
        // Without arguments, as after the plain constructor, both views keep their layout text.
        if (arguments != null) {
            String value1 = arguments.getString("value1");
            String value2 = arguments.getString("value2");

            // Update TextView texts
            textView1.setText(value1);
            textView2.setText(value2);
        }
    }
}
