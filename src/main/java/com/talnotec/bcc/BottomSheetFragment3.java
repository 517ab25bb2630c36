/*
 * Displays sixteen caller-supplied strings in the TextViews of the fragment_bottom_sheet_part3
 * layout. newInstance saves the strings as arguments under value1 to value16. onCreateView
 * inflates the layout, binds the fields and calls updateTextViews, which reads the arguments back
 * and sets each view's text by position. updateTextViews depends on the fields bound in
 * onCreateView, so it must run after that.
 */
package com.talnotec.bcc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

public class BottomSheetFragment3 extends Fragment {

    /**
     * Bound in onCreateView and null before it; textViewN receives the Nth argument in
     * updateTextViews.
     */
    private TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, textView15, textView16;

    /**
     * Callers pass the values in display order; all sixteen must be given, and null is accepted
     * for any slot that should appear empty.
     */
    public static BottomSheetFragment3 newInstance(String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10, String value11, String value12, String value13, String value14, String value15, String value16) {
        BottomSheetFragment3 fragment = new BottomSheetFragment3();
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
        // Keys must match those read in updateTextViews, or the affected value reads back as null.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Empty extras replace the defaults, so a ViewModel factory used here receives no
        // arguments or saved-state owner.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the fragment manager adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_bottom_sheet_part3, container, false);

        // value1 goes to txt33, value2 to txt34 and so on; any ID missing from this layout would
        // leave a null field for updateTextViews.
        textView1 = rootView.findViewById(R.id.txt33);
        textView2 = rootView.findViewById(R.id.txt34);
        textView3 = rootView.findViewById(R.id.txt35);
        textView4 = rootView.findViewById(R.id.txt36);
        textView5 = rootView.findViewById(R.id.txt37);
        textView6 = rootView.findViewById(R.id.txt38);
        textView7 = rootView.findViewById(R.id.txt39);
        textView8 = rootView.findViewById(R.id.txt40);
        textView9 = rootView.findViewById(R.id.txt41);
        textView10 = rootView.findViewById(R.id.txt42);
        textView11 = rootView.findViewById(R.id.txt43);
        textView12 = rootView.findViewById(R.id.txt44);
        textView13 = rootView.findViewById(R.id.txt45);
        textView14 = rootView.findViewById(R.id.txt46);
        textView15 = rootView.findViewById(R.id.txt47);
        textView16 = rootView.findViewById(R.id.txt48);

        // Must follow the lookups above, otherwise setText runs on null fields.
        updateTextViews();

        return rootView;
    }

    public void updateTextViews() {
        Bundle arguments = getArguments();
        // Without arguments, as after the plain constructor, every view keeps its layout text.
        if (arguments != null) {
            // Absent keys give null, which setText shows as empty text.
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

            textView1.setText(value1);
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
