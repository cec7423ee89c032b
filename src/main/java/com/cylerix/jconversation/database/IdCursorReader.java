/*
 * Turns a query cursor into the id of its first row, or 0 when the cursor has no rows.
 */
package com.cylerix.jconversation.database;

import android.database.Cursor;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IdCursorReader extends Lambda implements Function1 {
    public static final IdCursorReader INSTANCE = new IdCursorReader();

    IdCursorReader() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return Integer.valueOf(readId((Cursor) obj));
    }

    public final int readId(Cursor cursor) {
        int id;
        // On an empty cursor getCount() is 0, so 0 is returned. Callers treat 0 as "no row", which
        // works because SQLite autoincrement ids begin at 1.
        if (cursor.getCount() == 0) {
            id = cursor.getCount();
        } else {
            cursor.moveToFirst();
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        return id;
    }
}
