package com.cylerix.jconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cylerix.jconversation.database.MarkDatabase;
import com.cylerix.jconversation.language.LessonQueue;
import com.cylerix.jconversation.prefs.PrefsHelper;
import com.google.android.gms.ads.StandInAds;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import billing.BillingProcessor;
import unnamed.PopupManager;

/** Runs each test on a fresh app: the static state that outlives an Application is cleared first. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void resetAppState() {
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the cleared preferences are in place before the test's
        // first read.
        PrefsHelper.INSTANCE.getPreferences(app).edit().clear().commit();
        // Robolectric runs every test in one JVM, so these statics would otherwise carry a
        // purchase, a queued ad or a queue mode into the next test.
        MarkDatabase.setInstance(null);
        StandInAds.reset();
        BillingProcessor.resetForTest();
        LessonQueue.Companion.setRepeat(false);
        LessonQueue.Companion.setShuffle(false);
        PopupManager.INSTANCE.onHomeCreated();
    }

    /** Builds the activity that `from` started, as the system would, after checking its class. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // This consumes the intent. If nothing was started it is null and the next line throws a
        // NullPointerException rather than failing the assertion.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Lets background work and the main looper run until the condition holds (at most 5 s). */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock because background threads run in real time, not on the
        // paused looper clock.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // This runs only main-thread tasks already posted, which is where results from
            // background work arrive.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so waitFor(() -> true) drains the main looper
            // exactly once.
            if (condition.getAsBoolean()) {
                return;
            }
            // This fails the test after 5 s instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The pause gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // waitFor declares no checked exceptions, so the interrupt is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }
}
