/*
 * Displays the 2015 biology paper one in a fragment container and switches between the question
 * PDF and its answer PDF, with a bottom sheet of multiple-choice answer keys spread over four
 * tabs. Two BottomSheetBehavior instances work as a pair: opening the answer sheet hides the
 * button sheet, and closing it re-expands the button sheet, whether that happens from a menu item,
 * the close button or the slide callback. The onAnswersPage flag records which PDF is loaded, and
 * highlightButton mirrors it in the toggle group. A tooltip on the toggle group appears on at most
 * the first three launches, counted in shared preferences.
 */
package com.talnotec.bcc;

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
import tooltips.ToolTip;
import tooltips.ToolTipManager;

public class pdf_Viewer_BIO_2015_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {

    /**
     * Paired with bottomSheetBehavior. It stays expanded while the answer sheet is hidden and is
     * hidden while that sheet is expanded.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private MaterialButtonToggleGroup toggleGroup;
    ToolTipManager toolTipsManager;
    /**
     * Set by the full-screen menu item and cleared by the next back press, which that press then
     * spends on leaving full screen.
     */
    private boolean isFullscreenMode = false;
    /**
     * True while the answer PDF fills the fragment container; the swap item and highlightButton
     * read it to choose the other PDF and the checked button.
     */
    private boolean onAnswersPage = false;
    /**
     * Last tooltip count read from preferences; both tooltip methods overwrite it before using it.
     */
    int count;

    // tooltip
    int position = 0;
    /**
     * position and align are handed unchanged to the tooltip builder and stay 0 in this class.
     */
    int align = 0;
    private static final String PREFS_NAME = "TooltipsPrefs";
    private static final String TOOLTIP_COUNT_KEY = "TooltipCount";

    /**
     * Supplies the four answer-key tab pages; each factory receives its letters in question order
     * for that tab's range.
     */
    public static class BottomSheetViewPagerClass extends FragmentStateAdapter {

        /**
         * Provide a reference to the type of Fragments used; they must be able to be instantiated
         * from a default constructor.
         *
         * @param fragmentActivity The Fragment's Activity which owns this Adapter.
         */
        public BottomSheetViewPagerClass(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        /**
         * Create a fragment according to the position specified.
         *
         * @param position the specified position.
         * @return Returns a fragment Object
         */
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    // Sixteen entries, matching the label 1 - 16; pages two and three also take
                    // sixteen and page four takes two, for 50 questions in all.
                    return BottomSheetFragment1.newInstance("B", "C", "C", "C", "C", "C", "B", "C", "D", "B"
                            , "C", "D", "D", "A", "B", "B");
                case 1:
                    return BottomSheetFragment2.newInstance("C","A","B","A","B","","D","D","C","D","A"
                            ,"C","C","B","C","D");
                case 2:
                    return BottomSheetFragment3.newInstance("A","D","B","B","C","C","B","D","C","C","A","A"
                            ,"D","C","A","B");
                case 3:
                    return BottomSheetFragment4.newInstance("D","C");
                // ViewPager2 only requests positions 0 to 3 while getItemCount returns 4, so this
                // fallback to the first page's key is not normally reached.
                default:
                    return BottomSheetFragment1.newInstance("B", "C", "C", "C", "C", "C", "B", "C", "D", "B"
                            , "C", "D", "D", "A", "B", "B");
            }
        }

        /**
         * @return Return total number of pages
         */
        @Override
        public int getItemCount() {
            // Must stay equal to the cases above and the four labels in applyTabRangeLabel.
            return 4;
        }
    }

    private boolean shouldShowTooltip() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Also stores the count in the field. A missing key reads as 0, so a fresh install shows
        // the tooltip.
        count = prefs.getInt(TOOLTIP_COUNT_KEY, 0);
        return count < 3; // Show tooltip for the first 3 times
    }

    private void incrementTooltipCount() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        count = prefs.getInt(TOOLTIP_COUNT_KEY, 0);
        // Read-then-write persisted asynchronously by apply(); the count rises by one per shown
        // tooltip, e.g. after 0, 1 and 2 it reaches 3 and shouldShowTooltip turns false.
        prefs.edit().putInt(TOOLTIP_COUNT_KEY, count + 1).apply();
    }
    public void showTooltip() {
        // Anchors on the toggle group inside the root view, which needs laid-out views; this is
        // why onCreate defers the call to a global layout pass.
        ToolTip.Builder  builder = new ToolTip.Builder(
                this,
                findViewById(R.id.toggleGroup),
                findViewById(R.id.root),
                position
        );
        builder.align = align;
        builder.backgroundColor = Color.BLUE;
        toolTipsManager.show(new ToolTip(builder));

    }


    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {
        Toast.makeText(getApplicationContext(), "Dismissed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_activities_layout_p1);
        // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays such
        // as screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        toolTipsManager = new ToolTipManager();
        // set actionbar
        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("BIO 2015 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);


        // Loads the question PDF first, so onAnswersPage is false before highlightButton runs
        // later in onCreate.
        replaceWithPaperFragment();
        ViewPager2 viewPager2 = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);
       viewPager2.setAdapter(new pdf_Viewer_BIO_2015_paper_1.BottomSheetViewPagerClass(this));

        // Code for bottom sheet
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));
        // Hidden with zero peek height, so the answer sheet shows no edge until openMcqAnswer
        // expands it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);



        // Buttons Bottom sheet Code

        bottomSheetButtonsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetButtons));


        // Handle button click for closing the bottom sheet
        LinearLayout closeButton = findViewById(R.id.buttonClose);
        // Same effect as the static collapseSheetOnClick, but called directly on this instance.
        closeButton.setOnClickListener(view -> collapseSheets(view));

        TabLayoutMediator tabLayoutMediator = (new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                pdf_Viewer_BIO_2015_paper_1.setTabLabel(tab, position);
            }
        }));
        // attach() must run after the adapter is set on viewPager2, since the mediator builds one
        // tab per adapter item and labels each one through setTabLabel.
        tabLayoutMediator.attach();
        // Add a state change listener to the bottom sheet
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // With a peek height of 0, offset 0 is where the sheet has slid fully down;
                // reaching it restores the button sheet, just as the close button does. The test
                // is an exact float comparison.
                if (slideOffset == 0) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // highlight button
        highlightButton();
        if (shouldShowTooltip()) {
            toggleGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before anything else, so the tooltip is shown and counted only once
                    // rather than on every later layout pass.
                    toggleGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Call the tooltip method
                    showTooltip();
                    incrementTooltipCount();
                }
            });
        }

    }
    public static void setTabLabel(TabLayout.Tab tab, int position) {
        applyTabRangeLabel(tab,position);
    }
    /**
     * Maps the page index to its question range, e.g. position 2 gives 33 - 48; positions outside
     * 0 to 3 keep the empty label and leave the tab text unchanged.
     */
    private static void applyTabRangeLabel(TabLayout.Tab tab, int position) {
        String rangeLabel ="";
        if (position == 0) {
            rangeLabel = "1 - 16";
        } else if (position == 1) {
            rangeLabel = "17 - 32";
        } else if (position == 2) {
            rangeLabel = "33 - 48";
        }else if (position == 3) {
            rangeLabel = "49 - 50";
        }

        if (!rangeLabel.isEmpty()) {
            tab.setText(rangeLabel);
        }
    }
    @Override
    public void onBackPressed() {
        // If in full-screen mode, exit it first
        if (isFullscreenMode) {
            // Undoes only the window flag and the action bar; both bottom sheets keep whatever
            // state full-screen mode gave them.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  // Clear the flag
            getSupportActionBar().show();  // Show the action bar again
            isFullscreenMode = false;
        } else {
            super.onBackPressed();  // Default behavior
        }
    }
    /**
     * Looks the toggle group up again on each call, which also initialises the toggleGroup field
     * used elsewhere.
     */
    public void highlightButton() {
        toggleGroup = findViewById(R.id.toggleGroup);
        if (onAnswersPage) {
            toggleGroup.check(R.id.answerBtn);
        } else {
            toggleGroup.check(R.id.paperBtn);
        }
    }
    /**
     * Static wrapper around the private collapseSheets for callers that hold the activity as a
     * parameter.
     */
    public static void collapseSheetOnClick(pdf_Viewer_BIO_2015_paper_1 activity, View view) {
        activity.collapseSheets(view);
    }
    private void collapseSheets(View view) {
        // The button sheet is expanded before the answer sheet is hidden.
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Manage the activity's back button
            case android.R.id.home:
                // Manage the back button on actionbar
                finish();
                return true;
            case R.id.Corrections:
                // When its state is STATE_HIDDEN or STATE_COLLAPSED, the answer sheet is opened. Otherwise
                // this item closes it and expands the button sheet.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    openMcqAnswer();
                    toolTipsManager.dismissAll();
                }else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                // Runs in both branches. Sheet state does not change onAnswersPage, so this only
                // re-asserts the current selection.
                highlightButton();
                return true;
            case R.id.Enter_Full_Screen:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  // Set the flag
                getSupportActionBar().hide();  // Hide the action bar

                // The button sheet is expanded only while the key is STATE_HIDDEN or STATE_COLLAPSED.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                isFullscreenMode = true;
                return true;
            case R.id.SwapQ_and_A:
                if (onAnswersPage) {
                    // replaceWithPaperFragment clears onAnswersPage itself, and the next line sets
                    // it again.
                    replaceWithPaperFragment();
                    onAnswersPage = false;
                }else {
                    // The list and the string literal go unchanged into FragmentUtil.showAnswer,
                    // together with the 2015 answer asset path and the container id.
                    ArrayList<String > dataMatrix = FragmentUtil.createList("");
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    FragmentUtil.showAnswer(
                            "answers/answers_bio/answers_bio_paper_1/bio_answer_one_2015.pdf",dataMatrix , "nxYb9T5]vPLrkSyZ",
                          FragmentUtil.beginTransaction(fragmentManager, fragmentManager),
                            R.id.fragment_layout);

                    onAnswersPage = true;
                }
                // Runs after the flag has changed, so the checked toggle button matches the PDF
                // just loaded.
                highlightButton();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.menu_bar_for_pdf_pages_viewer, menu);
        return true;
    }

    // Handle button clicks from the fragment
    @Override
    public void openMcqAnswer() {
        highlightButton();
        // Hides the button sheet before expanding the answer sheet, so the two are not expanded
        // together.
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void openAnswerFragment(){
        if (!onAnswersPage) { //if its not on answers page opened
            ArrayList<String> dataMatrix = FragmentUtil.createList("");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showAnswer(
                    "answers/answers_bio/answers_bio_paper_1/bio_answer_one_2015.pdf",
                    dataMatrix,
                    "nxYb9T5]vPLrkSyZ",
                    FragmentUtil.beginTransaction(fragmentManager, fragmentManager),
                    R.id.fragment_layout);
            onAnswersPage = true;

            // Only runs when the answers were actually loaded, keeping the toggle group in step
            // with the flag.
            highlightButton();
        }
    }

    @Override
    public void openPaperFragment() {
        // Does nothing when the paper is already shown, so repeated calls do not reload the PDF.
        if (onAnswersPage) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showPaper("bio_paper_one_2015.pdf", "AK<D,4h5>;mcn=8J#Q%PYN", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = false;
            highlightButton();
        }
    }


    /**
     * Called from onCreate and the swap item. Unlike openPaperFragment, it reloads the paper
     * unconditionally and does not update the toggle group itself.
     */
    public void replaceWithPaperFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentUtil.showPaper("bio_paper_one_2015.pdf", "AK<D,4h5>;mcn=8J#Q%PYN", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
        onAnswersPage = false;  // Now we're on the paper page
    }
}
