/*
 * On every broadcast, checks for a pending snooze or an alarm due now and, if either holds, starts
 * the alarm screen in a new task, which starting from a receiver's context requires.
 */
package com.galvetra.radioclassique.phone.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galvetra.radioclassique.phone.acivities.AlarmActivity

/**
 * Fired by AlarmManager every day at an alarm's time and after a snooze: opens the alarm screen
 * when an active alarm is due today or a snooze is pending.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (Preferences.getSnooze(context) || Utils.searchAlarm(context) != null) {
            context.startActivity(Intent(context, AlarmActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
