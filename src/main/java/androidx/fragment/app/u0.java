package androidx.fragment.app;

import com.talnotec.bcc.PaperFragment;

/**
 * Shows a question paper: puts a PaperFragment into the transaction's container and commits it.
 */
public final class u0 {

    private u0() {
    }

    public static void i(String file, String password, FragmentTransaction transaction, int containerId) {
        transaction.replace(containerId, PaperFragment.newInstance(file, password));
        transaction.commit();
    }
}
