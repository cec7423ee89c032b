/*
 * Looks up the Mark row for one item, item type and mark type, and reports whether it is marked.
 * ExistsCursorReader reads the cursor, so the result is true only when a row exists and the first
 * one has value 1.
 */
package com.cylerix.jconversation.database;

import android.database.sqlite.SQLiteDatabase;

import kotlin.TuplesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.db.DatabaseKt;

final class MarkExistsQuery extends Lambda implements Function1 {
    final int $itemId;
    final int $itemType;
    final int $markType;

    MarkExistsQuery(int itemId, int itemType, int markType) {
        super(1);
        this.$itemId = itemId;
        this.$itemType = itemType;
        this.$markType = markType;
    }

    @Override
    public Object invoke(Object obj) {
        return Boolean.valueOf(queryMarkExists((SQLiteDatabase) obj));
    }

    public final boolean queryMarkExists(SQLiteDatabase db) {
        // Uses the same three-column filter as MarkUpsertAction, so it finds the row that upsert
        // writes.
        return ((Boolean) DatabaseKt.select(db, "Mark").whereArgs("(itemId == {itemId}) and (itemType = {itemType}) and  (markType = {markType})", TuplesKt.to("itemId", Integer.valueOf(this.$itemId)), TuplesKt.to("itemType", Integer.valueOf(this.$itemType)), TuplesKt.to("markType", Integer.valueOf(this.$markType))).exec(ExistsCursorReader.INSTANCE)).booleanValue();
    }
}
