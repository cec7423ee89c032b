/*
 * Returns the one shared MarkDatabase, built on first use from the application context so it holds
 * no activity context.
 */
package com.cylerix.jconversation.database;

import android.content.Context;

public final class DatabaseKt {
    public static final MarkDatabase getMarkDatabase(Context context) {
        MarkDatabase.Companion companion = MarkDatabase.companion;
        Context applicationContext = context.getApplicationContext();
        return companion.getOrCreate(applicationContext);
    }
}
