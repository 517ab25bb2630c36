/*
 * Shows the 2019 chemistry paper as a PDF fragment, lets the user swap it for its answer PDF, and
 * shows multiple-choice corrections in a tabbed ViewPager2 inside a bottom sheet. Two
 * BottomSheetBehavior objects are kept opposite: the corrections sheet expands while the buttons
 * sheet hides, and closing or sliding the corrections sheet restores the buttons sheet.
 * onAnswersPage tracks which PDF is in R.id.fragment_layout and drives the checked button in the
 * toggle group. PaperFragment reaches the same actions through the BottomSheetListener methods.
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

import util.FragmentUtil;

import java.util.ArrayList;

public class pdf_Viewer_CHEM_2019_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    private MaterialButtonToggleGroup toggleGroup;
    /**
     * Set when fullscreen is entered; while true, onBackPressed leaves fullscreen instead of
     * closing the screen.
     */
    private boolean isFullscreenMode = false;
    /**
     * False at start because onCreate loads the paper; the swap paths change it only after the
     * fragment is replaced.
     */
    private boolean onAnswersPage = false;
    /**
     * Provides the pages for the correction tabs: questions 1–16, 17–32, 33–48 and 49–50, one
     * letter per question.
     */
    public static class BottomSheetViewPagerClass extends FragmentStateAdapter
    {
        public BottomSheetViewPagerClass(FragmentActivity activity)
        {
            super(activity);
        }
        //BottomSheetViewPagerClass  is a subclass of FragmentStateAdapter

        @Override
        public Fragment createFragment(int pos)
        {
            // Position 0 falls to the default branch and builds BottomSheetFragment1. The last
            // page takes only the two letters for questions 49 and 50.
            switch (pos) {
                case 1:
                    return BottomSheetFragment2.newInstance("B", "D", "B", "A", "D", "B", "A", "A", "B", "D" ,"C" ,"C" ,"C" ,"B", "D", "C");
                case 2:
                    return BottomSheetFragment3.newInstance("B", "A", "A", "D", "C", "D", "D", "A", "D", "D", "A", "B", "A", "B", "A", "D");
                case 3:
                    return BottomSheetFragment4.newInstance("A", "C");
                default:
                    return BottomSheetFragment1.newInstance(
                            "B", "C", "D", "D", "D", "B", "D", "B",
                            "C", "C", "A", "A", "D", "B", "A", "C");
            }
        }


        /**
         * Must match the four cases labelled in setTabTitle; a further page would get no tab text.
         */
        @Override
        public int getItemCount() { return 4; }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bar_for_pdf_pages_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.Corrections:
                // Toggles the corrections sheet. A hidden or collapsed sheet is opened and the
                // buttons sheet hidden. Otherwise the pair is reversed, including mid-drag states.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                highlightButton();
                return true;
            case R.id.SwapQ_and_A:
                // Replaces the current PDF with the other one, then flips onAnswersPage so the
                // highlightButton call afterwards checks the right button.
                if(!onAnswersPage) {
                    ArrayList arrayOfFiles = FragmentUtil.createList("");
                    FragmentManager fragment_manager = getSupportFragmentManager();
                    int layoutId = R.id.fragment_layout;
                    // FragmentUtil receives the answer asset path, the list built from
                    // createList(""), a fixed string, a new transaction and the container id.
                    FragmentUtil.showAnswer("answers/answers_chem/answers_chem_paper_1/chem_answer_one_2019.pdf", arrayOfFiles, "ypg8r24#sMa:-3@N", FragmentUtil.beginTransaction(fragment_manager, fragment_manager), layoutId);
                    onAnswersPage =true;
                }
                else{
                    replaceWithPaperFragment();
                    onAnswersPage =false;
                }
                highlightButton();
                return true;

            case android.R.id.home:
                finish();
                return true;

            case R.id.Enter_Full_Screen:

                // Hides the status bar and action bar. The buttons sheet is expanded only when the
                // corrections sheet is not showing.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN || bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                isFullscreenMode = true;
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void openAnswerFragment() {
        // A no-op when the answers are already displayed, and it does not update the toggle group.
        if(!onAnswersPage) {
            ArrayList arrayOfFiles = FragmentUtil.createList("");
            FragmentManager fragment_manager = getSupportFragmentManager();
            FragmentUtil.showAnswer("answers/answers_chem/answers_chem_paper_1/chem_answer_one_2019.pdf", arrayOfFiles,"ypg8r24#sMa:-3@N", FragmentUtil.beginTransaction(fragment_manager,fragment_manager),R.id.fragment_layout);
            onAnswersPage =true;
        }
    }


    @Override
    public void openPaperFragment() {
        // Acts only when the answers are displayed, so a repeat call does not reload the paper.
        if(onAnswersPage) {
            FragmentManager fragment_manager = getSupportFragmentManager();
            FragmentUtil.showPaper("chem_paper_one_2019.pdf", "ZV6,rus.4Cb2h5DpW;yL/\"", FragmentUtil.beginTransaction(fragment_manager,fragment_manager),R.id.fragment_layout);
            onAnswersPage=false;
        }
    }

    /**
     * Highlights the current button, then opens corrections exactly as the Corrections menu item
     * does.
     */
    @Override
    public void openMcqAnswer() {
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Does not change onAnswersPage; callers own that flag.
     */
    public void replaceWithPaperFragment() {
        FragmentManager fragment_manager = getSupportFragmentManager();
        FragmentUtil.showPaper("chem_paper_one_2019.pdf", "ZV6,rus.4Cb2h5DpW;yL/\"", FragmentUtil.beginTransaction(fragment_manager,fragment_manager),R.id.fragment_layout);
    }

    public void highlightButton()
    {
        // Looks up the toggle group each time and checks paperBtn, or answerBtn when the answers
        // are showing.
        toggleGroup = findViewById(R.id.toggleGroup);
        int textID = R.id.paperBtn;
        if(onAnswersPage){textID=R.id.answerBtn;}
        toggleGroup.check(textID);
    }


    /**
     * Has the shape TabLayoutMediator expects, so onCreate can pass it as a method reference.
     */
    public static void configureTabTitle(TabLayout.Tab tab , int position) {setTabTitle(tab , position);}

    // Each tab is labelled with the range of questions it covers
    private static void setTabTitle(TabLayout.Tab tab , int position)
    {
        // Positions outside 0–3 leave the tab without text.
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
    public void onBackPressed()
    {
        // The first back press after entering fullscreen only restores the flags and the action
        // bar. A later press goes to the default handling.
        if (isFullscreenMode) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            isFullscreenMode = false;
        } else {
            super.onBackPressed();
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_activities_layout_p1);
        // FLAG_SECURE stops the window content from appearing in screenshots or on non-secure
        // displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("CHEM 2019 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);//To change the color of ActionBar


        // Shows the paper before the sheets are set up, matching onAnswersPage starting as false.
        replaceWithPaperFragment();
        ViewPager2 viewPager2= findViewById(R.id.bottomSheetViewPager);
        TabLayout tabView = findViewById(R.id.bottomSheetTabLayout);
        // The adapter must be attached before mediator.attach(), which needs one to build the
        // tabs.
        viewPager2.setAdapter(new BottomSheetViewPagerClass(this));

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN); // Hide the bottom sheet initially
        // A peek height of 0 makes the collapsed state invisible, so the corrections sheet appears
        // only when expanded.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetButtons));


        LinearLayout buttonCloseObject = findViewById(R.id.buttonClose);
        // Closing reverses the opening step: the buttons sheet comes back and the corrections
        // sheet hides.
        buttonCloseObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        TabLayoutMediator mediator = new TabLayoutMediator(tabView, viewPager2, pdf_Viewer_CHEM_2019_paper_1::configureTabTitle);
        mediator.attach();

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View view, float slideOffset) {
                // Offset 0 is the collapsed position. Reaching it restores the buttons sheet even
                // when the user dragged the sheet closed.
                if(slideOffset == 0){
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            // Left empty, so state changes alone do not affect the buttons sheet; only onSlide
            // does.
            @Override
            public void onStateChanged(View bottomSheet, int newState)
            {
            }
        });
        // Called last so the paper button is checked from the start.
        highlightButton();
    }
}
