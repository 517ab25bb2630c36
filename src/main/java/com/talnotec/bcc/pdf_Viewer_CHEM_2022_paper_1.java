/*
 * Shows one chemistry question paper as a PDF in a single fragment container, lets the reader swap
 * it for the matching answer PDF, and offers a bottom sheet of multiple-choice answers split over
 * four swipeable tabs. Two Material bottom sheets share the bottom edge and are kept apart:
 * opening the answer sheet hides the button bar, and closing it brings the bar back. The
 * onAnswersPage flag records which PDF fills the container and is read by every swap path and by
 * highlightButton. Full-screen mode is entered from the menu and left with the back key.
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

/**
 * The BottomSheetListener methods offer a second way to swap PDFs or open the answer sheet,
 * working on the same flag and sheets as the menu items.
 */
public class pdf_Viewer_CHEM_2022_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener
{
    /**
     * Sheet holding the tabbed answers; it starts hidden with zero peek height, so its collapsed
     * and hidden states both leave nothing on screen.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Button bar sharing the bottom edge with the answer sheet; it is expanded whenever the answer
     * sheet is put away and hidden while the answer sheet is expanded.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;

    /**
     * Set by the full-screen menu item; onBackPressed uses one back press to undo full screen
     * instead of closing the activity.
     */
    private boolean isFullscreenMode = false;
    /**
     * True while the answer PDF fills the container, false while the question paper does; it
     * starts false because onCreate loads the paper.
     */
    private boolean onAnswersPage = false;

    private MaterialButtonToggleGroup toggleGroup;

    /**
     * Checks answerBtn when the answer PDF is shown and paperBtn otherwise. The group is looked up
     * again on each call and stored in toggleGroup.
     */
    public void highlightButton()
    {
        toggleGroup = findViewById(R.id.toggleGroup);
        int i = onAnswersPage ? R.id.answerBtn : R.id.paperBtn;
        toggleGroup.check(i);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item returns true so the event stops here; unknown items go to the
        // superclass.
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate arrives as android.R.id.home and closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;

            case R.id.SwapQ_and_A:

                // Loads the answer PDF while the paper is shown, otherwise reloads the paper, and
                // flips the flag to match what was loaded.
                if (!onAnswersPage)
                {
                    ArrayList<String> list = FragmentUtil.createList("");
                    FragmentManager fm = getSupportFragmentManager();
                    int id = R.id.fragment_layout;

                    // The answer PDF and the paper are opened with different password strings,
                    // each through a FragmentUtil transaction into fragment_layout.
                    FragmentUtil.showAnswer("answers/answers_chem/answers_chem_paper_1/chem_answer_one_2022.pdf",
                            list, "Nb=6]@9S~{mTk:HP", FragmentUtil.beginTransaction(fm, fm), id);

                    onAnswersPage = true;
                }
                else
                {
                    replaceWithPaperFragment();
                    // replaceWithPaperFragment leaves the flag alone, so it is cleared here.
                    onAnswersPage = false;
                }
                // Moves the checked toggle button to the PDF now shown.
                highlightButton();
                return true;

            // Any answer-sheet state other than hidden or collapsed counts as open and is hidden;
            // hidden or collapsed counts as closed and is expanded. The button bar always takes
            // the opposite state.
            case R.id.Correction:

                // Toggle between the answer sheet and the button bar
                if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN &&
                        bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED)
                {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                else
                {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                highlightButton();
                return true;

            // Hides the status bar and the action bar; onBackPressed restores both.
            case R.id.Enter_Full_Screen:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();

                // With the answer sheet put away the button bar is expanded; an open answer sheet
                // is left as it is.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN ||
                        bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                isFullscreenMode = true;
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the answer PDF only while the paper is shown, so a repeated call does not reload the
     * same file.
     */
    @Override
    public void openAnswerFragment()
    {
        if (!onAnswersPage)
        {
            ArrayList<String> list = FragmentUtil.createList("");
            FragmentManager fm = getSupportFragmentManager();
            int id = R.id.fragment_layout;
            FragmentUtil.showAnswer("answers/answers_chem/answers_chem_paper_1/chem_answer_one_2022.pdf",
                    list, "Nb=6]@9S~{mTk:HP", FragmentUtil.beginTransaction(fm, fm), id);
            onAnswersPage = true;
        }
    }

    /**
     * Reloads the paper only while the answer PDF is shown, then clears the flag.
     */
    @Override
    public void openPaperFragment()
    {
        if (onAnswersPage)
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentUtil.showPaper("chem_paper_one_2022.pdf",
                    "y?Y4Z26H9>:wL.~St#;cWU", FragmentUtil.beginTransaction(fm, fm), R.id.fragment_layout);
            onAnswersPage = false;
        }
    }

    /**
     * Loads the question paper into fragment_layout without touching onAnswersPage; callers
     * switching away from the answers must clear the flag themselves.
     */
    public void replaceWithPaperFragment()
    {
        String password = "y?Y4Z26H9>:wL.~St#;cWU";

        FragmentManager fm = getSupportFragmentManager();
        FragmentUtil.showPaper("chem_paper_one_2022.pdf", password,
                FragmentUtil.beginTransaction(fm, fm), R.id.fragment_layout);
    }

    /**
     * Click handler for the mcq view, attached in onCreate.
     */
    public void Handle_McqButton_Click(View view)
    {
        openMcqAnswer();
    }

    /**
     * The first back press after entering full screen restores the window and the action bar; only
     * a later press reaches the default handling.
     */
    @Override
    public void onBackPressed()
    {

        if (isFullscreenMode)
        {
            // Exit full-screen mode
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            isFullscreenMode = false;
        }
        else
        {
            super.onBackPressed();
        }
    }


    /**
     * Sets up the window and action bar, then the paper PDF, the answer pager, both bottom sheets
     * and their listeners. Both behaviours are fetched before the click and slide handlers that
     * use them are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_activities_layout_free);
        // FLAG_SECURE marks the window content as secure, so the system keeps it out of
        // screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle("Question");

        getSupportActionBar().setSubtitle("CHEM 2022 Paper 1");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        // onAnswersPage is still false here, so the paper is the first PDF shown and
        // highlightButton at the end matches it.
        replaceWithPaperFragment();

        ViewPager2 viewPager = findViewById(R.id.bottomSheetViewPager);
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);

        // setting up mcq answer section
        BottomSheetViewPagerClass viewPagerAdapter;
        // Four pages, one per question range; see createFragment.
        viewPagerAdapter = new BottomSheetViewPagerClass(this);
        viewPager.setAdapter(viewPagerAdapter);

        LinearLayout bottomSheet = findViewById(R.id.bottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Hidden with zero peek height, the answer sheet takes no space until expanded.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);

        LinearLayout bottomSheetButtons = findViewById(R.id.bottomSheetButtons);
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(bottomSheetButtons);

        View mcqButton = findViewById(R.id.mcq);
        mcqButton.setOnClickListener(v ->
        {
            Handle_McqButton_Click(v);
        });

        // The close button on the answer sheet brings the button bar back and hides the sheet.
        LinearLayout close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Show the button bar again and hide the answer sheet
                bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        // Attach TabLayout with ViewPager2 for swiping
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> setTabRangeLabel(tab, position)).attach();

        // Only sliding is watched. An offset of exactly 0 is the collapsed position, which shows
        // nothing at zero peek height, and it brings the button bar back; offsets below 0 lie
        // between collapsed and hidden.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {
                if (slideOffset==0)
                {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Checks paperBtn, since onAnswersPage is false after creation.
        highlightButton();
    }

    /**
     * Labels tab positions 0 to 3 with the question ranges their pages hold: three pages of 16 and
     * a last page of 2, 50 questions in all. Any other position leaves the tab text as it was.
     */
    public static void setTabRangeLabel(TabLayout.Tab tab, int position)
    {
        String tabTitle = null;
        if (position == 0)
        {
            tabTitle = "1 - 16";
        }
        else if (position == 1)
        {
            tabTitle = "17 - 32";
        }
        else if (position == 2)
        {
            tabTitle = "33 - 48";
        }
        else if (position == 3)
        {
            tabTitle = "49 - 50";
        }

        if (tabTitle != null)
        {
            tab.setText(tabTitle);
        }
    }

    /**
     * Supplies the four answer pages; each fragment gets the letters for its range in question
     * order, e.g. position 1 covers questions 17 to 32, so BottomSheetFragment2 gets 16 letters.
     */
    public  static class BottomSheetViewPagerClass extends FragmentStateAdapter
    {
        public BottomSheetViewPagerClass(@NonNull FragmentActivity fragmentActivity)
        {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position)
        {
            // Positions 1 to 3 have their own case; position 0, and any other value, falls to
            // default and gets the answers to questions 1 to 16.
            switch (position)
            {
                case 1:
                    return BottomSheetFragment2.newInstance("C",
                            "A","D","A",
                            "C","B","D","C","B",
                            "D","D","A","C","B",
                            "C","D");
                case 2:
                    return BottomSheetFragment3.newInstance("B",
                            "D","A","C",
                            "C","B","B","A","C",
                            "D","D","B","A","D",
                            "C","A");
                // The last page holds only the 2 answers for questions 49 and 50.
                case 3:
                    return BottomSheetFragment4.newInstance("B","B");
                default:
                    return BottomSheetFragment1.newInstance("A",
                            "B","B","A",
                            "D","C","A","B",
                            "D","C","D","B",
                            "A","B","D","C");
            }
        }

        /**
         * Must equal the number of ranges in setTabRangeLabel; a larger count would add unlabelled
         * tabs that repeat the first page.
         */
        @Override
        public int getItemCount()
        {
            return 4; // Number of fragments in ViewPager
        }
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bar_for_p1_free, menu);
        return true;
    }

    /**
     * Hides the button bar and expands the answer sheet, the reverse of the close button.
     */
    @Override
    public void openMcqAnswer()
    {
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
