/*
 * Supplies a view pager with one fragment per entry of PAGES. getCount reports how many layouts
 * there are, and getItem builds a WelcomePage for a position, passing that layout id in its
 * arguments. Each page then inflates only the layout it was given.
 */
package com.talnotec.bcc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** The three pages of the welcome guide. */
public class WelcomeFragmentAdapter extends FragmentPagerAdapter {
    private static final int[] PAGES = {R.layout.welcome_page_1, R.layout.welcome_page_2, R.layout.welcome_page_3};

    public WelcomeFragmentAdapter(FragmentManager fragmentManager) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed;
        // neighbouring pages stop at the started state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Position must be 0 to 2. The pager never asks past getCount, but any other index would
        // throw ArrayIndexOutOfBoundsException.
        args.putInt("layout", PAGES[position]);
        WelcomePage page = new WelcomePage();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    public static class WelcomePage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // requireArguments throws if the page was made without arguments, so pages must come
            // from getItem. Passing false keeps the inflater from attaching the view to the
            // container itself.
            return inflater.inflate(requireArguments().getInt("layout"), container, false);
        }
    }
}
