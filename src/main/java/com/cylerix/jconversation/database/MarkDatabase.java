/*
 * Stores marks in one SQLite table named Mark, one row per item, item type and mark type, each
 * with a 0/1 value and an integer data field. The Companion keeps one shared helper per process,
 * made lazily under a lock. Each public query builds a small function object holding its arguments
 * and hands it to use, which runs it against an open database and returns its result. getItemIds
 * lists marked items, hasMark checks one item, and upsertMark writes one.
 */
package com.cylerix.jconversation.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper;
import org.jetbrains.anko.db.SqlTypesKt;

public final class MarkDatabase extends ManagedSQLiteOpenHelper {
    /**
     * Shared helper, null until getOrCreate first runs.
     */
    private static MarkDatabase instance;
    public static final Companion companion = new Companion(null);

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Created only if absent; id is the autoincrement key that IdCursorReader reads back when
        // upserting.
        DatabaseKt.createTable(db, "Mark", true, TuplesKt.to("id", SqlTypesKt.getINTEGER().plus(SqlTypesKt.getPRIMARY_KEY()).plus(SqlTypesKt.getAUTOINCREMENT()).plus(SqlTypesKt.getUNIQUE())), TuplesKt.to("itemId", SqlTypesKt.getINTEGER()), TuplesKt.to("itemType", SqlTypesKt.getINTEGER()), TuplesKt.to("markType", SqlTypesKt.getINTEGER()), TuplesKt.to("value", SqlTypesKt.getINTEGER()), TuplesKt.to("data", SqlTypesKt.getINTEGER()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseKt.dropTable(db, "Mark", true);
    }

    public MarkDatabase(Context ctx) {
        // Database file name and schema version 1; raising the version makes the helper call
        // onUpgrade.
        super(ctx, "InternalDatabase_v1", null, 1);
    }

    // Bit 0x10 of the mask means the data argument was omitted and defaults to 0.
    public static void upsertMark$default(MarkDatabase database, int itemId, int itemType, int markType, boolean value, int data, int mask, Object marker) {
        if ((mask & 16) != 0) {
            data = 0;
        }
        database.upsertMark(itemId, itemType, markType, value, data);
    }

    public static final MarkDatabase getInstance() {
        return instance;
    }

    public static final void setInstance(MarkDatabase database) {
        instance = database;
    }

    public final List<Integer> getItemIds(int itemType, int markType) {
        ArrayList itemIds = new ArrayList();
        // The query fills itemIds in place, so the list is complete once use returns; with no
        // marked rows it stays empty.
        use(new ItemIdsQuery(itemType, markType, itemIds));
        return itemIds;
    }

    public final boolean hasMark(int itemId, int itemType, int markType) {
        // True only when a matching row exists and its value is 1.
        return ((Boolean) use(new MarkExistsQuery(itemId, itemType, markType))).booleanValue();
    }

    public final void upsertMark(int itemId, int itemType, int markType, boolean value, int data) {
        use(new MarkUpsertAction(itemId, itemType, markType, value, data));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Synchronized so two threads calling at once cannot each build a helper; once one exists,
         * ctx is ignored and the stored one is returned.
         */
        public final synchronized MarkDatabase getOrCreate(Context ctx) {
            if (MarkDatabase.getInstance() == null) {
                Context applicationContext = ctx.getApplicationContext();
                MarkDatabase.setInstance(new MarkDatabase(applicationContext));
            }
            MarkDatabase database = MarkDatabase.getInstance();
            return database;
        }
    }
}
