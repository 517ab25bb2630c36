/*
 * Exercises the paper viewer activities: full-screen mode from the action bar and how Back undoes
 * it, and the two bottom sheets (the MCQ answer key and the button bar), which the tests always
 * find in opposite states. It also covers the answer-key tabs, the tooltip that shows only on
 * early openings, and the question/answer swap. The helpers tap a menu item or view and then
 * advance the main looper, so delayed work settles before sheet states, fragments or the tooltip
 * are read. Each test builds its own viewers.
 */
package com.talnotec.bcc;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Full screen, the MCQ answer key, the tooltip and the Q/A swap of the paper viewers. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    /**
     * Advancing the clock, rather than only idling, also runs work posted with a delay of up to
     * 300 ms.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * setup() takes the viewer through create, start, resume and visible before its start-up work
     * is allowed to run.
     */
    private static <T extends AppCompatActivity> T open(Class<T> viewer) {
        T a = Robolectric.buildActivity(viewer).setup().get();
        idle();
        return a;
    }

    /** Picks an item of the action bar's menu, as a tap on it does. */
    private static void pick(AppCompatActivity a, int item) {
        // performIdentifierAction returns false when the menu has no item with that id, so the
        // assert fails fast on a missing item.
        assertTrue(((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(item, 0));
        idle();
    }

    private static void click(AppCompatActivity a, int view) {
        a.findViewById(view).performClick();
        idle();
    }

    private static void assertSheets(AppCompatActivity a, int answerKey, int buttons) {
        // answerKey is the expected state of bottomSheet and buttons that of bottomSheetButtons,
        // both as BottomSheetBehavior constants.
        assertEquals(answerKey, BottomSheetBehavior.from(a.findViewById(R.id.bottomSheet)).getState());
        assertEquals(buttons, BottomSheetBehavior.from(a.findViewById(R.id.bottomSheetButtons)).getState());
    }

    private static int checked(AppCompatActivity a) {
        // Gives View.NO_ID when no button in the paper/answer toggle is checked.
        return ((MaterialButtonToggleGroup) a.findViewById(R.id.toggleGroup)).getCheckedButtonId();
    }

    /** The tooltip bubble shown in the root view, if any. */
    private static TextView tip(AppCompatActivity a) {
        ViewGroup root = a.findViewById(R.id.root);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // Only direct children of root are searched, and a bubble is recognised by its hint
            // text alone.
            if (v instanceof TextView && a.getString(R.string.viewer_toggle_hint).contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** A signed-in user with a live subscription, so no lock dialog takes the viewers' items. */
    private static void subscriber() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret12");
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("status").setValue(1);
        Context app = RuntimeEnvironment.getApplication();
        // apply is enough here because the viewers are built only after this method returns.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putInt("online_status", 1).apply();
        app.getSharedPreferences("userSubsInfo", Context.MODE_PRIVATE).edit().putInt("userStatus", 1).apply();
    }

    @Test
    public void fullScreenHidesTheBarUntilBack() {
        pdf_Viewer_PHY_2022_paper_1 a = open(pdf_Viewer_PHY_2022_paper_1.class);
        // Full screen hides the bar, sets FLAG_FULLSCREEN, hides the answer key and expands the
        // button sheet.
        pick(a, R.id.Enter_Full_Screen);
        assertFalse(a.getSupportActionBar().isShowing());
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertSheets(a, STATE_HIDDEN, STATE_EXPANDED);
        // The first Back only leaves full screen, and only the second Back finishes the activity.
        a.onBackPressed();
        idle();
        assertTrue(a.getSupportActionBar().isShowing());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fullScreenLeavesAnOpenAnswerKeyOnTop() {
        pdf_Viewer_PHY_2022_paper_1 a = open(pdf_Viewer_PHY_2022_paper_1.class);
        pick(a, R.id.Correction);
        pick(a, R.id.Enter_Full_Screen);
        assertSheets(a, STATE_EXPANDED, STATE_HIDDEN);
    }

    @Test
    public void answerKeyShowsFourRangesAndPutsItselfAway() {
        pdf_Viewer_PHY_2022_paper_1 a = open(pdf_Viewer_PHY_2022_paper_1.class);
        pick(a, R.id.Correction);
        assertSheets(a, STATE_EXPANDED, STATE_HIDDEN);
        // There are 50 questions in tabs of 16, so the last tab holds only 49 and 50.
        String[] ranges = {"1 - 16", "17 - 32", "33 - 48", "49 - 50"};
        // Only the first and last letter of each string are compared; for example, tab 0 expects C
        // and D, and tab 3 expects A and B.
        String[] answers = {"CCABAAABDCCABDAD", "CBAACCBDCACDDAAA", "CDBBCBDACDCABACD", "AB"};
        int[][] ids = {{R.id.txt1, R.id.txt16}, {R.id.txt17, R.id.txt41}, {R.id.txt33, R.id.txt48}, {R.id.txt49, R.id.txt50}};
        TabLayout tabs = a.findViewById(R.id.bottomSheetTabLayout);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(ranges[i], tabs.getTabAt(i).getText());
            tabs.getTabAt(i).select();
            idle();
            // A page is looked up by the fragment tag "f" plus its index, after its tab has been
            // selected and the looper advanced.
            View page = a.getSupportFragmentManager().findFragmentByTag("f" + i).requireView();
            String first = ((TextView) page.findViewById(ids[i][0])).getText().toString();
            String last = ((TextView) page.findViewById(ids[i][1])).getText().toString();
            assertEquals(answers[i].substring(0, 1) + answers[i].substring(answers[i].length() - 1), first + last);
        }
        // The key is closed by buttonClose or by picking Correction again, and reopened by mcqBtn
        // or mcq; each step swaps which sheet is expanded.
        click(a, R.id.buttonClose);
        assertSheets(a, STATE_HIDDEN, STATE_EXPANDED);
        click(a, R.id.mcqBtn);
        assertSheets(a, STATE_EXPANDED, STATE_HIDDEN);
        pick(a, R.id.Correction);
        assertSheets(a, STATE_HIDDEN, STATE_EXPANDED);
        click(a, R.id.mcq);
        assertSheets(a, STATE_EXPANDED, STATE_HIDDEN);
    }

    /** Each viewer's key item opens the MCQ key, and BIO 2016's MCQ button opens it too. */
    @Test
    public void everyViewerKeyItemOpensTheKeyAndPutsTheTooltipAway() {
        subscriber();
        for (Class<? extends AppCompatActivity> viewer : new Class[]{pdf_Viewer_BIO_2015_paper_1.class,
                pdf_Viewer_PHY_2015_paper_1.class, pdf_Viewer_BIO_2016_paper_1.class, pdf_Viewer_BIO_2022_paper_1.class}) {
            ActivityController<? extends AppCompatActivity> screen = Robolectric.buildActivity(viewer).setup();
            AppCompatActivity a = screen.get();
            idle();
            // BIO 2022 names its key item Correction, while the other viewers name it Corrections.
            pick(a, viewer == pdf_Viewer_BIO_2022_paper_1.class ? R.id.Correction : R.id.Corrections);
            assertSheets(a, STATE_EXPANDED, STATE_HIDDEN);
            // Opening the key also removes the tooltip bubble.
            assertNull(tip(a));
            click(a, R.id.buttonClose);
            click(a, R.id.mcqBtn);
            assertSheets(a, STATE_EXPANDED, STATE_HIDDEN);
            // Each viewer is destroyed before the next is built, so only one is live at a time.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void tooltipShowsOnTheFirstThreeOpenings() {
        // Each pass builds a fresh viewer, so the count of openings has to survive across
        // instances: the blue tooltip shows on openings 1 to 3 and is gone on the fourth.
        for (int opening = 1; opening <= 4; opening++) {
            TextView tip = tip(open(pdf_Viewer_BIO_2015_paper_1.class));
            if (opening <= 3) {
                assertEquals(Color.BLUE, ((ColorDrawable) tip.getBackground()).getColor());
            } else {
                assertNull(tip);
            }
        }
    }

    /** PHY 2023 is one of the viewers without passwords or answers: it shows the free paper's items. */
    @Test
    public void swapItemSwitchesPaperAndAnswersOnANewViewer() {
        pdf_Viewer_PHY_2023_paper_1 a = open(pdf_Viewer_PHY_2023_paper_1.class);
        PaperFragment paper = (PaperFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        // The paper fragment gets its file name as an argument and, for this viewer, no password.
        assertEquals("phy_paper_one_2023.pdf", paper.requireArguments().getString("pdfFileName"));
        assertNull(paper.requireArguments().getString("pdfPassword"));
        // Each pick of the swap item alternates the fragment in fragment_layout and moves the
        // toggle's check to match.
        pick(a, R.id.SwapQ_and_A);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof AnswerFragment);
        assertEquals(R.id.answerBtn, checked(a));
        pick(a, R.id.SwapQ_and_A);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof PaperFragment);
        assertEquals(R.id.paperBtn, checked(a));
        click(a, R.id.mcq);
        // With no answers for this paper, the key's first answer view stays empty.
        assertEquals("", ((TextView) a.findViewById(R.id.txt1)).getText().toString());
    }
}
