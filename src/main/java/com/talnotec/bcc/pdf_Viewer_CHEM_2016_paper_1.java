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

import java.util.ArrayList;

import util.FragmentUtil;

/**
 * Shows the 2016 chemistry paper 1 and its answers in one fragment container, with a bottom sheet
 * of answer letters in four tabs. onAnswersPage must always match what was last put into
 * R.id.fragment_layout, because the swap item, the toggle highlight and the open methods all
 * branch on it.
 */
public class pdf_Viewer_CHEM_2016_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener
{
    private MaterialButtonToggleGroup toggleGroup;
    private boolean isFullscreenMode = false; //track full screen mode
    private boolean onAnswersPage = false; // Track if the current fragment is the answers fragment
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    /**
     * Looks the toggle group up again on every call and picks the button from onAnswersPage, so
     * call it only after that flag has been updated.
     */
    public void highlightButton()
    {
        toggleGroup = findViewById(R.id.toggleGroup);
        if (onAnswersPage) toggleGroup.check(R.id.answerBtn);
        else toggleGroup.check(R.id.paperBtn);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button by closing this page
                finish();
                return true;
            // The button strip is raised only when the answer sheet is hidden or collapsed, so it
            // never goes up over an open sheet. Back undoes full screen before it can leave the
            // page.
            case R.id.Enter_Full_Screen:
                // Enter full screen mode
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                // Open the buttons if the bottom sheet is closed.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN
                        || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED); //Then open the button
                isFullscreenMode = true; // Update the flag
                return true;
            // The flag is flipped after each replace so the next press goes the other way, and
            // highlightButton below reads the new value.
            case R.id.SwapQ_and_A:
                if (!onAnswersPage) { //If user is searching for the question paper, when swapping, search for the answers

                    ArrayList<String> list = FragmentUtil.createList("");
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentUtil.showAnswer("answers/answers_chem/answers_chem_paper_1/chem_answer_one_2016.pdf", list, "KDv6{b:7ad-%u!4'", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
                    onAnswersPage = true;
                }
                else //user currently on the answers, when swapping search for the paper
                {
                    replaceWithPaperFragment();
                    onAnswersPage = false;
                }
                highlightButton();//so that the user knows what "mode" the app is currently in
                return true;
            case R.id.Corrections:
                // Any state other than hidden or collapsed counts as open, including dragging and
                // settling, so a press mid-slide closes the sheet rather than reopening it.
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED)
                {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN); //Close the bottom sheet first
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED); //Then open the button
                }
                else openMcqAnswer();
                highlightButton();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {
        // In full screen the first Back only restores the window and action bar and stays on the
        // page; the next Back leaves.
        if (isFullscreenMode) {
            // Exit full screen mode
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            isFullscreenMode = false; // Update the flag
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bar_for_pdf_pages_viewer, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Infate the layout file
        setContentView(R.layout.pdfviewer_activities_layout_p1);
        // Prevent user from taking a screenshot
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Question");
        actionBar.setSubtitle("CHEM 2016 Paper 1");
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        //Background color of the toolbar
        ColorDrawable color = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(color);
        // Runs on every creation, including recreation with a saved state, so the page always
        // starts on the question paper with onAnswersPage false.
        replaceWithPaperFragment();
        ViewPager2 viewPager = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);
        //Link the viewPager2 with the bottomSheetViewPagerClass
        viewPager.setAdapter(new BottomSheetViewPagerClass(this));
        LinearLayout bottomSheetLayout = findViewById(R.id.bottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);

        LinearLayout bottomSheetButtons = findViewById(R.id.bottomSheetButtons);
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(bottomSheetButtons);

        LinearLayout buttons = findViewById(R.id.buttonClose);
        buttons.setOnClickListener(v -> {
            // Close the bottom sheet behavior when the close button is clicked
            bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
        // The mediator asks for a label once per adapter position, 0 to 3.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // This is where you set the labels of the tabs
            updateTabLabel(tab, position);
        }).attach();

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Handle state changes if needed
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Only an offset of exactly 0.0f raises the button strip again; offsets in between
                // during a slide leave it as it is.
                if (slideOffset == 0.0f) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        highlightButton();
    }

    /**
     * Four pages of answer letters. The counts must agree with updateTabLabel: 16 + 16 + 16 + 2 =
     * 50 questions, so changing getItemCount needs matching cases in both switches.
     */
    public static class BottomSheetViewPagerClass extends FragmentStateAdapter
    {
        //constructor
        public BottomSheetViewPagerClass(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            return 4; // Number of fragments will be the 4 tabs
        }

        @NonNull
        @Override
        public Fragment createFragment(int position)
        {
            // Create fragment based on tab position
            switch (position) {
                case 1:
                    // Sixteen letters, one per question in the tab label "17 - 32", in that order.
                    return BottomSheetFragment2.newInstance("D", "A", "C", "B", "D", "D", "B", "C", "D", "A", "A", "D", "A", "C", "A", "D");
                case 2:
                    return BottomSheetFragment3.newInstance("B", "C", "C", "C", "C", "C", "D", "D", "B", "B", "A", "D", "C", "D", "D", "B");
                case 3:
                    // The last tab holds only two letters, for questions 49 and 50.
                    return BottomSheetFragment4.newInstance("D", "A");
                default:
                    // Position 0 lands here, as would any position outside 0 to 3; getItemCount
                    // keeps the pager to 0 to 3.
                    return BottomSheetFragment1.newInstance("A", "C", "C", "D", "A", "C", "B", "A", "B", "C", "D", "B", "B", "A", "C", "C");
            }
        }
    }
    /**
     * A position outside 0 to 3 returns early and leaves the tab without a label.
     */
    private static void updateTabLabel(TabLayout.Tab tab, int position) {
        String label = "";
        // Create labels for the tabs based on fragment position
        switch (position) {
            case 0:
                label = "1 - 16";
                break;
            case 1:
                label = "17 - 32";
                break;
            case 2:
                label = "33 - 48";
                break;
            case 3:
                label = "49 - 50";
                break;
            default:
                return;
        }
        tab.setText(label);
    }
    // Open the answers fragment
    @Override
    public void openAnswerFragment()
    {
        // Guarded by the flag, so a repeat call while the answers are shown does not replace the
        // fragment again.
        if (!onAnswersPage)
        {
            ArrayList<String> list = FragmentUtil.createList("");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showAnswer("answers/answers_chem/answers_chem_paper_1/chem_answer_one_2016.pdf", list, "KDv6{b:7ad-%u!4'", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = true;
        }
    }

    @Override
    public void openPaperFragment()
    {
        // Only replaces when the answers are showing; otherwise the paper already on screen is
        // kept.
        if (onAnswersPage)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showPaper("chem_paper_one_2016.pdf", "h#R5]=%MEfX8`~xPw-'q:}", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = false;
        }
    }
    // Replace current fragment with PaperFragment
    public void replaceWithPaperFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentUtil.showPaper("chem_paper_one_2016.pdf", "h#R5]=%MEfX8`~xPw-'q:}", FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
        onAnswersPage = false;
    }
    @Override
    public void openMcqAnswer()
    {
        // The toggle is refreshed first; the button strip gets STATE_HIDDEN before the sheet gets
        // STATE_EXPANDED, the reverse order of the close paths.
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN); //Hide the buttons
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED); //Open the bottom sheet
    }
}
