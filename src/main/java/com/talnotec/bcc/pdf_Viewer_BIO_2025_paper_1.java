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
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.t0_2;
import androidx.fragment.app.u0;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.tabs.TabLayoutMediator;

import util.FragmentUtil;

/**
 * Viewer for BIO 2025 Paper 1, after its siblings: the paper or its answers in fragment_layout, a
 * sheet of buttons and the MCQ answer key sheet. This paper's password and answers are not in the
 * code, so the PDFs open without a password and the key pages keep their layout text.
 */
public class pdf_Viewer_BIO_2025_paper_1 extends AppCompatActivity implements PaperFragment.BottomSheetListener {
    private static final String PAPER = "bio_paper_one_2025.pdf";
    private static final String ANSWERS = "answers/answers_bio/answers_bio_paper_1/bio_answer_one_2025.pdf";
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    private boolean isFullscreenMode = false;
    private boolean onAnswersPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_activities_layout_p1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle("BIO 2025 Paper 1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#456a93")));

        replaceWithPaperFragment();
        ViewPager2 viewPager2 = findViewById(R.id.bottomSheetViewPager);
        viewPager2.setAdapter(new NoAnswersViewPagerClass(this));
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetButtonsBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetButtons));
        findViewById(R.id.buttonClose).setOnClickListener(v -> collapseSheets());
        new TabLayoutMediator(findViewById(R.id.bottomSheetTabLayout), viewPager2, NoAnswersViewPagerClass::configureTab).attach();
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Collapsed at peek height 0: the button sheet takes its place again.
                if (slideOffset == 0) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        highlightButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bar_for_pdf_pages_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int sheetState = bottomSheetBehavior.getState();
        boolean sheetClosed = sheetState == BottomSheetBehavior.STATE_HIDDEN || sheetState == BottomSheetBehavior.STATE_COLLAPSED;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.Enter_Full_Screen:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                if (sheetClosed) {
                    bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                isFullscreenMode = true;
                return true;
            case R.id.SwapQ_and_A:
                if (onAnswersPage) {
                    openPaperFragment();
                } else {
                    openAnswerFragment();
                }
                return true;
            case R.id.Corrections:
                if (sheetClosed) {
                    openMcqAnswer();
                } else {
                    collapseSheets();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen the first back only leaves it.
        if (isFullscreenMode) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().show();
            isFullscreenMode = false;
        } else {
            super.onBackPressed();
        }
    }

    public void highlightButton() {
        MaterialButtonToggleGroup toggleGroup = findViewById(R.id.toggleGroup);
        toggleGroup.check(onAnswersPage ? R.id.answerBtn : R.id.paperBtn);
    }

    private void collapseSheets() {
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void openMcqAnswer() {
        highlightButton();
        bottomSheetButtonsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void openAnswerFragment() {
        if (!onAnswersPage) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            t0_2.m(ANSWERS, FragmentUtil.createList(""), null, FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
            onAnswersPage = true;
            highlightButton();
        }
    }

    @Override
    public void openPaperFragment() {
        if (onAnswersPage) {
            replaceWithPaperFragment();
            highlightButton();
        }
    }

    // Always replaces the content and resets onAnswersPage; the caller updates the toggle group.
    public void replaceWithPaperFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        u0.i(PAPER, null, FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
        onAnswersPage = false;
    }
}
