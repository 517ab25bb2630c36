/*
 * Shows the paper and answer PDFs in one fragment container and keeps a four-tab bottom sheet of
 * letter lists for questions 1 to 50. onCreate shows the paper, builds the tabbed letter sheet,
 * and links it with a buttons sheet whose mcq and close buttons switch between the two sheets.
 * onAnswersPage tracks which PDF is displayed. The swap menu, openAnswerFragment,
 * openPaperFragment and highlightButton must keep it current, because highlightButton picks the
 * checked toggle from it alone. isFullscreenMode makes Back undo fullscreen before closing the
 * activity.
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

import androidx.appcompat.app.ActionBar;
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

public class pdf_Viewer_PHY_2022_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {

    private boolean isFullscreenMode = false; // Track fullscreen mode state
    /**
     * Starts false because onCreate shows the paper before anything else.
     */
    private boolean onAnswersPage = false;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    private MaterialButtonToggleGroup toggleGroup;

    public void highlightButton() {
        // Looked up on every call, so it works regardless of whether onCreate has set the field.
        toggleGroup = findViewById(R.id.toggleGroup);
        if (onAnswersPage){
            toggleGroup.check(R.id.answerBtn);
        }else{
            toggleGroup.check(R.id.paperBtn);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.SwapQ_and_A:
                if (!onAnswersPage){
                    // This inlines the body of openAnswerFragment: the same string, asset path,
                    // empty-string list from createList and transaction go to
                    // FragmentUtil.showAnswer for R.id.fragment_layout.
                    String password = "Nb=6]@9S~{mTk:HP";
                    ArrayList<String> list = FragmentUtil.createList("");
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentUtil.showAnswer("answers/answers_phy/answers_phy_paper_1/phy_answer_one_2022.pdf", list, password,
                            FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
                    // Set here because this branch does not go through openAnswerFragment.
                    onAnswersPage = true;
                }else{
                    replaceWithPaperFragment();
                    // replaceWithPaperFragment never touches the flag, so it is cleared here.
                    // Otherwise highlightButton would still check answerBtn.
                    onAnswersPage = false;
                }
                highlightButton();
                return true;
            case R.id.Correction:
                // The letter sheet has peek height 0, so COLLAPSED and HIDDEN both mean nothing
                // visible and both open it. Any other state closes it and restores the buttons
                // sheet.
                if ((bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) || (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                highlightButton();
                return true;
            case R.id.Enter_Full_Screen:
                // This hides the status bar and action bar. The buttons sheet is raised only when
                // the letter sheet is closed, so the two are never expanded together.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                // onBackPressed reads this to restore the bars on the next Back.
                isFullscreenMode = true;
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This screen uses its own menu resource. onOptionsItemSelected expects it to contain
        // SwapQ_and_A, Correction and Enter_Full_Screen.
        getMenuInflater().inflate(R.menu.menu_bar_for_p1_free, menu);
        return true;
    }

    @Override
    public void openMcqAnswer() {
        // highlightButton runs first, so the toggle matches onAnswersPage before the sheets move.
        highlightButton();
        // Hide the buttons sheet and expand the answer sheet
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void openAnswerFragment() {
        // check if alrady on answers page
        if(!(onAnswersPage)) {
            String password = "Nb=6]@9S~{mTk:HP";
            ArrayList<String> list = FragmentUtil.createList("");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showAnswer("answers/answers_phy/answers_phy_paper_1/phy_answer_one_2022.pdf", list, password,
                    FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = true;
        }
    }

    @Override
    public void openPaperFragment() {

        // check if already on the question page
        if (onAnswersPage){
            String password = "YeB`WK53@(#_]&=:jq,UFt";
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showPaper("phy_paper_one_2022.pdf", password,
                    FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = false;
        }
    }

    /**
     * Always reloads the paper and leaves onAnswersPage unchanged. Callers must set the flag
     * themselves, as the swap menu does.
     */
    public void replaceWithPaperFragment() {
        String password = "YeB`WK53@(#_]&=:jq,UFt";
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentUtil.showPaper("phy_paper_one_2022.pdf", password,
                FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_activities_layout_free);
        // With FLAG_SECURE the window content is blocked from screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Question");
        getSupportActionBar().setSubtitle("PHY 2022 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        // Shows the paper first, consistent with onAnswersPage starting false.
        replaceWithPaperFragment();

        // Initialize ViewPager2 and TabLayout
        ViewPager2 viewPager = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);

        // Set up adapter for ViewPager2
        BottomSheetViewPagerClass adapter = new BottomSheetViewPagerClass(this);
        viewPager.setAdapter(adapter);

        // Bottom Sheet Behavior
        LinearLayout bottomSheet = findViewById(R.id.bottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // A peek height of 0 makes the collapsed state invisible, which is why COLLAPSED and
        // HIDDEN are checked together elsewhere.
        bottomSheetBehavior.setPeekHeight(0);

        LinearLayout bottomSheetButton = findViewById(R.id.bottomSheetButtons);
        // The buttons sheet stays in the state the layout declares.
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(bottomSheetButton);

        //        configuration for mcq button in bottom sheet button
        View mcqButton = findViewById(R.id.mcq);
        // Clicks on the mcq view are handled by a PaperClickListener built with this activity and
        // 6.
        mcqButton.setOnClickListener(new PaperClickListener(this, 6));

//        configuration for close button in bottom sheet button
        LinearLayout closeButton = findViewById(R.id.buttonClose);
        // This undoes openMcqAnswer: the letter sheet hides and the buttons sheet returns.
        closeButton.setOnClickListener(view -> {
            bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });

        // Set up Tab and ViewPager2 together
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> setTabTitle(tab, position));
        // The adapter must already be set on the ViewPager2, because TabLayoutMediator.attach
        // throws otherwise.
        tabLayoutMediator.attach();

        // Set up BottomSheetCallback to bring back the buttons sheet
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Check if the bottom sheet is in the collapsed state (visible height 0)
                if (slideOffset == 0) {
                    // Show the buttons sheet again
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        // Checks paperBtn at start, since onAnswersPage is still false.
        highlightButton();
    }
    public static void setTabTitle(TabLayout.Tab tab, int position) {
        applyTabTitle(tab, position);
    }
    /**
     * Static entry point that routes a click to the given activity's handleMcqClick. It needs a
     * live activity instance.
     */
    public static void onMcqButtonClick(pdf_Viewer_PHY_2022_paper_1 activity, View view) {
        activity.handleMcqClick(view);
    }

    /**
     * The view argument is ignored; every call opens the letter sheet through openMcqAnswer.
     */
    private void handleMcqClick(View view) {
        openMcqAnswer();
    }
    /**
     * Labels tabs 0 to 3 with question ranges. Other positions return early without text, which
     * cannot happen while getItemCount returns 4.
     */
    private static void applyTabTitle(TabLayout.Tab tab, int position) {
        String title;
        switch (position) {
            case 0:
                title = "1 - 16";
                break;
            case 1:
                title = "17 - 32";
                break;
            case 2:
                title = "33 - 48";
                break;
            case 3:
                title = "49 - 50";
                break;
            default:
                return;
        }
        tab.setText(title);
    }

    /**
     * Pages are built lazily by createFragment and bound to the activity's lifecycle.
     */
    public static class BottomSheetViewPagerClass extends FragmentStateAdapter {

        public BottomSheetViewPagerClass(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 is handled by default, giving BottomSheetFragment1 for the "1 - 16" tab.
            switch (position) {
                case 1:
                    // Sixteen values for the "17 - 32" tab.
                    return BottomSheetFragment2.newInstance("C", "B", "A", "A", "C", "C", "B","D", "C", "A", "C", "D", "D", "A", "A", "A");
                case 2:
                    return BottomSheetFragment3.newInstance("C", "D", "B", "B", "C", "B", "D", "A", "C", "D", "C", "A", "B", "A", "C", "D");
                case 3:
                    // Only two values, for questions 49 and 50. Adding 16 + 16 + 16 + 2 gives the
                    // 50 questions the tab labels cover.
                    return BottomSheetFragment4.newInstance("A", "B");
                default:
                    return BottomSheetFragment1.newInstance("C", "C", "A", "B", "A", "A", "A", "B", "D", "C", "C", "A", "B", "D", "A", "D");
            }
        }

        @Override
        public int getItemCount() {
            // Must match the cases in createFragment and applyTabTitle; a fifth page would get an
            // untitled tab and a BottomSheetFragment1.
            return 4; // Four bottom sheet fragments
        }
    }

    @Override
    public void onBackPressed() {
        // Fullscreen is undone first and the flag cleared, so only a second Back reaches super and
        // closes the activity.
        if (isFullscreenMode) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            isFullscreenMode = false;
        } else {
            super.onBackPressed();
        }
    }
}
