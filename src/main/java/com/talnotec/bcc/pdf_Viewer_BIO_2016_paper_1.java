/*
 * Displays the 2016 biology paper one and its answer PDF in one fragment container, with a
 * four-tab bottom sheet of multiple-choice answer keys. The answer sheet and the button sheet
 * change as a pair through collapseSheets, the Corrections item, openMcqAnswer and the slide
 * callback. onAnswersPage tracks which PDF is loaded, and highlightButton reflects it in the
 * toggle group. The close button reaches collapseSheets through PaperClickListener with kind 0,
 * which casts the activity back to this class.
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
import tooltips.ToolTipManager;

public class pdf_Viewer_BIO_2016_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {
    /**
     * Expanded whenever the answer sheet is closed, and hidden while it is open.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private MaterialButtonToggleGroup toggleGroup;
    /**
     * Created in onCreate; in this class it is only used to dismiss tooltips when the answer sheet
     * opens.
     */
    ToolTipManager toolTipsManager;
    private boolean isFullscreenMode = false;
    /**
     * Decides which PDF the swap item loads next and which toggle button highlightButton checks.
     */
    private boolean onAnswersPage = false;

    /**
     * Four pages of answer keys; each factory receives its letters in question order for its tab's
     * range.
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
                    // Sixteen letters for questions 1 - 16; pages two and three also get sixteen
                    // and page four gets two, 50 in all.
                    return BottomSheetFragment1.newInstance("C","A","A","C","D","D","B","D",
                            "B","D","B","C","B","D","A","D");
                case 1:
                    return BottomSheetFragment2.newInstance("C","A","A","A","C","","B","B",
                            "B","A","A","A","B","C","B","B");
                case 2:
                    return BottomSheetFragment3.newInstance("B","B","B","C","A","A","D","D",
                            "D","C","A","B","C","D","D","A");
                case 3:
                    return BottomSheetFragment4.newInstance("B","A");
                // Only reached for positions outside 0 to 3, which ViewPager2 does not request
                // while getItemCount is 4.
                default:
                    return BottomSheetFragment1.newInstance("C","A","A","C","D","D","B","D",
                            "B","D","B","C","B","D","A","D");
            }
        }

        /**
         * @return Return total number of pages
         */
        @Override
        public int getItemCount() {
            // Kept equal to the cases above and the labels in applyTabRangeLabel.
            return 4;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_activities_layout_p1);
        // FLAG_SECURE blocks screenshots and keeps the content off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        toolTipsManager = new ToolTipManager();

        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("BIO 2016 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        // Set up before the answer sheet's slide callback is added, since that callback expands
        // this sheet.
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetButtons));
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);


        // replace with paper fragment at first
        replaceWithPaperFragment();



        ViewPager2 viewPager2 = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);
        viewPager2.setAdapter(new pdf_Viewer_BIO_2016_paper_1.BottomSheetViewPagerClass(this));

        // Code for bottom sheet
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));
        // Hidden with no peek height, so nothing of the answer sheet shows until openMcqAnswer.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);


        // Handle button click for closing the bottom sheet
        LinearLayout closeButton = findViewById(R.id.buttonClose);
        // Kind 0 makes PaperClickListener cast this activity to pdf_Viewer_BIO_2016_paper_1 and
        // call collapseSheetOnClick, which reaches collapseSheets.
        closeButton.setOnClickListener(new PaperClickListener(this, 0));

        TabLayoutMediator tabLayoutMediator = (new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                pdf_Viewer_BIO_2016_paper_1.setTabLabel(tab, position);
            }
        }));
        // Must run after setAdapter; the mediator builds one tab per adapter item and labels each
        // one through setTabLabel.
        tabLayoutMediator.attach();
        // Add a state change listener to the bottom sheet
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // With peek height 0, offset 0 is where the sheet has slid fully down; reaching it
                // brings the button sheet back, as the close button does.
                if (slideOffset == 0) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // highlight button
        highlightButton();
    }
    public static void setTabLabel(TabLayout.Tab tab, int position) {
        applyTabRangeLabel(tab,position);
    }
    /**
     * Maps the page index to its question range, e.g. position 2 gives 33 - 48; other positions
     * leave the tab text unset.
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

    /**
     * Static wrapper so that PaperClickListener can reach the private collapseSheets, with the
     * activity passed as an argument.
     */
    public static void collapseSheetOnClick(pdf_Viewer_BIO_2016_paper_1 activity, View view) {
        activity.collapseSheets(view);
    }

    private void collapseSheets(View view) {
        // The button sheet is expanded before the answer sheet is hidden.
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
    @Override
    public void onBackPressed() {
        // If in full-screen mode, exit it first
        if (isFullscreenMode) {
            // Restores only the window flag and the action bar; the sheets keep their current
            // states.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  // Clear the flag
            getSupportActionBar().show();  // Show the action bar again
            isFullscreenMode = false;
        } else {
            super.onBackPressed();  // Default behavior
        }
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
                // When its state is STATE_HIDDEN or STATE_COLLAPSED, openMcqAnswer is called. Otherwise
                // this item closes the answer sheet and expands the button sheet.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    openMcqAnswer();
                    toolTipsManager.dismissAll();
                }else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                // Re-applied in both branches; sheet state leaves onAnswersPage unchanged.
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
                    // along with the 2016 answer asset path and the container id.
                    ArrayList<String > dataMatrix = FragmentUtil.createList("");
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    FragmentUtil.showAnswer(
                            "answers/answers_bio/answers_bio_paper_1/bio_answer_two_2016.pdf",dataMatrix , "KDv6{b:7ad-%u!4'",
                            FragmentUtil.beginTransaction(fragmentManager, fragmentManager),
                            R.id.fragment_layout);

                    onAnswersPage = true;
                }
                // Runs after the flag changes, so the checked button matches the PDF just loaded.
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
        // Hides the button sheet first, then expands the answer sheet.
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void openAnswerFragment(){
        // Skips reloading when the answers are already shown; the toggle group is not updated on
        // this path.
        if (!onAnswersPage) { //if its not on answers page opened
            ArrayList<String> dataMatrix = FragmentUtil.createList("");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showAnswer(
                    "answers/answers_bio/answers_bio_paper_1/bio_answer_two_2016.pdf",
                    dataMatrix,
                    "KDv6{b:7ad-%u!4'",
                    FragmentUtil.beginTransaction(fragmentManager, fragmentManager),
                    R.id.fragment_layout);
            onAnswersPage = true;
        }
    }

    @Override
    public void openPaperFragment() {
        // Skips reloading when the paper is already shown; the toggle group is not updated on this
        // path either.
        if (onAnswersPage) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showPaper("bio_paper_one_2016.pdf", "nuFJ^U\"!9cxKX_emd*/vTZ", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = false;
        }
    }

    public void highlightButton() {
        // Looks the toggle group up again on each call and checks the button that matches
        // onAnswersPage.
        toggleGroup = findViewById(R.id.toggleGroup);
        if (onAnswersPage) {
            toggleGroup.check(R.id.answerBtn);
        } else {
            toggleGroup.check(R.id.paperBtn);
        }
    }

    /**
     * Reloads the question PDF unconditionally, unlike openPaperFragment, which skips the reload
     * when the paper is already shown.
     */
    public void replaceWithPaperFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentUtil.showPaper("bio_paper_one_2016.pdf", "nuFJ^U\"!9cxKX_emd*/vTZ", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
        onAnswersPage = false;  // Now we're on the paper page
    }
}
