/*
 * Feeds a two-page ViewPager2: position 0 builds a PaperFragment through newInstance with a fixed
 * PDF name and a fixed string, and position 1 an AnswerFragment created without arguments.
 */
package com.talnotec.bcc;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ActivityViewPagerClass2 extends FragmentStateAdapter {
    public ActivityViewPagerClass2(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                PaperFragment fragment = new PaperFragment();

                return  fragment.newInstance("bio_paper_one_2013.pdf", "X#jN93XKdWqR8a!");

            case 1:
                AnswerFragment anfragment = new AnswerFragment();
                return anfragment;
            default:
                // Only reached for positions other than 0 and 1; since getItemCount returns 2, the
                // pager never asks for one, and this would give a PaperFragment with none of the
                // values set above.
                return new PaperFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
