/*
 * Shows the 2023 Biology Paper 1 PDF and lets the user switch between the question paper and its
 * answer PDF, plus a bottom sheet of multiple-choice answers split over four swipeable tabs. The
 * onAnswersPage flag records which PDF is shown in R.id.fragment_layout, and highlightButton
 * copies that flag onto the paper/answer toggle group after each swap. Two bottom sheets work as a
 * pair: when the answer sheet is shown, the buttons sheet is hidden, and the reverse. The options
 * menu, the PaperFragment.BottomSheetListener callbacks and the back key all drive these same
 * fields.
 */
package com.talnotec.bcc;

import android.annotation.SuppressLint;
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

public class pdf_Viewer_BIO_2023_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {


    /**
     * Looked up again on every highlightButton call, so it is only set after the first call.
     */
    private MaterialButtonToggleGroup toggleGroup;
    /**
     * Set when the window enters full screen; onBackPressed reads it so that Back leaves full
     * screen instead of closing the activity.
     */
    private boolean isFullscreenMode = false;

    /**
     * Behavior of the sheet holding the tabbed MCQ answers; assigned in onCreate, so the menu
     * handlers and listeners that use it depend on onCreate having run.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Behavior of the buttons sheet, which is expanded whenever the answer sheet is put away.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;

    /**
     * True while the answer PDF fills R.id.fragment_layout; a new instance starts at false,
     * matching the paper that onCreate loads.
     */
    private boolean onAnswersPage = false;

    /**
     * Checks the toggle button that matches onAnswersPage, so callers must change the flag before
     * calling this.
     */
    public void highlightButton() {
        toggleGroup = findViewById(R.id.toggleGroup);

        if (onAnswersPage) {
            toggleGroup.check(R.id.answerBtn);
        } else {
            toggleGroup.check(R.id.paperBtn);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            // Swaps to whichever PDF is not showing without checking the current fragment first,
            // then flips the flag to match.
            case R.id.SwapQ_and_A:
                if (!onAnswersPage) {
                    ArrayList<String> list = FragmentUtil.createList("");
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Passes the answer asset path, the list built from an empty string, a fixed
                    // string argument and a new transaction (the same manager given twice) for
                    // R.id.fragment_layout.
                    FragmentUtil.showAnswer("answers/answers_bio/answers_bio_paper_1/bio_answer_one_2023.pdf", list, "EdLgKH@,r(f7tD!/",
                            FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
                    onAnswersPage = true;

                } else {
                    replaceWithPaperFragment();
                    onAnswersPage = false;
                }

                // Runs after the flag update so the toggle group shows the PDF just loaded.
                highlightButton();
                return true;

            // Any answer-sheet state other than hidden or collapsed, such as expanded or settling,
            // counts as open; so a sheet that is still sliding is hidden on the next tap.
            case R.id.Correction:

                    // Toggle between the answer sheet and the buttons sheet
                    if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                    } else {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                    }
                highlightButton();
                return true;


            // Only the window flag and action bar change here; the PDF fragment and the flag
            // onAnswersPage stay as they are.
            case R.id.Enter_Full_Screen:
                    // Switch to full-screen mode
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getSupportActionBar().hide();

                     // Expands the buttons sheet only when the answer sheet is out of the way, so
                     // the two sheets are never expanded together.
                     if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
                        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                     }
                    isFullscreenMode = true;
                return true;


            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unlike the menu swap, this does nothing when the answers are already showing, so repeated
     * calls do not reload the PDF; it also leaves the toggle group as it is.
     */
    @Override
    public void openAnswerFragment() {

        if (!onAnswersPage) {
            ArrayList<String> list = FragmentUtil.createList("");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showAnswer("answers/answers_bio/answers_bio_paper_1/bio_answer_one_2023.pdf", list, "EdLgKH@,r(f7tD!/",
                    FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = true;

        }
    }
    /**
     * Reloads the paper only when the answers are showing, then clears the flag.
     */
    @Override
    public void openPaperFragment() {

        if (onAnswersPage) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showPaper("bio_paper_one_2023.pdf", "hTcWtH~<5,L+;n&p$wmJ#U",
                    FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = false;

        }

    }

    /**
     * Does not touch onAnswersPage; each caller sets the flag itself (onCreate relies on the
     * field's initial false).
     */
    public void replaceWithPaperFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentUtil.showPaper("bio_paper_one_2023.pdf", "hTcWtH~<5,L+;n&p$wmJ#U",
                FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);

    }

    /**
     * While in full screen, the first Back press only restores the window and action bar; a second
     * press reaches the default handling.
     */
    @Override
    public void onBackPressed() {
        if (isFullscreenMode) {
            // Exit full-screen mode and return to normal mode

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            isFullscreenMode = false;
        } else {

            super.onBackPressed();
        }
    }

    /**
     * Order matters: the layout must be set before any findViewById or fragment replacement, and
     * both sheet behaviors must be assigned before listeners or menu items can use them.
     */
    @SuppressLint({"MissingInflatedId", "WrongViewCast"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must provide fragment_layout, the toggle group, both sheets, the MCQ and
        // close buttons, and the tab layout and pager.
        setContentView(R.layout.pdfviewer_activities_layout_free);

        // This covers our App Screen and prevents Screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("BIO 2023 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);

        //---------- OPEN PAPER FRAGMENT WHEN ACITIVY STARTS--------------

       replaceWithPaperFragment();


        //------ ALLOW SWIPING AND PROVIDING TABLAYOUT TABS IN THE BOTTOM SHEET-------------------
        ViewPager2 viewPager = findViewById(R.id.bottomSheetViewPager);
        // The paper is loaded first; the bottom sheet wiring below does not depend on it.
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);

        viewPager.setAdapter(new BottomSheetViewPagerClass(this));
        LinearLayout bottomSheet = findViewById(R.id.bottomSheet);
        // The answer sheet starts hidden with zero peek height, so collapsing it leaves nothing
        // visible.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);

        LinearLayout bottomSheetButtons = findViewById(R.id.bottomSheetButtons);
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(bottomSheetButtons);

        // Opens the answer sheet through the same method that the listener interface exposes.
        View mcqBtn = findViewById(R.id.mcq);
        mcqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMcqAnswer();
            }
        });

        // Closing puts the buttons sheet back before hiding the answer sheet, the reverse of
        // openMcqAnswer.
        LinearLayout buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        // The mediator names each tab from its pager position, so the four titles line up with the
        // four pages the adapter returns.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            setBottomSheetTabTitle(tab, position);
        }).attach();


        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {

            }

            // In the Material library, offset 0 is the collapsed position; with peek height 0 the
            // answer sheet is then out of view, so the buttons sheet is expanded again.
            @Override
            public void onSlide(@NonNull View view, float v) {
                // Bring the buttons back once the answer sheet has slid down to its resting offset
                if (v == 0) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });
        // onAnswersPage is still false here, so the paper button starts checked.
        highlightButton();

    }


    /**
     * Returning true makes the inflated menu visible; its item ids are the ones handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bar_for_p1_free, menu);

        return true;
    }

    /**
     * Hides the buttons sheet and expands the answer sheet, so only one of the two is ever
     * requested open.
     */
    @Override
    public void openMcqAnswer() {
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Forwards to applyTabTitle.
     */
    private static void setBottomSheetTabTitle(TabLayout.Tab tab, int position) {

        applyTabTitle(tab, position);


    }

    /**
     * Titles are question ranges per page: 16 + 16 + 16 + 2 = 50 questions. Any position outside 0
     * to 3 leaves the tab without text.
     */
    private static void applyTabTitle(TabLayout.Tab tab, int position) {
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


    // A NESTED CLASS THAT EXTENDS A ViewPager2 ADAPTER
    public static class BottomSheetViewPagerClass extends FragmentStateAdapter {


        public BottomSheetViewPagerClass(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        /**
         * Each page gets its answers as positional strings, one per question in that tab's range,
         * so page 0 gets 16 values for questions 1 to 16.
         */
        @NonNull
        @Override
        public Fragment createFragment(int position) {

            switch(position){

                case 0:
                    return BottomSheetFragment1.newInstance("C","D","C","-","B","C","C","B","A","C","A","B","C","A","B","C");

                case 1:
                    return BottomSheetFragment2.newInstance("C","B","B","C","B","D","A","B","A","B","D","D","B","D","D","D");

                case 2:
                    return BottomSheetFragment3.newInstance("B","A","C","A","A","A","B","D","B","C","D","A","A","A","D","A");

                case 3:
                    // The last page covers questions 49 and 50, so it gets two values.
                    return BottomSheetFragment4.newInstance("A","D");

                // Returns the first page again for any other position; getItemCount keeps the
                // pager from asking beyond 3.
                default:
                    return BottomSheetFragment1.newInstance("C","D","C","-","B","C","C","B","A","C","A","B","C","A","B","C");



            }
        }

        @Override
        public int getItemCount() {


            // Must stay equal to the number of createFragment cases and tab titles.
            return 4;
        }



    }

    // =========================================== END OF OUR BOTTOM SHEET VIEW PAGER CODE =========================================


}
