/*
 * Drives the subject-list screens and the per-year paper viewers under Robolectric, with Firebase
 * auth and database used through their static getInstance calls. Helpers sign a user in and set
 * users/<uid>/status, seed the userSubsInfo preferences, and read values back by idling the main
 * looper until a single-value listener fires. The viewer tests wait on PDFView page counts and on
 * which fragment fills fragment_layout, because decoding and status checks finish on other
 * threads. Some tests point FirebaseStorage.DIRECTORY_PROPERTY at an empty temporary folder, and
 * they rely on the @After method clearing it so that every other test sees the default storage.
 */
package com.talnotec.bcc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Subject lists, question papers, answers and locked answers, and the subscription sync on the subject lists. */
@RunWith(RobolectricTestRunner.class)
public class PapersTest {
    /**
     * A fresh empty folder for each test; a test that points the storage directory here sees
     * answer files as missing, as missingAnswerFileIsComingSoon asserts.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void defaultStorage() {
        // The property is cleared after every test, whether or not the test set it, so the empty
        // folder never carries over into the next test's answer downloads.
        System.clearProperty(FirebaseStorage.DIRECTORY_PROPERTY);
    }

    /** Runs the main looper (and its frames) until cond holds; PDFs decode and statuses are checked on other threads. */
    private static void until(BooleanSupplier cond) throws InterruptedException {
        // At most 200 rounds, each moving the main looper's clock 20 ms and then sleeping 30 ms of
        // real time so worker threads can finish; the condition is tested before each round, so
        // one that already holds returns at once.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        // The condition is checked once more, so a timeout after about 6 seconds of real sleep
        // fails here rather than at a later, less clear assertion.
        assertTrue(cond.getAsBoolean());
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Uses the same pattern the app stores end_period and userEndPeriod in; date(-1) is this
     * moment yesterday and date(30) the same time thirty days on.
     */
    private static String date(long daysFromNow) {
        return LocalDateTime.now().plusDays(daysFromNow).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * A one-element array lets the anonymous listener hand its value out; idle() runs the queued
     * callback, and the result stays null if the path is empty or the read is cancelled. Whole
     * numbers come back as Long, which is why callers compare with Long.valueOf.
     */
    private static Object read(String path) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    /** A signed-in account whose users/<uid>/status is given; online as the login screen leaves it. */
    private static String signedIn(int status) {
        // Creating the account also signs it in; the idle lets that task complete so
        // getCurrentUser is non-null on the next line.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret12");
        shadowOf(Looper.getMainLooper()).idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Only the status is set here; the subject lists overwrite it from the user's
        // subscriptions, as subjectListsSetStatusFromLatestSubscriptionEnd shows.
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("status").setValue(status);
        prefs("userInfo").edit().putInt("online_status", 1).apply();
        return uid;
    }

    /**
     * Builds and fully sets up the viewer, then waits until its paper PDFView reports one page,
     * the count every paper used here decodes to, so callers press buttons only on a rendered
     * paper.
     */
    private static <T extends AppCompatActivity> T viewer(Class<T> type) throws InterruptedException {
        T a = Robolectric.buildActivity(type).setup().get();
        until(() -> ((PDFView) a.findViewById(R.id.PaperPDFView)).getPageCount() == 1);
        return a;
    }

    /**
     * Returns the fragment currently in fragment_layout; the tests tell paper from answers by its
     * type, PaperFragment or AnswerFragment.
     */
    private static Fragment shown(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * AnswerPDFView exists only once AnswerFragment's view is in the layout, so the lookup is
     * null-checked before its page count is read.
     */
    private static void answersLoaded(AppCompatActivity a) throws InterruptedException {
        until(() -> shown(a) instanceof AnswerFragment && a.findViewById(R.id.AnswerPDFView) != null
                && ((PDFView) a.findViewById(R.id.AnswerPDFView)).getPageCount() == 1);
    }

    /** Checks the title of the dialog showing and presses its positive button. */
    private static void accept(String title) {
        // The cast fails with ClassCastException if the latest dialog is not an appcompat
        // AlertDialog; the title is read from appcompat's alertTitle view.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Pressing the positive button runs the dialog's action; the idle lets a started activity
        // or a fragment change settle before callers inspect it.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void subjectListsOpenEveryYearAndShare() throws Exception {
        // One pass per subject list: BIO, CHEM and PHY each get the title, up-navigation, eleven
        // year buttons, share item and home checks.
        for (Class<? extends Activity> list : new Class[]{BIO_paper_1.class, CHEM_paper_1.class, PHY_paper_1.class}) {
            AppCompatActivity a = (AppCompatActivity) Robolectric.buildActivity(list).setup().get();
            // The subject code comes from the class name, e.g. CHEM_paper_1 gives "CHEM", which
            // builds both the title "CHEM Paper 1" and the year button ids.
            String subject = list.getSimpleName().replace("_paper_1", "");
            ActionBar bar = a.getSupportActionBar();
            assertEquals(subject + " Paper 1", bar.getTitle());
            assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            for (int year = 2015; year <= 2025; year++) {
                // Button ids are looked up by name, e.g. To_CHEM_2019; an id that does not exist
                // resolves to 0, findViewById returns null, and the click fails with a
                // NullPointerException.
                a.findViewById(a.getResources().getIdentifier("To_" + subject + "_" + year, "id", a.getPackageName())).performClick();
                // getNextStartedActivity removes the intent it returns, so each click is matched
                // against exactly the viewer it started, e.g. pdf_Viewer_CHEM_2019_paper_1.
                assertEquals("com.talnotec.bcc.pdf_Viewer_" + subject + "_" + year + "_paper_1",
                        shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            }
            shadowOf(a).clickMenuItem(R.id.shareApp);
            // Sharing goes through a chooser; the actual send intent travels wrapped as the
            // chooser's EXTRA_INTENT.
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.talnotec.bcc"));
            // The up arrow must finish the list rather than start another activity.
            shadowOf(a).clickMenuItem(android.R.id.home);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void subjectListsSetStatusFromLatestSubscriptionEnd() throws Exception {
        // Starts with status 0, so the first list must raise it to 1.
        String uid = signedIn(0);
        String subs = "users/" + uid + "/subscriptions/";
        // t1 ends in 30 days; creating BIO_paper_1 reads the subscriptions and writes status 1 to
        // the database and userStatus 1 to userSubsInfo.
        FirebaseDatabase.getInstance().getReference(subs + "t1/end_period").setValue(date(30));
        Robolectric.buildActivity(BIO_paper_1.class).setup();
        until(() -> Long.valueOf(1).equals(read("users/" + uid + "/status")));
        assertEquals(1, prefs("userSubsInfo").getInt("userStatus", -1));

        // t2 ended yesterday while t1 still has 29 days, yet status falls to 0 and userEndPeriod
        // takes t2's date: the list follows the last child in key order, which is also the one
        // written last, not the largest end date.
        FirebaseDatabase.getInstance().getReference(subs + "t2/end_period").setValue(date(-1));
        Robolectric.buildActivity(CHEM_paper_1.class).setup();
        until(() -> Long.valueOf(0).equals(read("users/" + uid + "/status")));
        // Only the day part is compared, because date(-1) is recomputed here a few seconds after
        // the stored value was made.
        assertEquals(date(-1).substring(0, 10), prefs("userSubsInfo").getString("userEndPeriod", "").substring(0, 10));
        assertEquals(0, prefs("userSubsInfo").getInt("userStatus", -1));

        // t3, ending tomorrow, now comes last and lifts status back to 1.
        FirebaseDatabase.getInstance().getReference(subs + "t3/end_period").setValue(date(1));
        Robolectric.buildActivity(PHY_paper_1.class).setup();
        until(() -> Long.valueOf(1).equals(read("users/" + uid + "/status")));
    }

    @Test
    public void storedStatusLapsesWithItsEndDateWhenSignedOut() {
        // No one is signed in, so only the stored userStatus and userEndPeriod decide; an end two
        // days ahead keeps status 1.
        prefs("userSubsInfo").edit().putInt("userStatus", 1).putString("userEndPeriod", date(2)).apply();
        Robolectric.buildActivity(PHY_paper_1.class).setup();
        assertEquals(1, prefs("userSubsInfo").getInt("userStatus", -1));
        // Moving the end two days into the past makes the next list created drop userStatus to 0
        // without any database read.
        prefs("userSubsInfo").edit().putString("userEndPeriod", date(-2)).apply();
        Robolectric.buildActivity(BIO_paper_1.class).setup();
        assertEquals(0, prefs("userSubsInfo").getInt("userStatus", -1));
    }

    @Test
    public void questionPaperRendersAtSavedZoomAndSavesOnStop() throws Exception {
        // Page and zoom are kept in PdfPreferences under "fragment1", the name the paper viewer
        // restores from and saves back to.
        new PdfPreferences(RuntimeEnvironment.getApplication(), "fragment1").savePageAndZoom(0, 1.5f);
        ActivityController<pdf_Viewer_BIO_2015_paper_1> c = Robolectric.buildActivity(pdf_Viewer_BIO_2015_paper_1.class).setup();
        PDFView pdf = c.get().findViewById(R.id.PaperPDFView);
        until(() -> pdf.getPageCount() == 1);
        assertTrue(shown(c.get()) instanceof PaperFragment);
        assertEquals(0, pdf.getCurrentPage());
        assertEquals(1.5f, pdf.getZoom(), 0f);
        pdf.zoomTo(2.5f);
        // Pausing and stopping triggers the save; the new zoom 2.5 must replace the 1.5, as read
        // back through a fresh PdfPreferences.
        c.pause().stop();
        assertEquals(2.5f, new PdfPreferences(c.get(), "fragment1").getZoom(), 0f);
    }

    @Test
    public void freeAnswersDownloadOnceThenComeFromTheCache() throws Exception {
        pdf_Viewer_BIO_2022_paper_1 a = viewer(pdf_Viewer_BIO_2022_paper_1.class);
        a.findViewById(R.id.answerBtn).performClick();
        answersLoaded(a);
        // The first open downloads, as the " downloaded !" toast shows, and leaves
        // bio_answer_one_2022.pdf in the cache directory.
        assertEquals(" downloaded !", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(a.getCacheDir(), "bio_answer_one_2022.pdf").isFile());

        // The toggle group follows the fragment: answers are checked after the answer button, and
        // the paper button after the swap item.
        MaterialButtonToggleGroup toggle = a.findViewById(R.id.toggleGroup);
        assertEquals(R.id.answerBtn, toggle.getCheckedButtonId());
        shadowOf(a).clickMenuItem(R.id.SwapQ_and_A);
        until(() -> shown(a) instanceof PaperFragment);
        assertEquals(R.id.paperBtn, toggle.getCheckedButtonId());
        // Storage now points at the empty folder, so a second download could not succeed; answers
        // that still load must come from the cached file.
        System.setProperty(FirebaseStorage.DIRECTORY_PROPERTY, tmp.getRoot().getPath());
        shadowOf(a).clickMenuItem(R.id.SwapQ_and_A);
        answersLoaded(a);
        assertEquals(R.id.answerBtn, toggle.getCheckedButtonId());
        // Still one toast in total, so the cached open shows no " downloaded !" toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** CHEM 2022's question button reopened its paper with another password; BIO 2016's swap item asked for paper 2's answers. */
    @Test
    public void viewersSwapToTheirOwnAnswersAndBackToTheirPaper() throws Exception {
        pdf_Viewer_CHEM_2022_paper_1 chem = viewer(pdf_Viewer_CHEM_2022_paper_1.class);
        // CHEM 2022's answers open without sign-in, and the paper button must bring back a
        // PaperFragment whose PDF decodes again.
        chem.findViewById(R.id.answerBtn).performClick();
        answersLoaded(chem);
        chem.findViewById(R.id.paperBtn).performClick();
        until(() -> shown(chem) instanceof PaperFragment && chem.findViewById(R.id.PaperPDFView) != null
                && ((PDFView) chem.findViewById(R.id.PaperPDFView)).getPageCount() == 1);

        // BIO 2016's answers need a subscriber: status 1 in the database and a stored status whose
        // end is ten days ahead.
        signedIn(1);
        prefs("userSubsInfo").edit().putInt("userStatus", 1).putString("userEndPeriod", date(10)).apply();
        pdf_Viewer_BIO_2016_paper_1 bio = viewer(pdf_Viewer_BIO_2016_paper_1.class);
        // Here the swap menu item, not the answer button, must route this viewer to its own
        // answers.
        shadowOf(bio).clickMenuItem(R.id.SwapQ_and_A);
        answersLoaded(bio);
    }

    @Test
    public void missingAnswerFileIsComingSoon() throws Exception {
        // Set before the viewer opens, so the answer lookup hits the empty folder.
        System.setProperty(FirebaseStorage.DIRECTORY_PROPERTY, tmp.getRoot().getPath());
        pdf_Viewer_BIO_2023_paper_1 a = viewer(pdf_Viewer_BIO_2023_paper_1.class);
        a.findViewById(R.id.answerBtn).performClick();
        // A missing answer file gives the "File coming soon..." toast, and the answer view stays
        // at zero pages.
        until(() -> "File coming soon...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((PDFView) a.findViewById(R.id.AnswerPDFView)).getPageCount());
    }

    @Test
    public void liveSubscriberOpensAnswersOfAnyYear() throws Exception {
        // Both checks the viewers use are met: database status 1 after sign-in and a stored
        // userStatus 1 ending in ten days; CHEM 2017's answers then open with no dialog.
        signedIn(1);
        prefs("userSubsInfo").edit().putInt("userStatus", 1).putString("userEndPeriod", date(10)).apply();
        pdf_Viewer_CHEM_2017_paper_1 a = viewer(pdf_Viewer_CHEM_2017_paper_1.class);
        a.findViewById(R.id.answerBtn).performClick();
        answersLoaded(a);
    }

    @Test
    public void lockedAnswersAskToRegisterOrSubscribe() throws Exception {
        // Signed out, the answer button shows "Register & Subscribe", whose positive button starts
        // RegisterActivity while the paper stays shown.
        pdf_Viewer_BIO_2015_paper_1 out = viewer(pdf_Viewer_BIO_2015_paper_1.class);
        out.findViewById(R.id.answerBtn).performClick();
        accept("Register & Subscribe");
        assertEquals(RegisterActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(out) instanceof PaperFragment);

        // Signed in but with status 0 and no stored status, the dialog becomes "Subscribe" and
        // leads to SubscriptionActivity instead.
        signedIn(0);
        pdf_Viewer_BIO_2015_paper_1 lapsed = viewer(pdf_Viewer_BIO_2015_paper_1.class);
        lapsed.findViewById(R.id.answerBtn).performClick();
        accept("Subscribe");
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(lapsed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(lapsed) instanceof PaperFragment);
    }
}
