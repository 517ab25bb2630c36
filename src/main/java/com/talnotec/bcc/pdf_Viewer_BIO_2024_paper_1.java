/*
 * Shows the 2024 Biology Paper 1 PDF with the same question/answer swap and the same tabbed MCQ
 * answer sheet as the 2023 screen, using a different layout, menu and PDF assets. The
 * onAnswersPage flag says which PDF fills R.id.fragment_layout, and highlightButton syncs the
 * toggle group to it. The answer sheet and the buttons sheet are kept in opposite states by the
 * menu, the close button and a slide callback. No MCQ button listener is set here, so the answer
 * sheet opens from the menu item or when openMcqAnswer is called through
 * PaperFragment.BottomSheetListener.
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

public class pdf_Viewer_BIO_2024_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {

    /**
     * Lets onBackPressed undo full screen before the activity is allowed to close.
     */
    private boolean isFullscreenMode = false;

    /**
     * Fetched again inside highlightButton on every call.
     */
    private MaterialButtonToggleGroup toggleGroup;
    /**
     * Controls the MCQ answer sheet; set in onCreate before anything reads it.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /**
     * Controls the buttons sheet that returns whenever the answer sheet is put away.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;

    /**
     * Tracks which PDF is shown; starts false because onCreate always loads the paper.
     */
    private boolean onAnswersPage = false;


    /**
     * Callers update onAnswersPage first, since this only mirrors the flag onto the toggle group.
     */
    public void highlightButton() {
        toggleGroup = findViewById(R.id.toggleGroup);

        if (onAnswersPage) {
            toggleGroup.check(R.id.answerBtn);
        } else {
            toggleGroup.check(R.id.paperBtn);
        }
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            // Swaps based only on the flag, so the flag and the loaded fragment must stay in
            // agreement.
            case R.id.SwapQ_and_A:
                if (!onAnswersPage) {
                    ArrayList<String> list = FragmentUtil.createList("");
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Loads the 2024 answer asset, with the list built from an empty string and a
                    // fixed string argument, into R.id.fragment_layout through a fresh
                    // transaction.
                    FragmentUtil.showAnswer("answers/answers_bio/answers_bio_paper_1/bio_answer_one_2024.pdf", list, "qk7rVR-&BxZ}%#4z",
                            FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
                    onAnswersPage = true;

                } else {
                    replaceWithPaperFragment();
                    onAnswersPage = false;
                }

                // Refreshes the toggle group after the flag has flipped.
                highlightButton();
                return true;


            // Treats every answer-sheet state except hidden and collapsed as open, then flips both
            // sheets the opposite way.
            case R.id.Corrections:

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


            // Hides the status bar and action bar; Back undoes both.
            case R.id.Enter_Full_Screen:

                    // Switch to full-screen mode
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getSupportActionBar().hide();

                     // If the answer sheet is not open, the buttons sheet is brought up so its
                     // controls stay reachable in full screen.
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
     * Does nothing if the answers are already shown, and leaves the toggle group untouched.
     */
    @Override
    public void openAnswerFragment() {

        if (!onAnswersPage) {
            ArrayList<String> list = FragmentUtil.createList("");
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showAnswer("answers/answers_bio/answers_bio_paper_1/bio_answer_one_2024.pdf", list, "qk7rVR-&BxZ}%#4z",
                    FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = true;

        }
    }
    /**
     * Only acts when the answers are showing, so calling it on the paper does not reload the PDF.
     */
    @Override
    public void openPaperFragment() {

        if (onAnswersPage) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.showPaper("bio_paper_one_2024.pdf", "BS'pr(NG\"tf7?JQ9E&XMYF",
                    FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = false;

        }

    }

    /**
     * Leaves onAnswersPage unchanged; callers set it.
     */
    public void replaceWithPaperFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentUtil.showPaper("bio_paper_one_2024.pdf", "BS'pr(NG\"tf7?JQ9E&XMYF",
                FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);

    }



    /**
     * The first Back press in full screen restores the normal window; only later presses go to the
     * default behavior.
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
     * setContentView has to run first because the fragment container, sheets and tabs all come
     * from this layout.
     */
    @SuppressLint({"MissingInflatedId", "WrongViewCast"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This p1 layout must contain the same view ids the 2023 screen uses, except the MCQ
        // button, which is not looked up here.
        setContentView(R.layout.pdfviewer_activities_layout_p1);

        // This covers our App Screen and prevents Screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("BIO 2024 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);


        //---------- OPEN PAPER FRAGMENT WHEN ACITIVY STARTS--------------


        replaceWithPaperFragment();


        //------ ALLOW SWIPING AND PROVIDING TABLAYOUT TABS IN THE BOTTOM SHEET-------------------
        ViewPager2 viewPager = findViewById(R.id.bottomSheetViewPager);
        // The paper fragment is already loaded by now; the pager and sheets are set up
        // independently of it.
        TabLayout tabLayout = findViewById(R.id.bottomSheetTabLayout);

        viewPager.setAdapter(new BottomSheetViewPagerClass(this));
        LinearLayout bottomSheet = findViewById(R.id.bottomSheet);
        // Starting hidden with peek height 0 means a collapsed answer sheet also shows nothing.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);

        LinearLayout bottomSheetButtons = findViewById(R.id.bottomSheetButtons);
        // The buttons sheet keeps whatever initial state the layout gives it.
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(bottomSheetButtons);


        // Restores the buttons sheet and hides the answer sheet, undoing openMcqAnswer.
        LinearLayout buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        // Tab text comes from the pager position, so the four titles match the adapter's four
        // pages.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            setBottomSheetTabTitle(tab, position);
        }).attach();


        // Only onSlide reacts; onStateChanged is left empty.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {

            }

            // Offset 0 is the collapsed position in the Material library, which with peek height 0
            // leaves the answer sheet out of view, so the buttons sheet comes back.
            @Override
            public void onSlide(@NonNull View view, float v) {
                // Bring the buttons back once the answer sheet has slid down to its resting offset
                if (v == 0) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });
        // The flag is still false here, so the paper button is checked at start.
        highlightButton();

    }

    /**
     * Uses a different menu resource from the 2023 screen; its items must use the ids handled in
     * onOptionsItemSelected, such as Corrections.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bar_for_pdf_pages_viewer, menu);

        return true;
    }

    /**
     * Shows the MCQ answers by hiding the buttons sheet and expanding the answer sheet.
     */
    @Override
    public void openMcqAnswer() {
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    /**
     * Forwards straight to applyTabTitle.
     */
    private static void setBottomSheetTabTitle(TabLayout.Tab tab, int position) {

        applyTabTitle(tab, position);


    }

    /**
     * Titles give the question numbers per page: three pages of 16 and one of 2, making 50. Other
     * positions get no text.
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

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            switch(position){

                case 0:
                    return BottomSheetFragment1.newInstance("B","A","A","A","C","B","A","C","D","B","B","A","B","B","D","A");

                case 1:
                    return BottomSheetFragment2.newInstance("C","B","A","A","D","B","A","B","A","D","D","D","D","A","D","C");

                case 2:
                    return BottomSheetFragment3.newInstance("A","D","B","D","B","C","-","C","A","B","D","B","C","A","B","A");

                case 3:
                    // Two values, for questions 49 and 50.
                    return BottomSheetFragment4.newInstance("B","B");

                // Falls back to the first page; with getItemCount at 4 this case is not requested.
                default:
                    return BottomSheetFragment1.newInstance("B","A","A","A","C","B","A","C","D","B","B","A","B","B","D","A");



            }

        }

        @Override
        public int getItemCount() {
            // Must match the createFragment cases and the tab titles.
            return 4;
        }



    }

    // =========================================== END OF OUR BOTTOM SHEET VIEW PAGER CODE =========================================


    }
