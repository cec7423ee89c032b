/*
 * Turns a query cursor into a boolean that is true only when the first row's value column equals
 * 1.
 */
package com.cylerix.jconversation.database;

import android.database.Cursor;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ExistsCursorReader extends Lambda implements Function1 {
    public static final ExistsCursorReader INSTANCE = new ExistsCursorReader();

    ExistsCursorReader() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return Boolean.valueOf(isMarked((Cursor) obj));
    }

    /**
     * An empty cursor gives false. Only the first row is read, so any further matching rows are
     * ignored, and a stored 0 also gives false.
     */
    public final boolean isMarked(Cursor cursor) {
        boolean marked = false;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            if (cursor.getInt(cursor.getColumnIndex("value")) == 1) {
                marked = true;
            }
        }
        return marked;
    }
}
