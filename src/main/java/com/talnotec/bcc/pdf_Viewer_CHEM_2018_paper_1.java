/*
 * Shows one chemistry paper as a PDF fragment in R.id.fragment_layout, lets the user swap it for
 * the matching answer PDF, and offers multiple-choice corrections in a bottom sheet whose four
 * ViewPager2 pages are labelled by a TabLayout. Two BottomSheetBehavior objects work as a pair:
 * opening the corrections sheet hides the buttons sheet, and closing or sliding the corrections
 * sheet brings the buttons sheet back. The onAnswersPage flag records which PDF is showing, and
 * highlightButton reads it to check the paper or answer button. PaperFragment can trigger the same
 * actions through the BottomSheetListener callbacks.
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

public class pdf_Viewer_CHEM_2018_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    private MaterialButtonToggleGroup toggleGroup;
    /**
     * Set by the Enter_Full_Screen item and cleared by onBackPressed, so the first back press
     * after entering fullscreen restores the window instead of leaving the screen.
     */
    private boolean isFullscreenMode = false;
    /**
     * Starts false because onCreate loads the paper PDF; the swap paths flip it only after
     * replacing the fragment.
     */
    private boolean onAnswersPage = false;

    /**
     * Supplies the correction pages: page 0 covers questions 1–16, page 1 covers 17–32, page 2
     * covers 33–48 and page 3 covers 49–50, matching the tab labels from setTabTitle.
     */
    public static class BottomSheetViewPagerClass
            extends FragmentStateAdapter
    {
        public BottomSheetViewPagerClass(FragmentActivity activity)
        {
            super(activity);
        }
        //BottomSheetViewPagerClass  is a subclass of FragmentStateAdapter

        @Override
        public Fragment createFragment(int pos)
        {
            // Position 0 has no case of its own and falls through to default, so it gets
            // BottomSheetFragment1. Page 3 passes only two letters because its tab covers
            // questions 49 and 50.
            switch (pos) {
                case 1:
                    return BottomSheetFragment2.newInstance("D", "B", "C", "C", "C", "B", "C", "C", "D", "A" ,"D" ,"A" ,"C" ,"D", "B", "A");
                case 2:
                    return BottomSheetFragment3.newInstance("B", "A", "C", "D", "C", "B", "A", "D", "D", "A", "C", "C", "A", "A", "B", "A");
                case 3:
                    return BottomSheetFragment4.newInstance("B", "B");
                default:
                    return BottomSheetFragment1.newInstance(
                            "C", "B", "C", "D", "A" ,"D", "C", "C",
                            "D", "C", "B", "B", "B", "A" ,"A", "B");
            }
        }


        /**
         * This count must stay in step with setTabTitle, which only labels positions 0 to 3.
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
                // Acts as a toggle. A hidden or collapsed sheet is expanded and the buttons sheet
                // hidden. Any other state, such as expanded or still settling, reverses the pair.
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
                // Swaps between the two PDFs. The flag is updated before highlightButton below, so
                // the toggle group reflects the document now shown.
                if(!onAnswersPage) {
                    ArrayList arrayOfFiles = FragmentUtil.createList("");
                    FragmentManager fragment_manager = getSupportFragmentManager();
                    int layoutId = R.id.fragment_layout;

                    // Passes the asset path, the list from createList(""), a fixed string and a
                    // fresh transaction on the support FragmentManager to FragmentUtil, which
                    // fills the container.
                    FragmentUtil.showAnswer("answers/answers_chem/answers_chem_paper_1/chem_answer_one_2018.pdf", arrayOfFiles,"G^]vymsC=3X<9@qK", FragmentUtil.beginTransaction(fragment_manager, fragment_manager),layoutId);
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

                // The buttons sheet is raised only when the corrections sheet is not open, which
                // keeps the two sheets from being expanded together.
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
        // Does nothing when the answers are already showing. Unlike the menu swap, it does not
        // refresh the toggle group.
        if(!onAnswersPage) {
            ArrayList arrayOfFiles = FragmentUtil.createList("");
            FragmentManager fragment_manager = getSupportFragmentManager();
            FragmentUtil.showAnswer("answers/answers_chem/answers_chem_paper_1/chem_answer_one_2018.pdf", arrayOfFiles,"G^]vymsC=3X<9@qK", FragmentUtil.beginTransaction(fragment_manager, fragment_manager),R.id.fragment_layout);
            onAnswersPage =true;
        }
    }


    @Override
    public void openPaperFragment() {
        // Acts only when the answers are showing, so calling it while the paper is up does not
        // reload the paper.
        if(onAnswersPage) {
            FragmentManager fragment_manager = getSupportFragmentManager();
            FragmentUtil.showPaper("chem_paper_one_2018.pdf", "RV$vy.58s&dqF6jnGEB~T[", FragmentUtil.beginTransaction(fragment_manager,fragment_manager),R.id.fragment_layout);
            onAnswersPage=false;
        }
    }

    /**
     * Does the same thing as the opening branch of the Corrections menu item.
     */
    @Override
    public void openMcqAnswer() {
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Leaves onAnswersPage untouched, so each caller sets the flag itself.
     */
    public void replaceWithPaperFragment() {
        FragmentManager fragment_manager = getSupportFragmentManager();
        FragmentUtil.showPaper("chem_paper_one_2018.pdf", "RV$vy.58s&dqF6jnGEB~T[", FragmentUtil.beginTransaction(fragment_manager,fragment_manager),R.id.fragment_layout);
    }

    public void highlightButton()
    {
        // The toggle group is looked up again on every call. The paper button is checked unless
        // the answers are showing.
        toggleGroup = findViewById(R.id.toggleGroup);
        int textID = R.id.paperBtn;
        if(onAnswersPage){textID=R.id.answerBtn;}

        toggleGroup.check(textID);
    }

    /**
     * Static entry point used by the close button's lambda; it forwards to the private
     * resetBottomSheets on the given activity.
     */
    public static void closeBottomSheets(pdf_Viewer_CHEM_2018_paper_1 activity,View v)
    {
        activity.resetBottomSheets(v);
    }

    /**
     * Matches the TabLayoutMediator configuration callback, so it can be passed as a method
     * reference in onCreate.
     */
    public static void configureTabTitle(TabLayout.Tab tab , int position) {setTabTitle(tab , position);}


    /**
     * Reverses the Corrections opening step: the buttons sheet returns and the corrections sheet
     * hides.
     */
    private void resetBottomSheets(View v) {bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);}


    // Each tab is labelled with the range of questions it covers
    private static void setTabTitle(TabLayout.Tab tab , int position)
    {
        // A position outside 0–3 leaves the tab text unset.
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
        if (isFullscreenMode) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            isFullscreenMode = false;
        } else {
            super.onBackPressed();
        }
    }




    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.pdfviewer_activities_layout_p1);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("CHEM 2018 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#456a93"));
        getSupportActionBar().setBackgroundDrawable(colorDrawable);//To change the color of ActionBar


        // Loads the paper first, which matches the initial false value of onAnswersPage.
        replaceWithPaperFragment();
        ViewPager2 viewPager2= findViewById(R.id.bottomSheetViewPager);
        TabLayout tabView = findViewById(R.id.bottomSheetTabLayout);
        // The adapter must be set before mediator.attach() below, because TabLayoutMediator needs
        // an adapter when it attaches.
        viewPager2.setAdapter(new BottomSheetViewPagerClass(this));

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN); // Hide the bottom sheet initially
        // With a peek height of 0, the collapsed state shows nothing, so the sheet stays off
        // screen until it is expanded.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetButtons));


        LinearLayout buttonCloseObject = findViewById(R.id.buttonClose);


        buttonCloseObject.setOnClickListener(v -> closeBottomSheets(this, v));


        TabLayoutMediator mediator = new TabLayoutMediator(tabView, viewPager2, pdf_Viewer_CHEM_2018_paper_1::configureTabTitle);
        mediator.attach();

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View view, float slideOffset) {
                // An offset of 0 is the collapsed position. When the corrections sheet reaches it,
                // the buttons sheet is expanded again.
                if(slideOffset == 0){
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            // Required by BottomSheetCallback. It does nothing, so only the slide offset drives
            // the buttons sheet.
            @Override
            public void onStateChanged(View bottomSheet, int newState)
            {
            }
        });
        // Runs last so the paper button starts checked, because onAnswersPage is still false.
        highlightButton();
    }
}
