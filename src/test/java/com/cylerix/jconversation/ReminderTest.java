/*
 * Checks the daily reminder chain: firing the alarm that app start scheduled must post the
 * reminder notification on its channel and schedule the following alarm about REMINDER_DELAY
 * later.
 */
package com.cylerix.jconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.cylerix.jconversation.util.ReminderPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReminderTest extends AppTest {
    @Test
    public void theReminderPostsItsNotificationAndSchedulesTheNextOne() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The app's start scheduled the first reminder.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertNotNull(first);
        // Clearing the list makes sure the alarm read below is the one the reminder set, not the
        // first one again.
        alarms.getScheduledAlarms().clear();

        long before = System.currentTimeMillis();
        // Sending the stored PendingIntent fires the reminder, and idling the main looper lets it
        // finish.
        first.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(ReminderPrefs.REMINDER_ID);
        assertNotNull(posted);
        assertEquals("reminder", posted.getChannelId());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        long delay = next.getTriggerAtMs() - before;
        // before is taken ahead of the send, so the delay is at least REMINDER_DELAY; the extra 60
        // s allows for rounding the trigger time.
        assertTrue(delay >= ReminderPrefs.REMINDER_DELAY && delay < ReminderPrefs.REMINDER_DELAY + 60_000);
    }
}
