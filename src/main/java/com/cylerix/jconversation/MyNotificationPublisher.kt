/*
 * Receives a broadcast carrying a prebuilt Notification and its id in extras, posts it through
 * NotificationManager, then has ReminderPrefs update the reminder state.
 */
package com.cylerix.jconversation

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.cylerix.jconversation.util.ReminderPrefs

class MyNotificationPublisher: BroadcastReceiver()
{
   /**
    * The sender must store the notification and id under these extra keys.
    */
   companion object{
       var notificationIdExtra = "reminder_notification_id"
       var notificationExtra = "reminder_notification"
   }

    override fun onReceive(context: Context, intent: Intent)
    {
        Log.d("tester", "xxxxxxxxxxxxx")

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = intent.getParcelableExtra<Notification>(notificationExtra)
        // Without an id extra, 0 is used, so such notifications replace each other.
        val id = intent.getIntExtra(notificationIdExtra, 0)
        notificationManager.notify(id, notification)

        // Update the reminder after showing the notification
        ReminderPrefs.updateReminder(context)
    }
}
