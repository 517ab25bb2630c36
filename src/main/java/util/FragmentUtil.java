/*
 * Wraps fragment transactions for the paper viewers. A caller first gets a transaction from
 * beginTransaction, then hands it to showAnswer or showPaper. These put a new fragment in the
 * container and commit. A committed transaction cannot be reused, so each show call needs a fresh
 * transaction.
 */
package util;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnotec.bcc.AnswerFragment;
import com.talnotec.bcc.PaperFragment;

import java.util.ArrayList;

/**
 * Small helpers the paper viewers use to swap their paper and answer fragments.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    // A list holding just the given string.
    public static ArrayList<String> createList(String item) {
        // The list is mutable, so the receiving fragment or caller may add to it later.
        ArrayList<String> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    // A new transaction of the given fragment manager.
    public static FragmentTransaction beginTransaction(FragmentManager fragmentManager, FragmentManager host) {
        return fragmentManager.beginTransaction();
    }

    // Shows an answer PDF: puts an AnswerFragment into the transaction's container and commits it.
    public static void showAnswer(String path, ArrayList<String> list, String password, FragmentTransaction transaction, int containerId) {
        // replace removes any fragment already in containerId before adding the new one. commit is
        // asynchronous, so the fragment is attached on a later pass of the main loop, not before
        // this method returns.
        transaction.replace(containerId, AnswerFragment.newInstance(path, list, password));
        transaction.commit();
    }

    // Shows a question paper: puts a PaperFragment into the transaction's container and commits it.
    public static void showPaper(String file, String password, FragmentTransaction transaction, int containerId) {
        // This is the same replace-and-commit as showAnswer, but without an answer list. Calling
        // it twice on one transaction would fail at the second commit.
        transaction.replace(containerId, PaperFragment.newInstance(file, password));
        transaction.commit();
    }
}
