/*
 * Shows the BIO 2017 Paper 1 question PDF in the fragment_layout container and lets the user swap
 * it for the answers PDF. The onAnswersPage flag records which of the two is showing, and
 * highlightButton reads it to keep the toggle group in step. Two bottom sheets share the screen:
 * one holds a four-tab ViewPager2 of multiple-choice answer letters, and the other holds buttons.
 * Most actions expand one sheet and hide the other. A full-screen mode hides the action bar, and
 * the next back press undoes it. onCreate must run before everything else, because every other
 * method uses the behaviors and views it sets up.
 */
package com.talnotec.bcc;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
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

import java.util.ArrayList;

import util.FragmentUtil;

public class pdf_Viewer_BIO_2017_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {

    /**
     * True while the window carries FLAG_FULLSCREEN and the action bar is hidden; onBackPressed
     * reads it to undo full screen instead of leaving the activity.
     */
    private boolean isFullscreenMode = false;
    /**
     * Starts false because onCreate shows the paper first. Only the swap menu item,
     * openAnswerFragment and openPaperFragment change it, and highlightButton uses it to choose
     * which toggle button is checked.
     */
    private boolean onAnswersPage = false;
    private MaterialButtonToggleGroup toggleGroup;
    /**
     * bottomSheetBehavior drives the sheet with the answer tabs, and bottomSheetButtonsBehavior
     * drives the button sheet. The handlers below mostly expand one while hiding the other.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior, bottomSheetButtonsBehavior;

    /**
     * Looks the toggle group up again on every call, then checks answerBtn when answers are
     * showing and paperBtn otherwise. It needs setContentView to have run, or findViewById finds
     * nothing.
     */
    public void highlightButton() {
        toggleGroup = findViewById(R.id.toggleGroup);
        toggleGroup.check(onAnswersPage ? R.id.answerBtn : R.id.paperBtn);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this activity outright rather than navigating to a parent.
                finish();
                return true;

            case R.id.SwapQ_and_A:

                // When the paper is showing, loads the answers PDF into fragment_layout with a
                // one-entry tag list; otherwise it shows the paper again. The flag is flipped
                // before highlightButton, so the toggle reflects the new page.
                if (!onAnswersPage) {
                    ArrayList tags = FragmentUtil.createList("");
                    FragmentManager childFM = getSupportFragmentManager();
                    FragmentUtil.showAnswer("answers/answers_bio/answers_bio_paper_1/bio_answer_one_2017.pdf", tags, "v!cVj{gqd4Y9](Ku",
                            FragmentUtil.beginTransaction(childFM, childFM), R.id.fragment_layout);
                    onAnswersPage = true;

                } else {
                    replaceWithPaperFragment();
                    onAnswersPage = false;
                }
                highlightButton();
                return true;


            case R.id.Enter_Full_Screen:

                // Entering full screen expands the button sheet only when the answer sheet is
                // collapsed or hidden; an open answer sheet is left as it is.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED ||
                        bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {

                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                isFullscreenMode = true;

                return true;


            case R.id.Corrections:

                // Toggles between the two sheets. For example, straight after onCreate the answer
                // sheet is HIDDEN, so the first tap expands it and hides the buttons, and a second
                // tap reverses that.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED
                        || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {

                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }
                highlightButton();
                return true;

            default:
                // Any other item id falls back to the default AppCompatActivity handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void openAnswerFragment() {

        // The guard stops a repeated call from replacing the answers fragment while it is already
        // showing.
        if (!onAnswersPage) {
            ArrayList tags = FragmentUtil.createList("");
            FragmentManager childFM = getSupportFragmentManager();

            FragmentUtil.showAnswer("answers/answers_bio/answers_bio_paper_1/bio_answer_one_2017.pdf", tags, "v!cVj{gqd4Y9](Ku",
                    FragmentUtil.beginTransaction(childFM, childFM), R.id.fragment_layout);

            onAnswersPage = true;
        }

    }


    @Override
    public void openPaperFragment() {

        // Acts only when answers are showing, so the paper already on screen is not loaded a
        // second time.
        if (onAnswersPage) {
            FragmentManager childFM = getSupportFragmentManager();
            FragmentUtil.showPaper("bio_paper_one_2017.pdf", "t'98>eD+wpNc-/{WC]z,XQ",
                    FragmentUtil.beginTransaction(childFM, childFM), R.id.fragment_layout);
            onAnswersPage = false;
        }

    }

    // Shows the question paper PDF in the fragment container
    public void replaceWithPaperFragment() {

        // Unlike openPaperFragment, this has no guard and leaves onAnswersPage alone. Callers set
        // the flag themselves: the swap branch sets it to false, and onCreate relies on its
        // initial false.
        FragmentManager childFM = getSupportFragmentManager();
        FragmentUtil.showPaper("bio_paper_one_2017.pdf", "t'98>eD+wpNc-/{WC]z,XQ",
                FragmentUtil.beginTransaction(childFM, childFM), R.id.fragment_layout);

    }


    @Override
    public void onBackPressed() {
        // In full screen, the first back press only restores the window flag and the action bar,
        // leaving both sheets as they were. A later press gets the default back behavior.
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
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("BIO 2017 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        String colorCode = "#456a93";
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor(colorCode));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        // The paper is shown first, which matches onAnswersPage starting false.
        replaceWithPaperFragment();


        ViewPager2 viewPager2 = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);
        // The adapter must be set before tabLayoutMediator.attach, which throws if the ViewPager2
        // has no adapter.
        viewPager2.setAdapter(new BottomSheetViewPagerClass(this));

        LinearLayout bottomSheet = findViewById(R.id.bottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The answer sheet starts hidden, and with a peek height of 0, the collapsed state also
        // shows none of it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);

        LinearLayout bottomSheetButtons = findViewById(R.id.bottomSheetButtons);
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(bottomSheetButtons);

        LinearLayout buttonClose = findViewById(R.id.buttonClose);
       // The close button hides the answer sheet and brings back the button sheet.
       buttonClose.setOnClickListener(view -> {
            bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
           }
        );

        // Each label names the questions on that page: 16, 16, 16 and 2, which makes 50. These
        // match the number of letters each page gets in createFragment.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> {

                    if (position == 0) {
                        tab.setText("1 - 16");
                    } else if (position == 1) {
                        tab.setText("17 - 32");
                    } else if (position == 2) {
                        tab.setText("33 - 48");
                    } else if (position == 3) {
                        tab.setText("49 - 50");
                    }
                });
        tabLayoutMediator.attach();

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int state) {

            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {

                // An offset of 0 is the collapsed position, which here shows nothing because the
                // peek height is 0. So the button sheet is expanded again whenever the answer
                // sheet slides down to it.
                if (slideOffset == 0f) {

                   bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // onAnswersPage is still false here, so paperBtn is checked.
        highlightButton();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bar_for_pdf_pages_viewer, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void openMcqAnswer() {

        // Unlike the Corrections item, this does not toggle: it always hides the buttons and
        // expands the answer sheet.
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    /**
     * Static, so it holds no reference to an activity instance. Its pages are fragments owned by
     * the activity passed to the constructor.
     */
    public static class BottomSheetViewPagerClass extends FragmentStateAdapter {

        public BottomSheetViewPagerClass(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            // Letters are passed in question order; position 1 holds questions 17 to 32.
            if (position == 1) {
                return BottomSheetFragment2.newInstance("D","D","D","C","B","A","C","C","D","D", "C","D","A","C","A","A");
            }
            if (position == 2) {
                return BottomSheetFragment3.newInstance("B","C","D","D","D","C","A","C","C","D", "A","A","C","A","B","C");
            }
            if (position == 3) {
                // The last page gets only two letters, for questions 49 and 50.
                return BottomSheetFragment4.newInstance("C","D");
            }
            // Position 0, and any position not matched above, gets the 16 letters for questions 1
            // to 16.
            return BottomSheetFragment1.newInstance("B", "C","A","A","B","A","A","A","A","B",
                "D","B","A","C","B","D");
        }
        

        @Override
        public int getItemCount() {
            // Four pages, so createFragment only ever receives positions 0 to 3, one for each tab
            // label.
            return 4;
        }
    }
}
