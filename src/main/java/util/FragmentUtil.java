package util;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Small helpers the paper viewers use to swap their paper and answer fragments.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    // A list holding just the given string.
    public static ArrayList<String> createList(String item) {
        ArrayList<String> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    // A new transaction of the given fragment manager.
    public static FragmentTransaction beginTransaction(FragmentManager fragmentManager, FragmentManager host) {
        return fragmentManager.beginTransaction();
    }
}
