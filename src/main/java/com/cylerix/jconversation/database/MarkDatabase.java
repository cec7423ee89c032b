package com.cylerix.jconversation.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import m.a.a.g.c;
import m.a.a.g.d;
import m.a.a.g.j_2;

public final class MarkDatabase extends d {
    private static MarkDatabase instance;
    public static final Companion companion = new Companion(null);

    @Override
    public void onCreate(SQLiteDatabase db) {
        c.c(db, "Mark", true, TuplesKt.to("id", j_2.b().a(j_2.c()).a(j_2.a()).a(j_2.d())), TuplesKt.to("itemId", j_2.b()), TuplesKt.to("itemType", j_2.b()), TuplesKt.to("markType", j_2.b()), TuplesKt.to("value", j_2.b()), TuplesKt.to("data", j_2.b()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops the Mark table, so all saved marks are lost.
        c.d(db, "Mark", true);
    }

    public MarkDatabase(Context ctx) {
        // Schema version 1; raising it runs onUpgrade.
        super(ctx, "InternalDatabase_v1", null, 1);
    }

    // Bit 0x10 of the mask means the data argument was omitted and defaults to 0.
    public static void upsertMark$default(MarkDatabase database, int itemId, int itemType, int markType, boolean value, int data, int mask, Object marker) {
        // A caller passing data explicitly leaves bit 0x10 clear, so the given value is kept.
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

    /**
     * Only rows whose value is 1 are returned, so marks cleared to 0 are left out.
     */
    public final List<Integer> getItemIds(int itemType, int markType) {
        ArrayList itemIds = new ArrayList();
        j(new ItemIdsQuery(itemType, markType, itemIds));
        return itemIds;
    }

    public final boolean hasMark(int itemId, int itemType, int markType) {
        // False when no row exists or when the row's value is 0.
        return ((Boolean) j(new MarkExistsQuery(itemId, itemType, markType))).booleanValue();
    }

    /**
     * The data argument is stored only when a row is first inserted; later calls change only
     * value.
     */
    public final void upsertMark(int itemId, int itemType, int markType, boolean value, int data) {
        j(new MarkUpsertAction(itemId, itemType, markType, value, data));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Synchronized so concurrent first calls create only one instance.
         */
        public final synchronized MarkDatabase getOrCreate(Context ctx) {
            if (MarkDatabase.getInstance() == null) {
                // The application context is held, so no Activity is kept alive by the singleton.
                Context applicationContext = ctx.getApplicationContext();
                MarkDatabase.setInstance(new MarkDatabase(applicationContext));
            }
            MarkDatabase database = MarkDatabase.getInstance();
            return database;
        }
    }
}
