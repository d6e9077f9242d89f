package com.galvetra.radioclassique.phone.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Fired at the time of a switched-off alarm: cancels a snooze still pending for it, then its own
 * schedule.
 */
class CancelAlarmBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        Preferences.setSnooze(context, false)
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, Intent(context, AlarmReceiver::class.java), 0))
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, Intent(context, CancelAlarmBroadcastReceiver::class.java), 0))
    }
}
