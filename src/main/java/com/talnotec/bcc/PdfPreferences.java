/*
 * Keeps one page index and zoom factor in a SharedPreferences file named PREFS_NAME plus a
 * caller's id, so callers with different ids keep separate positions.
 */
package com.talnotec.bcc;

import android.content.Context;
import android.content.SharedPreferences;

public class PdfPreferences {
    private static final String PREFS_NAME = "PdfPreferences";
    private SharedPreferences sharedPreferences;

    public PdfPreferences(Context context, String id) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME + id, Context.MODE_PRIVATE);
    }

    public int getPage() {
        return sharedPreferences.getInt("page", 0);
    }

    public float getZoom() {
        return sharedPreferences.getFloat("zoom", 1.0f);
    }

    /**
     * Both values go through one editor, so they are written together.
     */
    public void savePageAndZoom(int page, float zoom) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("page", page);
        editor.putFloat("zoom", zoom);
        editor.apply();
    }
}
