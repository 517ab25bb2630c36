/*
 * Shows the 2016 physics paper 1 screen: a fragment container holding either the question PDF or
 * the answer PDF, plus a bottom sheet of toggle buttons and a bottom sheet with a four-tab pager
 * of multiple-choice answers. onCreate loads the paper, wires the pager and tab labels and hides
 * the answer sheet. Menu handlers and listener callbacks share the onAnswersPage flag to pick
 * which PDF to load, and the sheet methods keep the two sheets in opposite states.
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

import util.FragmentUtil;

import java.util.ArrayList;

/**
 * Implements PaperFragment.BottomSheetListener; its three callbacks near the end switch the shown
 * PDF or open the answer sheet.
 */
public class pdf_Viewer_PHY_2016_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener  {


    /**
     * Behavior of the sheet holding the tab pager; hidden with zero peek height, so hidden and
     * collapsed both leave it off-screen.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Behavior of the sheet holding the toggle buttons; it is expanded whenever the answer sheet
     * is closed by these methods.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    /**
     * Set by the full-screen menu item; onBackPressed checks it to leave full screen before
     * closing.
     */
    private boolean isFullscreenMode = false;
    private MaterialButtonToggleGroup toggleGroup;
    /**
     * True while the answer PDF fills fragment_layout; it picks the PDF to load and the button
     * highlightButton checks.
     */
    private boolean onAnswersPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the 2015 viewer, so the same view IDs must exist there.
        setContentView(R.layout.pdfviewer_activities_layout_p1);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);   // setting screenshot disabler

        // Assumes the theme provides a support action bar; getSupportActionBar returns null
        // otherwise and these calls would throw.
        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("PHY 2016 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ColorDrawable drawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(drawable);


        // Load necessary elements
        replaceWithPaperFragment();
        ViewPager2 viewPager = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);
        // Four-page adapter; the tab mediator below labels the same positions.
        viewPager.setAdapter(new pdf_Viewer_PHY_2016_paper_1.BottomSheetViewPagerClass(this));

        // Bottom sheet set up
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));
        // The answer sheet stays off-screen until a menu item or callback expands it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);

        bottomSheetButtonsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetButtons));
        LinearLayout buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(this::onCollapseClicked);

        // Tab layout set up
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> applyTabRangeLabel(tab, position)).attach();

        // Bottom sheet animation
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Called in the collapsed state (animating off-screen)
                if (slideOffset == 0.0f) {
                    // An offset of 0 is the collapsed position, off-screen with zero peek height,
                    // so the buttons return once the answer sheet is dragged down to it.
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        // Checks paperBtn, because replaceWithPaperFragment has just cleared onAnswersPage.
        highlightButton();

    }

    /**
     * Looks the toggle group up on each call and checks the button matching onAnswersPage.
     */
    public void highlightButton(){
        toggleGroup = findViewById(R.id.toggleGroup);

        if (onAnswersPage) {
            // Highlight the answerBtn
            toggleGroup.check(R.id.answerBtn);
        } else {
            // Highlight the paperBtn
            toggleGroup.check(R.id.paperBtn);}}

    // PaperClickListener kind 5 lands here.
    public static void collapseBottomSheets(pdf_Viewer_PHY_2016_paper_1 activity, View view) {
        // Forwards to the private close handler so code holding the activity can hide the answer
        // sheet and restore the buttons.
        activity.onCollapseClicked(view);
    }

    private void onCollapseClicked(View v) {
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bar_for_pdf_pages_viewer,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Handle the back button click
                finish(); // Finish the activity
                return true;

            // Any answer-sheet state other than hidden or collapsed, such as expanded or settling,
            // counts as open and is closed; otherwise the answer sheet opens and the buttons hide.
            case R.id.Corrections:
                // Handle the specific menu item
                    if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN &&
                        bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    // Hide the bottom sheet
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    // Expand the bottom sheet
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                highlightButton();
                return true;

            // Hides the status bar and action bar, and shows the button sheet if the answer sheet
            // is off-screen; the back button undoes this.
            case R.id.Enter_Full_Screen:
                // Enter full-screen mode
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();

                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN ||
                        bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    // Expand the bottom sheet
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                isFullscreenMode = true; // Update full-screen mode state
                return true;

            // Flips between the two PDFs; both branches replace the content of fragment_layout
            // through a transaction from FragmentUtil.
            case R.id.SwapQ_and_A:
                if (!onAnswersPage) {
                    // Load new answer
                    ArrayList<String> list = FragmentUtil.createList("");
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentUtil.showAnswer("answers/answers_phy/answers_phy_paper_1/phy_answer_one_2016.pdf", list, "KDv6{b:7ad-%u!4'", FragmentUtil.beginTransaction(fm, fm),R.id.fragment_layout);

                    onAnswersPage = true;

                } else {
                    // Revert back to paper view
                    replaceWithPaperFragment();
                    onAnswersPage = false;
                }

                highlightButton();
                return true;
            default:
                return super.onOptionsItemSelected(item);}}

    /**
     * Loads the question PDF into fragment_layout and clears onAnswersPage; onCreate calls it
     * first, so the paper is the initial view.
     */
    public void replaceWithPaperFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentUtil.showPaper("phy_paper_one_2016.pdf", "U+QXaN`z4n7Y_~-,Rf:gt#",FragmentUtil.beginTransaction(fm, fm),R.id.fragment_layout);
        onAnswersPage = false;}

    /**
     * Maps a pager position to its question range, e.g. position 3 gives "49 - 50"; any other
     * position leaves the tab text unset.
     */
    private static void applyTabRangeLabel(TabLayout.Tab tab, int position) {
        String label = null;
        switch (position) {
            case 0:
                label = "1 - 16"; break;
            case 1:
                label = "17 - 32"; break;
            case 2:
                label = "33 - 48"; break;
            case 3:
                label = "49 - 50"; break;}
        if (label != null)
            tab.setText(label);
    }

    /**
     * Opens the answer sheet and hides the button sheet, after syncing the toggle highlight.
     */
    @Override
    public void openMcqAnswer() {
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);}

    /**
     * Loads the answer PDF only while the paper is showing, so repeated calls leave the fragment
     * in place.
     */
    @Override
    public void openAnswerFragment() {
        if (!onAnswersPage) {
            // Load new answer
            ArrayList<String> list = FragmentUtil.createList("");
            FragmentManager fm = getSupportFragmentManager();
            FragmentUtil.showAnswer("answers/answers_phy/answers_phy_paper_1/phy_answer_one_2016.pdf", list, "KDv6{b:7ad-%u!4'", FragmentUtil.beginTransaction(fm, fm),R.id.fragment_layout);
            onAnswersPage = true;
            }}

    /**
     * Reloads the question PDF only while answers are showing.
     */
    @Override
    public void openPaperFragment() {
        if ( onAnswersPage){
        // Revert back to paper view
        FragmentManager fm = getSupportFragmentManager();
        FragmentUtil.showPaper("phy_paper_one_2016.pdf", "U+QXaN`z4n7Y_~-,Rf:gt#",FragmentUtil.beginTransaction(fm, fm),R.id.fragment_layout);
        onAnswersPage = false;
        }}

    /**
     * In full screen the first back press only restores the status bar and action bar.
     */
    @Override
    public void onBackPressed() {
        if (isFullscreenMode) {
            // Exit full-screen mode
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            isFullscreenMode = false;
        } else {
            // Default back button behavior
            super.onBackPressed();}}

    /**
     * Positions 1 to 3 build BottomSheetFragment2 to 4, any other position builds
     * BottomSheetFragment1; the entry counts 16, 16, 16 and 2 match the tab ranges.
     */
    public static class BottomSheetViewPagerClass extends FragmentStateAdapter {
        public BottomSheetViewPagerClass(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);}
        @Override
        public int getItemCount() { return 4; }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 1:
                    return BottomSheetFragment2.newInstance("C","B","B","D","D","A","C","-","B","C","D","A","B","C","D","A");
                case 2:
                    return BottomSheetFragment3.newInstance("B","A","C","B","B","C","C","A","B","D","-","C","A","A","B","D");
                case 3:
                    return BottomSheetFragment4.newInstance("D","A");
                default:
                    return BottomSheetFragment1.newInstance("A","C","A","D","C","A","A","C","D","D","C","B","A","C","A","B");}}}
}
