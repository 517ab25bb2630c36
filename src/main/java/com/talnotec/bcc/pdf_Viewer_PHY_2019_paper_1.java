/*
 * Shows the 2019 physics paper 1 PDF in a fragment container, lets the user swap it for the answer
 * PDF, and offers a bottom sheet of four tabbed answer pages. The onAnswersPage flag is the shared
 * state: the swap menu item, openAnswerFragment and openPaperFragment read it to decide which PDF
 * to load and then flip it, and highlightButton mirrors it onto the toggle group. Two
 * BottomSheetBehavior objects are kept in opposition, so when the answer sheet opens the buttons
 * bar hides, and the reverse. Both behaviors are created in onCreate, which the menu handlers and
 * callbacks rely on.
 */
package com.talnotec.bcc;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import util.FragmentUtil;

import java.util.ArrayList;

public class pdf_Viewer_PHY_2019_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {
    /**
     * True only from the full-screen menu item until the next back press; onBackPressed checks it
     * to undo full screen instead of closing.
     */
    private boolean isFullscreenMode = false;
    /**
     * False while the question paper fills the container, true for the answer PDF; starts false
     * because onCreate loads the paper.
     */
    private boolean onAnswersPage = false;
    /**
     * Drives the tabbed answer sheet; with a peek height of 0, both collapsed and hidden leave it
     * off-screen.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Drives the separate buttons bar, which is expanded whenever the answer sheet leaves view.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    private MaterialButtonToggleGroup toggleGroup;

    // Each tab of the answer sheet covers a range of question numbers
    public static void configureTabLabel(TabLayout.Tab tab, int position) {
        // Stays null for positions outside 0 to 3, leaving the tab text untouched; the adapter
        // reports four pages, so only those arrive. The tabs cover 16 + 16 + 16 + 2 = 50
        // questions.
        String text = null;
        if (position == 0) {
            text = "1 - 16";
        } else if (position == 1) {
            text = "17 - 32";
        } else if (position == 2) {
            text = "33 - 48";
        } else if (position == 3) {
            text = "49 - 50";
        }

        if (text != null) {
            tab.setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press in full screen only restores the window and action bar; the next one
        // reaches the default handling and closes the activity.
        if (isFullscreenMode) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            isFullscreenMode = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_activities_layout_p1);
        // Using FLAG_SECURE as both value and mask changes only that bit, keeping the content out
        // of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("PHY 2019 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        replaceWithPaperFragment();

        ViewPager2 viewPager2 = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);

        pdf_Viewer_PHY_2019_paper_1.BottomSheetViewPagerClass bottomSheetViewPagerClass = new pdf_Viewer_PHY_2019_paper_1.BottomSheetViewPagerClass(this);
        viewPager2.setAdapter(bottomSheetViewPagerClass);

        LinearLayout bottomSheet = findViewById(R.id.bottomSheet);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Hidden at start, so only the Corrections item or openMcqAnswer brings the answer sheet
        // up.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        bottomSheetBehavior.setPeekHeight(0);

        bottomSheetButtonsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetButtons));

        LinearLayout buttonClose = findViewById(R.id.buttonClose);

        // Closing reverses what Corrections does on opening: the buttons bar returns and the sheet
        // hides.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                tabLayout,
                viewPager2,
                pdf_Viewer_PHY_2019_paper_1::configureTabLabel);

        tabLayoutMediator.attach();

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // An offset of 0 means the collapsed position, which is off-screen at peek height
                // 0, so dragging the sheet down restores the buttons bar just as the close button
                // does.
                if(slideOffset == 0) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        highlightButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_bar_for_pdf_pages_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        ArrayList<String> docArray;
        FragmentManager fragmentManager;

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.Enter_Full_Screen:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                // The buttons bar is forced open only when the answer sheet is out of view; an
                // expanded sheet leaves the bar as it is.
                int bottomSheetBehaviorState = bottomSheetBehavior.getState();
                if (bottomSheetBehaviorState == BottomSheetBehavior.STATE_HIDDEN || bottomSheetBehaviorState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                isFullscreenMode = true;
                return true;

            case R.id.SwapQ_and_A:
                // From the paper this loads the answer PDF, from the answers it reloads the paper;
                // onAnswersPage is flipped before highlightButton reads it.
                if (!onAnswersPage) {
                    docArray = FragmentUtil.createList("");
                    fragmentManager = getSupportFragmentManager();
                    FragmentUtil.showAnswer("answers/answers_phy/answers_phy_paper_1/phy_answer_one_2019.pdf", docArray, "ypg8r24#sMa:-3@N", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
                    onAnswersPage = true;
                } else {
                    replaceWithPaperFragment();
                    onAnswersPage = false;
                }
                highlightButton();
                return true;

            case R.id.Corrections:
                // Collapsed and hidden count alike, both being off-screen; either opens the sheet
                // and hides the bar, and any other state closes it.
                int bottomSheetState = bottomSheetBehavior.getState();
                if (bottomSheetState == BottomSheetBehavior.STATE_HIDDEN || bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                highlightButton();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void highlightButton() {
        // Looked up on each call; onAnswersPage picks which of the two buttons is checked.
        toggleGroup = findViewById(R.id.toggleGroup);
        toggleGroup.check(onAnswersPage ? R.id.answerBtn : R.id.paperBtn);
    }

    @Override
    public void openAnswerFragment() {
        ArrayList<String> docArray;
        FragmentManager fragmentManager;
        // A no-op when the answers already show, so repeated calls do not reload the PDF.
        if (!onAnswersPage) {
            docArray = FragmentUtil.createList("");
            fragmentManager = getSupportFragmentManager();
            FragmentUtil.showAnswer("answers/answers_phy/answers_phy_paper_1/phy_answer_one_2019.pdf", docArray, "ypg8r24#sMa:-3@N", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = true;
        }
    }

    @Override
    public void openMcqAnswer() {
        // Hides the buttons bar before expanding the sheet, the same pair of states Corrections
        // sets when opening.
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void openPaperFragment() {
        FragmentManager fragmentManager;
        // Reloads the paper only when the answer PDF is showing.
        if (onAnswersPage) {
            fragmentManager = getSupportFragmentManager();
            FragmentUtil.showPaper("phy_paper_one_2019.pdf", "ZV6,rus.4Cb2h5DpW;yL/\"", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = false;
        }
    }

    /**
     * Loads the paper without touching onAnswersPage, so callers set that flag themselves, as the
     * swap branch does.
     */
    public void replaceWithPaperFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentUtil.showPaper("phy_paper_one_2019.pdf", "ZV6,rus.4Cb2h5DpW;yL/\"", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
    }

    public static class BottomSheetViewPagerClass extends FragmentStateAdapter {
        public BottomSheetViewPagerClass(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            // Each page gets as many values as its tab's range: 16 for positions 0 to 2 and 2 for
            // position 3 (questions 49 and 50). Position 0 falls to the default branch.
            switch (position) {
                case 1:
                    fragment = BottomSheetFragment2.newInstance("D", "A", "A", "A", "A", "B", "A", "C", "A", "B", "B", "B", "B", "-", "C", "A");
                    break;

                case 2:
                    fragment = BottomSheetFragment3.newInstance("B", "C", "A", "D", "C", "C", "B", "A", "A", "B", "D", "C", "B", "C", "B", "A");
                    break;

                case 3:
                    fragment = BottomSheetFragment4.newInstance("D", "C");
                    break;

                default:
                    fragment = BottomSheetFragment1.newInstance("C", "A", "D", "D", "A", "C", "B", "D", "B", "B", "C", "D", "A", "C", "A", "C");
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Must match the four labels in configureTabLabel and the cases in createFragment.
            return 4;
        }
    }
}
