/*
 * Writes the mark for one item, item type and mark type inside an open database. It first reads
 * the id of the matching row with IdCursorReader, then chooses insert or update from that id.
 * Because both steps run in one use call, they act on the same open database.
 */
package com.cylerix.jconversation.database;

import android.database.sqlite.SQLiteDatabase;

import kotlin.TuplesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.db.DatabaseKt;

// Inserts a new mark row, or updates the value of the existing one.
final class MarkUpsertAction extends Lambda<Object> implements Function1<SQLiteDatabase, Object> {
    final int $data;
    final int $itemId;
    final int $itemType;
    final int $markType;
    final boolean $value;

    MarkUpsertAction(int itemId, int itemType, int markType, boolean value, int data) {
        super(1);
        this.$itemId = itemId;
        this.$itemType = itemType;
        this.$markType = markType;
        this.$value = value;
        this.$data = data;
    }

    @Override
    public final Object invoke(SQLiteDatabase db) {
        // IdCursorReader yields 0 when no row matches, otherwise the first matching row's id.
        int markId = ((Number) DatabaseKt.select(db, "Mark").whereArgs("(itemId == {itemId}) and (itemType = {itemType}) and  (markType = {markType})", TuplesKt.to("itemId", Integer.valueOf(this.$itemId)), TuplesKt.to("itemType", Integer.valueOf(this.$itemType)), TuplesKt.to("markType", Integer.valueOf(this.$markType))).exec(IdCursorReader.INSTANCE)).intValue();
        // Id 0 means no row, so a new one is inserted with value stored as 1 or 0 plus the given
        // data; the result is the new row id as a Long.
        if (markId == 0) {
            return Long.valueOf(DatabaseKt.insert(db, "Mark", TuplesKt.to("itemId", Integer.valueOf(this.$itemId)), TuplesKt.to("itemType", Integer.valueOf(this.$itemType)), TuplesKt.to("markType", Integer.valueOf(this.$markType)), TuplesKt.to("value", Integer.valueOf(this.$value ? 1 : 0)), TuplesKt.to("data", Integer.valueOf(this.$data))));
        }
        // For an existing row only value changes, so data keeps whatever was stored at insert. The
        // result is the count of updated rows as an Integer.
        return Integer.valueOf(DatabaseKt.update(db, "Mark", TuplesKt.to("value", Integer.valueOf(this.$value ? 1 : 0))).whereArgs("(id == {id})", TuplesKt.to("id", Integer.valueOf(markId))).exec());
    }
}
