package com.talnotec.bcc;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayout;

/**
 * The four MCQ answer key pages of a viewer whose answers are not known: the pages are made without
 * arguments, so each keeps its layout text. Tabs are labelled by question range like the siblings'.
 */
public class NoAnswersViewPagerClass extends FragmentStateAdapter {
    public NoAnswersViewPagerClass(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public static void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(new String[]{"1 - 16", "17 - 32", "33 - 48", "49 - 50"}[position]);
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 1:
                return new BottomSheetFragment2();
            case 2:
                return new BottomSheetFragment3();
            case 3:
                return new BottomSheetFragment4();
            default:
                return new BottomSheetFragment1();
        }
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
