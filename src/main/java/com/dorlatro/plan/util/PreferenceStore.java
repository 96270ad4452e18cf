/*
 * Reads and writes long values in a private preferences file named after the app's package,
 * through one editor created in the constructor; each write commits synchronously and a missing
 * key reads as 0.
 */
package com.dorlatro.plan.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    public long getLong(String key) {
        return this.prefs.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        this.editor.putLong(key, value);
        this.editor.commit();
    }

}
