/*
 * Shows a biology question paper in a fragment container and lets the user swap it for an answer
 * document, with a bottom sheet of multiple-choice keys spread over four tabbed pages. onCreate
 * loads the paper first, then wires the two bottom sheets and the tabs; after that, the options
 * menu and the PaperFragment.BottomSheetListener callbacks drive every change. The onAnswersPage
 * flag records which document is in the container, and highlightButton reads it, so the flag has
 * to change before highlightButton runs. The answer sheet and the button strip are driven in
 * opposite directions: each path that expands one hides the other.
 */
package com.talnotec.bcc;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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

import java.util.ArrayList;

public class pdf_Viewer_BIO_2021_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {

    private MaterialButtonToggleGroup toggleGroup;
    /**
     * Set by the fullscreen menu item; onBackPressed reads it so that Back first leaves fullscreen
     * instead of closing the activity.
     */
    private boolean isFullscreenMode = false;
    /**
     * True while the answer document fills the container; it starts false because onCreate loads
     * the paper.
     */
    private boolean onAnswersPage = false;
    /**
     * Drives the multiple-choice key sheet, which starts hidden with zero peek height.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Drives the strip of buttons that is shown whenever the key sheet is out of view.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;

    public void highlightButton() {
        // Looked up again on every call, so this needs the content view already set; before
        // setContentView the lookup finds nothing and check would fail.
        toggleGroup = findViewById(R.id.toggleGroup);
        toggleGroup.check(onAnswersPage ? R.id.answerBtn : R.id.paperBtn);
    }

    // Bottom sheet states: 3 = expanded, 4 = collapsed, 5 = hidden
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handles four menu ids and hands any other id to the superclass.
        switch (item.getItemId()) {
            case R.id.SwapQ_and_A:
                // openAnswerFragment sets onAnswersPage itself, but replaceWithPaperFragment does
                // not, which is why the else branch clears the flag by hand.
                if (!onAnswersPage) {
                    openAnswerFragment();
                } else {
                    replaceWithPaperFragment();
                    onAnswersPage = false;
                }
                // Runs after the flag changes, so the toggle marks the document now on screen.
                highlightButton();
                return true;

            case R.id.Enter_Full_Screen:
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                // Only raises the button strip when the key sheet is hidden or collapsed, so the
                // two sheets are not expanded together.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                isFullscreenMode = true;
                return true;

            case R.id.Corrections:
                // Any state other than hidden or collapsed, such as expanded, dragging or
                // settling, counts as open and gets closed; otherwise the sheet opens and the
                // button strip hides.
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                highlightButton();
                return true;

            // The Up arrow enabled in onCreate finishes this activity.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the answer document at most once in a row; while already on answers it does nothing.
     * The list from createList and the fixed string go straight to FragmentUtil.showAnswer, along
     * with a transaction on the support fragment manager.
     */
    @Override
    public void openAnswerFragment() {
        if (!onAnswersPage) {
            ArrayList<String> list = util.FragmentUtil.createList("");
            FragmentManager fragmentManager = getSupportFragmentManager();
            util.FragmentUtil.showAnswer("answers/answers_bio/answers_bio_paper_1/bio_answer_one_2021.pdf", list, "x^c`#a;(8k2zG9/Q",
                    util.FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = true;
        }
    }

    @Override
    public void openPaperFragment() {
        // Guarded by onAnswersPage, so the paper is not reloaded while it is already showing.
        if (onAnswersPage) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            util.FragmentUtil.showPaper("bio_paper_one_2021.pdf", "B!c.aZ^2AnfNt[E6Rp@yg;",
                    util.FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = false;
        }
    }

    /**
     * Replaces the container with the paper without any check and leaves onAnswersPage untouched;
     * callers set the flag themselves.
     */
    public void replaceWithPaperFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        util.FragmentUtil.showPaper("bio_paper_one_2021.pdf", "B!c.aZ^2AnfNt[E6Rp@yg;",
                util.FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
    }

    @Override
    public void onBackPressed() {
        // The first Back clears the fullscreen flag and shows the action bar again; only a Back
        // outside fullscreen reaches the default handling.
        if (isFullscreenMode) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
        Window w = getWindow();
        // FLAG_SECURE keeps the window content out of screenshots and screen recordings.
        w.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("BIO 2021 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        // Placed after setContentView because the transaction targets R.id.fragment_layout inside
        // that layout.
        replaceWithPaperFragment();
        ViewPager2 viewPager = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);
        LinearLayout bottomSheet = findViewById(R.id.bottomSheet);
        viewPager.setAdapter(new BottomSheetViewPagerClass(this));

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // With a peek height of zero, the collapsed state shows nothing, which is why the menu
        // code treats hidden and collapsed alike.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetButtons));
        // Undoes openMcqAnswer: the button strip comes back and the key sheet hides.
        findViewById(R.id.buttonClose).setOnClickListener(v -> {
            bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
        // The adapter is set above first, because the mediator builds one tab for each adapter
        // page when attach runs.
        new com.google.android.material.tabs.TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> configureTab(tab, position)).attach();
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // An offset of 0 is the collapsed position, which here has zero height, so
                // dragging the sheet down that far brings the button strip back.
                if (slideOffset == 0.0f)
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // With onAnswersPage still false, this selects the paper button.
        highlightButton();

    }

    /**
     * Labels each tab with the question range its page holds: 16, 16, 16 and 2 keys make 50. Any
     * position above 3 is left without text.
     */
    public static void configureTab(TabLayout.Tab tab, int position) {

        switch (position) {
            case 0:
                tab.setText("1 - 16");
                break;
            case 1:
                tab.setText("17 - 32");
                break;
            case 2:
                tab.setText("33 - 48");
                break;
            case 3:
                tab.setText("49 - 50");
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_bar_for_pdf_pages_viewer, menu);
        return true;
    }

    public static class BottomSheetViewPagerClass extends FragmentStateAdapter {
        /**
         * Matches the four labelled cases in configureTab and the four branches of createFragment.
         */
        private static final int NUM_PAGES = 4;

        public BottomSheetViewPagerClass(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 1:
                    return BottomSheetFragment2.newInstance("C", "A", "C", "B", "B", "A", "D", "D", "B", "C", "D", "A",
                            "D", "B", "A", "B");

                case 2:
                    return BottomSheetFragment3.newInstance("D", "B", "A", "A", "A", "B", "D", "B", "B", "C", "D", "B",
                            "A", "A", "B", "D");

                case 3:
                    return BottomSheetFragment4.newInstance("B", "A");
                default:
                    // Position 0, and any position no case matches, gets the first sixteen
                    // letters.
                    return BottomSheetFragment1.newInstance(
                            "B", "B", "B", "C",
                            "C", "C", "B", "B",
                            "B", "A", "B", "B",
                            "C", "B", "D", "C");
            }

        }

        @Override
        public int getItemCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Reached from PaperFragment through BottomSheetListener; it opens the key sheet and hides the
     * buttons, the reverse of the close button.
     */
    @Override
    public void openMcqAnswer() {
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

}
