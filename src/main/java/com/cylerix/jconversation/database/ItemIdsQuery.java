/*
 * Collects the itemId of every Mark row whose itemType and markType match and whose value is 1.
 * The database helper runs it with an open SQLiteDatabase. It writes into a list handed in by the
 * caller rather than returning one, so the caller reads the results from that same list after the
 * call.
 */
package com.cylerix.jconversation.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.db.DatabaseKt;

final class ItemIdsQuery extends Lambda implements Function1 {
    /**
     * Filled in place, with ids in the order the cursor yields them.
     */
    final ArrayList $itemIds;
    final int $itemType;
    final int $markType;

    ItemIdsQuery(int itemType, int markType, ArrayList itemIds) {
        super(1);
        this.$itemType = itemType;
        this.$markType = markType;
        this.$itemIds = itemIds;
    }

    @Override
    public Object invoke(Object obj) {
        queryItemIds((SQLiteDatabase) obj);
        return Unit.INSTANCE;
    }

    public final void queryItemIds(SQLiteDatabase db) {
        class ItemIdReader extends Lambda implements Function1 {
            ItemIdReader() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                readItemIds((Cursor) obj);
                return Unit.INSTANCE;
            }

            public final void readItemIds(Cursor cursor) {
                // The cursor starts before the first row, so moveToNext visits every row; an empty
                // result leaves the list untouched.
                while (cursor.moveToNext()) {
                    ItemIdsQuery.this.$itemIds.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("itemId"))));
                }
            }
        }
        // value is bound as 1, so rows stored with value 0 are left out.
        DatabaseKt.select(db, "Mark").whereArgs("(itemType == {itemType}) and  (markType == {markType}) and (value == {value})", TuplesKt.to("itemType", Integer.valueOf(this.$itemType)), TuplesKt.to("markType", Integer.valueOf(this.$markType)), TuplesKt.to("value", 1)).exec(new ItemIdReader());
    }
}
