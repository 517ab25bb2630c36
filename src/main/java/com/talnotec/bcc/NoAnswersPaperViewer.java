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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.tabs.TabLayoutMediator;

import util.FragmentUtil;

/**
 * A paper viewer like the others, for the papers whose password and answers are not in the code:
 * the paper or its answers in fragment_layout, a sheet of buttons and the MCQ answer key sheet. The
 * PDFs open without a password and the key pages keep their layout text. Subclasses name the paper,
 * and a free paper its own layout, menu and key item.
 */
public abstract class NoAnswersPaperViewer extends AppCompatActivity implements PaperFragment.BottomSheetListener {
    private final String subtitle;
    private final String paper;
    private final String answers;
    private final int layoutId;
    private final int menuId;
    private final int keyItemId;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private BottomSheetBehavior<LinearLayout> bottomSheetButtonsBehavior;
    private boolean isFullscreenMode = false;
    private boolean onAnswersPage = false;

    protected NoAnswersPaperViewer(String subtitle, String paper, String answers) {
        this(subtitle, paper, answers, R.layout.pdfviewer_activities_layout_p1, R.menu.menu_bar_for_pdf_pages_viewer, R.id.Corrections);
    }

    protected NoAnswersPaperViewer(String subtitle, String paper, String answers, int layoutId, int menuId, int keyItemId) {
        this.subtitle = subtitle;
        this.paper = paper;
        this.answers = answers;
        this.layoutId = layoutId;
        this.menuId = menuId;
        this.keyItemId = keyItemId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getSupportActionBar().setTitle("Question");
        getSupportActionBar().setSubtitle(subtitle);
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
        findViewById(R.id.buttonClose).setOnClickListener(closeButtonListener());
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

    // The key sheet's close button; two viewers route it through PaperClickListener.
    protected View.OnClickListener closeButtonListener() {
        return v -> collapseSheets();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(menuId, menu);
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
            default:
                if (item.getItemId() == keyItemId) {
                    if (sheetClosed) {
                        openMcqAnswer();
                    } else {
                        collapseSheets();
                    }
                    return true;
                }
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

    protected void collapseSheets() {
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
            FragmentUtil.showAnswer(answers, FragmentUtil.createList(""), null, FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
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
        FragmentUtil.showPaper(paper, null, FragmentUtil.beginTransaction(fragmentManager, fragmentManager), R.id.fragment_layout);
        onAnswersPage = false;
    }
}
