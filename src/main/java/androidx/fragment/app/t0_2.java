package androidx.fragment.app;

import com.talnotec.bcc.AnswerFragment;

import java.util.ArrayList;

/**
 * Shows an answer PDF: puts an AnswerFragment into the transaction's container and commits it.
 */
public final class t0_2 {

    private t0_2() {
    }

    public static void m(String path, ArrayList<String> list, String password, FragmentTransaction transaction, int containerId) {
        transaction.replace(containerId, AnswerFragment.newInstance(path, list, password));
        transaction.commit();
    }
}
