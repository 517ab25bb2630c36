/*
 * Displays sixteen caller-supplied strings in the TextViews of the fragment_bottom_sheet_part2
 * layout. newInstance stores them in the argument Bundle under value1 to value16; onCreateView
 * inflates the layout, binds the fields to their views and then calls updateTextViews, which
 * copies each stored string into the field of the same number. Because the fields are assigned
 * only in onCreateView, that method has to run before any call to updateTextViews.
 */
package com.talnotec.bcc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

public class BottomSheetFragment2 extends Fragment {

    // Define your TextViews
    private TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, textView15, textView16;

    // Use newInstance to create a new instance of the fragment with arguments
    public static BottomSheetFragment2 newInstance(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10, String value11, String value12, String value13, String value14, String value15, String value16) {
        // The sixteen strings travel only through the argument Bundle, which the framework
        // restores when it recreates this fragment, so no field needs saving separately.
        BottomSheetFragment2 fragment = new BottomSheetFragment2();
        Bundle args = new Bundle();
        args.putString("value1", value1);
        args.putString("value2", value2);
        args.putString("value3", value3);
        args.putString("value4", value4);
        args.putString("value5", value5);
        args.putString("value6", value6);
        args.putString("value7", value7);
        args.putString("value8", value8);
        args.putString("value9", value9);
        args.putString("value10", value10);
        args.putString("value11", value11);
        args.putString("value12", value12);
        args.putString("value13", value13);
        args.putString("value14", value14);
        args.putString("value15", value15);
        args.putString("value16", value16);
        // updateTextViews reads the same key names back; renaming one side only would make that
        // value arrive as null.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns empty extras instead of the defaults, so a ViewModel factory used from this
        // fragment cannot reach its arguments or saved state; no ViewModel is made here.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; the
        // container only supplies layout parameters for the root.
        View rootView = inflater.inflate(R.layout.fragment_bottom_sheet_part2, container, false);

        // Initialize your TextViews
        textView1 = rootView.findViewById(R.id.txt17);
        // Lookups in this layout start at txt17, so value1 ends up in txt17, value2 in txt18 and
        // value15 in txt31; an ID absent from the layout leaves its field null and the later
        // setText throws.
        textView2 = rootView.findViewById(R.id.txt18);
        textView3 = rootView.findViewById(R.id.txt19);
        textView4 = rootView.findViewById(R.id.txt20);
        textView5 = rootView.findViewById(R.id.txt21);
        textView6 = rootView.findViewById(R.id.txt22);
        textView7 = rootView.findViewById(R.id.txt23);
        textView8 = rootView.findViewById(R.id.txt24);
        textView9 = rootView.findViewById(R.id.txt25);
        textView10 = rootView.findViewById(R.id.txt26);
        textView11 = rootView.findViewById(R.id.txt27);
        textView12 = rootView.findViewById(R.id.txt28);
        textView13 = rootView.findViewById(R.id.txt29);
        textView14 = rootView.findViewById(R.id.txt30);
        textView15 = rootView.findViewById(R.id.txt31);
        textView16 = rootView.findViewById(R.id.txt41);

        // Update TextViews with arguments
        updateTextViews();

        return rootView;
    }

    // Method to update TextViews with arguments
    public void updateTextViews() {
        Bundle arguments = getArguments();
        // Null arguments mean the fragment was built without setArguments, for example with the
        // plain constructor; the views then keep their layout text.
        if (arguments != null) {
            // An absent key yields null here, which TextView.setText displays as empty text rather
            // than throwing.
            String value1 = arguments.getString("value1");
            String value2 = arguments.getString("value2");
            String value3 = arguments.getString("value3");
            String value4 = arguments.getString("value4");
            String value5 = arguments.getString("value5");
            String value6 = arguments.getString("value6");
            String value7 = arguments.getString("value7");
            String value8 = arguments.getString("value8");
            String value9 = arguments.getString("value9");
            String value10 = arguments.getString("value10");
            String value11 = arguments.getString("value11");
            String value12 = arguments.getString("value12");
            String value13 = arguments.getString("value13");
            String value14 = arguments.getString("value14");
            String value15 = arguments.getString("value15");
            String value16 = arguments.getString("value16");

            // Update TextView texts
            textView1.setText(value1);
            // Each setText replaces the layout's text; calling updateTextViews again just rewrites
            // the same values from the unchanged Bundle.
            textView2.setText(value2);
            textView3.setText(value3);
            textView4.setText(value4);
            textView5.setText(value5);
            textView6.setText(value6);
            textView7.setText(value7);
            textView8.setText(value8);
            textView9.setText(value9);
            textView10.setText(value10);
            textView11.setText(value11);
            textView12.setText(value12);
            textView13.setText(value13);
            textView14.setText(value14);
            textView15.setText(value15);
            textView16.setText(value16);
        }
    }
}
