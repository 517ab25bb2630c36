/*
 * Shows the 2015 physics paper 1 screen: a fragment container holding either the question PDF or
 * the answer PDF, plus two bottom sheets, one with toggle buttons and a close control and one with
 * a four-tab pager of multiple-choice answers. onCreate loads the paper, wires the pager and tab
 * labels, hides the answer sheet and, on the first three launches, shows a tooltip over the toggle
 * group once it is laid out. Menu handlers and listener callbacks share the onAnswersPage flag to
 * pick which PDF to load, then call highlightButton so the toggle group matches it.
 */
package com.talnotec.bcc;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import tooltips.ToolTip;
import tooltips.ToolTipManager;

import java.util.ArrayList;

/**
 * Implements PaperFragment.BottomSheetListener; its three callbacks at the end of the class either
 * switch the shown PDF or open the answer sheet.
 */
public class pdf_Viewer_PHY_2015_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener  {

    /**
     * Created in onCreate; showTooltip hands tips to it, and the Corrections menu path dismisses
     * all of them after opening the answer sheet.
     */
    ToolTipManager toolTipsManager;
    /**
     * Behavior of the sheet holding the tab pager; it starts hidden with zero peek height, so
     * hidden and collapsed both leave it off-screen.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Behavior of the sheet holding the toggle buttons; the methods below keep it in the opposite
     * state to the answer sheet.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    /**
     * SharedPreferences file name and key under which the number of tooltip showings is stored.
     */
    private static final String PREFS_NAME = "TooltipsPrefs";
    private static final String TOOLTIP_COUNT_KEY = "TooltipCount";
    /**
     * Last count read from preferences; both tooltip methods reload it before use, so its value
     * between calls is not relied on.
     */
    int count;
    /**
     * Set by the full-screen menu item; onBackPressed checks it to leave full screen instead of
     * closing the activity.
     */
    private boolean isFullscreenMode = false;
    private MaterialButtonToggleGroup toggleGroup;
    /**
     * True while the answer PDF fills fragment_layout; it decides which PDF the swap and listener
     * methods load and which button highlightButton checks.
     */
    private boolean onAnswersPage = false;
    /**
     * Position and alignment handed to ToolTip.Builder; nothing in this class changes them from 0.
     */
    int position = 0;
    int align = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_activities_layout_p1);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);   // setting screenshot disabler

        // Initialize and set up the tooltips manager
        toolTipsManager = new ToolTipManager();

        // Assumes the theme provides a support action bar; getSupportActionBar returns null
        // otherwise and these calls would throw.
        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("PHY 2015 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ColorDrawable drawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(drawable);


        // Load necessary elements
        replaceWithPaperFragment();
        ViewPager2 viewPager = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);
        // Four-page adapter; the tab mediator below labels the same positions, so page count and
        // labels must agree.
        viewPager.setAdapter(new pdf_Viewer_PHY_2015_paper_1.BottomSheetViewPagerClass(this));

        // Bottom sheet set up
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));
        // Hidden with zero peek height, so the answer sheet appears only when some path sets it to
        // expanded.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);

        bottomSheetButtonsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetButtons));
        LinearLayout buttonClose = findViewById(R.id.buttonClose);
        // The close control hides the answer sheet and brings the button sheet back.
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
                    // In BottomSheetBehavior an offset of 0 is the collapsed position, which with
                    // zero peek height is off-screen, so the buttons return once the answer sheet
                    // is dragged down to it.
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        // Must run before the tooltip check: it assigns toggleGroup, which the layout listener
        // below dereferences.
        highlightButton();
        // For example, a stored count of 2 gives true and the increment then stores 3, after which
        // later launches skip the tooltip.
        if (shouldShowTooltip()) {
            toggleGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the tooltip appear once per onCreate,
                    // after the toggle group has been measured, not on every layout pass.
                    toggleGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Show tooltip immediately
                    showTooltip();

                    // Increment tooltip count for future checks
                    incrementTooltipCount();
                }});}
    }
    /**
     * Anchors a blue tooltip on the toggle group inside the root view, using the position and
     * align fields, and lets toolTipsManager display it.
     */
    public void showTooltip() {
        ToolTip.Builder builder = new ToolTip.Builder(
                this,
                findViewById(R.id.toggleGroup),
                findViewById(R.id.root),
                position
        );
        builder.align = align;
        builder.backgroundColor = Color.BLUE;
        ToolTip tip = new ToolTip(builder);
        toolTipsManager.show(tip);
    }
    /**
     * Returns 0 for the count when the key has never been written, so a fresh install shows the
     * tooltip.
     */
    private boolean shouldShowTooltip() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        count = prefs.getInt(TOOLTIP_COUNT_KEY, 0);
        return count < 3; // Tooltip will show only if it hasn't been shown 3 times
    }
    /**
     * Re-reads the count and stores count + 1 with apply, which writes asynchronously; the next
     * onCreate sees the new value.
     */
    private void incrementTooltipCount() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        count = prefs.getInt(TOOLTIP_COUNT_KEY, 0);
        prefs.edit().putInt(TOOLTIP_COUNT_KEY, count + 1).apply();
    }

    /**
     * Shows a short toast; none of the parameters are used.
     */
    public void onTipDismissed(View view, int anchorId, boolean byUser) {
        Toast.makeText(getApplicationContext(), "Dismissed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks the toggle group up on each call and checks the button matching onAnswersPage, so each
     * change of that flag needs a call here to keep the highlight in step.
     */
    public void highlightButton(){
        toggleGroup = findViewById(R.id.toggleGroup);

        if (onAnswersPage) {
            // Highlight the answerBtn
            toggleGroup.check(R.id.answerBtn);
        } else {
            // Highlight the paperBtn
            toggleGroup.check(R.id.paperBtn);}}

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
            // counts as open and is closed; otherwise openMcqAnswer opens it and open tooltips are
            // cleared.
            case R.id.Corrections:
                // Handle the specific menu item
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN &&
                        bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    // Hide the bottom sheet
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    openMcqAnswer();
                    // Dismiss the tooltips
                    toolTipsManager.dismissAll();
                }
                highlightButton();
                return true;

            // Hides the status bar and action bar; the button sheet is shown if the answer sheet
            // is off-screen, so the controls remain reachable. The back button undoes this.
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
                    FragmentUtil.showAnswer("answers/answers_phy/answers_phy_paper_1/phy_answer_one_2015.pdf", list, "nxYb9T5]vPLrkSyZ", FragmentUtil.beginTransaction(fm, fm),R.id.fragment_layout);

                    onAnswersPage = true;

                } else {
                    // Revert back to paper view
                    replaceWithPaperFragment();
                    // replaceWithPaperFragment has already cleared the flag; this repeats it.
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
        FragmentUtil.showPaper("phy_paper_one_2015.pdf", "Q7=cS/!$Yh6\"y;3EM#_DZ9",FragmentUtil.beginTransaction(fm, fm),R.id.fragment_layout);
        onAnswersPage = false;}

    /**
     * Maps a pager position to its question range: pages 0 to 2 hold 16 questions each and page 3
     * the last two, e.g. position 2 gives "33 - 48". Any other position leaves the tab text unset.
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
     * Shared by the listener and the Corrections menu path: opens the answer sheet and hides the
     * button sheet.
     */
    @Override
    public void openMcqAnswer() {
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);}

    /**
     * Loads the answer PDF only while the paper is showing, so a repeated call leaves the current
     * fragment in place.
     */
    @Override
    public void openAnswerFragment() {
        if (!onAnswersPage) {
            // Load new answer
            ArrayList<String> list = FragmentUtil.createList("");
            FragmentManager fm = getSupportFragmentManager();
            FragmentUtil.showAnswer("answers/answers_phy/answers_phy_paper_1/phy_answer_one_2015.pdf", list, "nxYb9T5]vPLrkSyZ", FragmentUtil.beginTransaction(fm, fm),R.id.fragment_layout);
            onAnswersPage = true;
            highlightButton();}}

    /**
     * Mirror of openAnswerFragment: reloads the question PDF only while answers are showing.
     */
    @Override
    public void openPaperFragment() {
        if ( onAnswersPage){
        // Revert back to paper view
        FragmentManager fm = getSupportFragmentManager();
        FragmentUtil.showPaper("phy_paper_one_2015.pdf", "Q7=cS/!$Yh6\"y;3EM#_DZ9",FragmentUtil.beginTransaction(fm, fm),R.id.fragment_layout);
        onAnswersPage = false;
        highlightButton();}}

    /**
     * In full screen the first back press only restores the status bar and action bar; the next
     * press reaches the default handling.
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
     * Supplies the four answer pages: positions 1 to 3 build BottomSheetFragment2 to 4, and any
     * other position, in practice 0, builds BottomSheetFragment1. Each gets one entry per question
     * in order, so the counts 16, 16, 16 and 2 match the tab ranges.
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
                    return BottomSheetFragment2.newInstance("D","C","A","B","D","D","C","D","A","B","C","D","C","A","C","-");
                case 2:
                    return BottomSheetFragment3.newInstance("B","C","C","D","A","C","A","D","B","A","D","A","C","C","B","B");
                case 3:
                    return BottomSheetFragment4.newInstance("D","D");
                default:
                    return BottomSheetFragment1.newInstance("C","C","D","A","D","B","A","D","B","B","C","D","-","C","B","D");}}}
}
