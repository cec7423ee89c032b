package com.cylerix.jconversation.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All reads and writes go through one lazily opened preferences file, "MyPrefs", shared by every
 * caller of INSTANCE.
 */
public final class PrefsHelper {
    public static final PrefsHelper INSTANCE;
    private static final String PREFS_NAME;
    private static SharedPreferences preferences;

    static {
        INSTANCE = new PrefsHelper();
        PREFS_NAME = "MyPrefs";
    }

    private PrefsHelper() {
    }

    // Keys are stored prefixed with the package name.
    private final String buildKey(Context context, String s) {
        // No separator is added: package "a.b" with key "x" gives "a.bx".
        return context.getPackageName() + s;
    }

    // Default-argument helper: bit 4 of the mask means "use false as the default value".
    public static boolean getBoolean2$default(PrefsHelper helper, Context context, String s, boolean b, int mask, Object o) {
        return helper.getBoolean2(context, s, (mask & 4) != 0 ? false : b);
    }

    public final boolean getBoolean2(Context context, String s, boolean b) {
        return this.getPreferences(context).getBoolean(buildKey(context, s), b);
    }

    public final SharedPreferences getPreferences(Context context) {
        // The first Context passed opens the file; later calls reuse it and ignore their own
        // Context, so this cache is never reset.
        if (preferences == null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences(PrefsHelper.PREFS_NAME, Context.MODE_PRIVATE);
            PrefsHelper.preferences = sharedPreferences;
        }
        final SharedPreferences sharedPreferences2 = PrefsHelper.preferences;
        return sharedPreferences2;
    }

    /**
     * A missing key and a stored null both come back as "".
     */
    public final String getString2(Context context, String s) {
        final String string = this.getPreferences(context).getString(this.buildKey(context, s), "");
        String s2 = string;
        if (string == null) {
            s2 = "";
        }
        return s2;
    }

    public final void putBoolean(Context context, String s, boolean b) {
        final SharedPreferences.Editor edit = this.getPreferences(context).edit();
        edit.putBoolean(this.buildKey(context, s), b);
        // commit() writes synchronously on the calling thread, so the value is on disk before this
        // returns.
        edit.commit();
    }

    public final void putString(Context context, String s, String s2) {
        final SharedPreferences.Editor edit = this.getPreferences(context).edit();
        edit.putString(this.buildKey(context, s), s2);
        edit.commit();
    }
}
