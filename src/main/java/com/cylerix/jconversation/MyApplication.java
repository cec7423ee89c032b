/*
 * Application subclass that keeps a process-wide start timestamp and, in onCreate, starts the
 * mobile ads SDK, creates the app-open ads helper and refreshes the reminder through
 * ReminderPrefs. The static startTime is read and reset only through Companion, whose
 * getElapsedTime gives the milliseconds since the last reset.
 */
package com.cylerix.jconversation;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.cylerix.jconversation.controller.ads.AppOpenAds;
import com.cylerix.jconversation.util.ReminderPrefs;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MyApplication extends MultiDexApplication {
    public static final Companion Companion = new Companion(null);
    /**
     * Set when the class loads, then overwritten in onCreate and again each time HomeActivity is
     * created.
     */
    private static long startTime = System.currentTimeMillis();

    /**
     * Static accessors through which Companion reads and writes the private field.
     */
    public static final long access$getStartTime$cp() {
        return startTime;
    }

    public static final void access$setStartTime$cp(long startTime) {
        MyApplication.startTime = startTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        MobileAds.initialize(this);
        new AppOpenAds(this);
        ReminderPrefs.INSTANCE.updateReminder(this);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final long getStartTime() {
            return MyApplication.access$getStartTime$cp();
        }

        public final long getElapsedTime() {
            // Milliseconds since the last reset: a startTime of 1000 read at 4500 gives 3500.
            return System.currentTimeMillis() - getStartTime();
        }

        public final void setStartTime(long startTime) {
            MyApplication.access$setStartTime$cp(startTime);
        }
    }
}
