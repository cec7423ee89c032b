/*
 * Wraps one app-wide SharedPreferences file for reading and writing booleans and strings. Every
 * key is prefixed before use. The preferences object is fetched once and kept in a static field,
 * so later calls reuse it no matter which context they pass.
 */
package com.cylerix.jconversation.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    public static final PrefsHelper INSTANCE;
    private static final String PREFS_NAME;
    /**
     * Loaded on first access from whichever context arrives first; later contexts only supply the
     * package name used in keys.
     */
    private static SharedPreferences preferences;

    static {
        INSTANCE = new PrefsHelper();
        PREFS_NAME = "MyPrefs";
    }

    private PrefsHelper() {
    }

    // Keys are stored prefixed with the package name.
    private final String buildKey(Context context, String key) {
        // No separator is added: package "a.b" with key "vip" gives "a.bvip".
        return context.getPackageName() + key;
    }

    // Default-argument helper: bit 4 of the mask means "use false as the default value".
    public static boolean getBoolean2$default(PrefsHelper helper, Context context, String key, boolean defaultValue, int mask, Object marker) {
        return helper.getBoolean2(context, key, (mask & 4) != 0 ? false : defaultValue);
    }

    public final boolean getBoolean2(Context context, String key, boolean defaultValue) {
        return this.getPreferences(context).getBoolean(buildKey(context, key), defaultValue);
    }

    public final SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            PrefsHelper.preferences = context.getSharedPreferences(PrefsHelper.PREFS_NAME, Context.MODE_PRIVATE);
        }
        return PrefsHelper.preferences;
    }

    public final String getString2(Context context, String key) {
        final String value = this.getPreferences(context).getString(this.buildKey(context, key), "");
        // A missing key already yields the "" default; this guard makes sure callers never receive
        // null.
        if (value == null) {
            return "";
        }
        return value;
    }

    public final void putBoolean(Context context, String key, boolean value) {
        final SharedPreferences.Editor edit = this.getPreferences(context).edit();
        edit.putBoolean(this.buildKey(context, key), value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        edit.commit();
    }

    public final void putString(Context context, String key, String value) {
        final SharedPreferences.Editor edit = this.getPreferences(context).edit();
        edit.putString(this.buildKey(context, key), value);
        edit.commit();
    }
}
