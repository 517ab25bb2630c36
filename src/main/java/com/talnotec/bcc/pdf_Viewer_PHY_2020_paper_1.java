/*
 * Presents the 2020 physics paper 1 PDF, swaps it with its answer PDF on request, and shows a
 * four-tab bottom sheet of answer pages. Which document is loaded is tracked by onAnswersPage,
 * which the swap menu item, openAnswerFragment and openPaperFragment test before loading and
 * update after, and which highlightButton copies onto the toggle group. The answer sheet and the
 * buttons bar are each driven by a BottomSheetBehavior set up in onCreate and are switched in
 * opposite directions. isFullscreenMode makes the back key leave full screen before it leaves the
 * activity.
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

public class pdf_Viewer_PHY_2020_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {
    /**
     * Set by the full-screen menu item and cleared by the back press that restores the action bar.
     */
    private boolean isFullscreenMode = false;
    /**
     * Records whether the answer PDF (true) or the question paper (false) is in the container;
     * false matches the paper loaded in onCreate.
     */
    private boolean onAnswersPage = false;
    /**
     * Behavior of the answer sheet; peek height 0 makes collapsed and hidden both off-screen.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Behavior of the buttons bar, reopened whenever the answer sheet goes away.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    private MaterialButtonToggleGroup toggleGroup;

    // Each tab of the answer sheet covers a range of question numbers
    public static void configureTabLabel(TabLayout.Tab tab, int position) {
        // Positions 0 to 3 get question ranges; any other keeps text null and the tab is left
        // unlabeled, though the adapter's count of four stops such positions from arising.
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
        // Back first undoes full screen; only when not in full screen does default handling close
        // the activity.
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
        // FLAG_SECURE as value and mask sets that one bit alone, blocking screenshots and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("PHY 2020 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        // Runs before the sheet is wired, consistent with onAnswersPage starting false.
        replaceWithPaperFragment();

        ViewPager2 viewPager2 = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);

        pdf_Viewer_PHY_2020_paper_1.BottomSheetViewPagerClass bottomSheetViewPagerClass = new BottomSheetViewPagerClass(this);
        viewPager2.setAdapter(bottomSheetViewPagerClass);

        LinearLayout bottomSheet = findViewById(R.id.bottomSheet);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Starts hidden and cannot peek, so it appears only through Corrections or openMcqAnswer.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        bottomSheetBehavior.setPeekHeight(0);

        bottomSheetButtonsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetButtons));

        LinearLayout buttonClose = findViewById(R.id.buttonClose);

        // Brings the buttons bar back as the answer sheet hides.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        // The mediator creates one tab per adapter page and names each through configureTabLabel.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                tabLayout,
                viewPager2,
                pdf_Viewer_PHY_2020_paper_1::configureTabLabel);

        tabLayoutMediator.attach();

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Offset 0 is the collapsed position; at peek height 0 that is off-screen, so the
                // buttons bar is expanded once the sheet is dragged down that far.
                if(slideOffset == 0) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Checks the paper button, as onAnswersPage is still false.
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
                // Opens the buttons bar in full screen only if the answer sheet is hidden or
                // collapsed.
                int bottomSheetBehaviorState = bottomSheetBehavior.getState();
                if (bottomSheetBehaviorState == BottomSheetBehavior.STATE_HIDDEN || bottomSheetBehaviorState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                isFullscreenMode = true;
                return true;

            case R.id.SwapQ_and_A:
                // Alternates the two documents via FragmentUtil and flips onAnswersPage before the
                // toggle group is refreshed.
                if (!onAnswersPage) {
                    docArray = FragmentUtil.createList("");
                    fragmentManager = getSupportFragmentManager();
                    FragmentUtil.showAnswer("answers/answers_phy/answers_phy_paper_1/phy_answer_one_2020.pdf", docArray, "uW4wMHXf7,GKm)^E", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
                    onAnswersPage = true;
                } else {
                    replaceWithPaperFragment();
                    onAnswersPage = false;
                }
                highlightButton();
                return true;

            case R.id.Corrections:
                // Hidden or collapsed opens the sheet and hides the bar; any other state, expanded
                // included, closes it and shows the bar.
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
        // The field is reassigned each call; onAnswersPage chooses the answer or paper button.
        toggleGroup = findViewById(R.id.toggleGroup);
        toggleGroup.check(onAnswersPage ? R.id.answerBtn : R.id.paperBtn);
    }

    @Override
    public void openAnswerFragment() {
        ArrayList<String> docArray;
        FragmentManager fragmentManager;
        // Skips loading when the answers already show.
        if (!onAnswersPage) {
            docArray = FragmentUtil.createList("");
            fragmentManager = getSupportFragmentManager();
            FragmentUtil.showAnswer("answers/answers_phy/answers_phy_paper_1/phy_answer_one_2020.pdf", docArray, "uW4wMHXf7,GKm)^E", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = true;
        }
    }

    @Override
    public void openMcqAnswer() {
        // Hiding the bar and expanding the sheet mirrors the opening branch of Corrections.
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void openPaperFragment() {
        FragmentManager fragmentManager;
        // Does nothing while the paper is already shown.
        if (onAnswersPage) {
            fragmentManager = getSupportFragmentManager();
            FragmentUtil.showPaper("phy_paper_one_2020.pdf", "z;4\"`R$yX3(Ex8q/f.QA@+", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = false;
        }
    }

    /**
     * Leaves onAnswersPage unchanged; the swap branch resets it after calling this.
     */
    public void replaceWithPaperFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentUtil.showPaper("phy_paper_one_2020.pdf", "z;4\"`R$yX3(Ex8q/f.QA@+", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
    }

    /**
     * FragmentStateAdapter builds each answer page's fragment when the pager needs it.
     */
    public static class BottomSheetViewPagerClass extends FragmentStateAdapter {
        public BottomSheetViewPagerClass(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            // Positions 0 to 2 each pass 16 values for a 16-question tab; position 3 passes 2, for
            // questions 49 and 50. Position 0 uses the default branch.
            switch (position) {
                case 1:
                    fragment = BottomSheetFragment2.newInstance("B", "B", "-", "D", "D", "D", "A", "A", "D", "C", "D", "D", "B", "B", "C", "D");
                    break;

                case 2:
                    fragment = BottomSheetFragment3.newInstance("A", "-", "A", "C", "D", "C", "C", "A", "C", "A", "D", "A", "D", "C", "B", "C");
                    break;

                case 3:
                    fragment = BottomSheetFragment4.newInstance("A", "D");
                    break;

                default:
                    fragment = BottomSheetFragment1.newInstance("A", "C", "C", "B", "C", "B", "B", "D", "A", "D", "-", "C", "C", "D", "C", "D");
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // Kept at four to match configureTabLabel's ranges and createFragment's cases.
            return 4;
        }
    }
}
