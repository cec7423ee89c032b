/*
 * Sets up a single reminder for 24 hours later. It builds a notification that opens SplashActivity
 * and clears itself when tapped, puts it and its id into a broadcast intent for
 * MyNotificationPublisher, and sets a wake-up alarm to send that broadcast. The PendingIntent
 * always has the same request code and target, so each call replaces the alarm that is pending,
 * and calling again moves the reminder to a full day after the latest call.
 */
package com.cylerix.jconversation.util

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cylerix.jconversation.MyNotificationPublisher
import com.cylerix.jconversation.R
import com.cylerix.jconversation.activity.SplashActivity

/**
 * Schedules the daily reminder: a broadcast to MyNotificationPublisher a day from now, carrying
 * the notification to post.
 */
object ReminderPrefs {
    const val REMINDER_ID = 1
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day counted from the call.
     */
    const val REMINDER_DELAY = 24 * 60 * 60 * 1000L
    private const val CHANNEL_ID = "reminder"

    fun updateReminder(context: Context) {
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = PendingIntent.getActivity(context, 0, Intent(context, SplashActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.text_reminder))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        val intent = Intent(context, MyNotificationPublisher::class.java)
            .putExtra(MyNotificationPublisher.notificationIdExtra, REMINDER_ID)
            .putExtra(MyNotificationPublisher.notificationExtra, notification)
        val pending = PendingIntent.getBroadcast(context, REMINDER_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMINDER_DELAY, pending)
    }
}
