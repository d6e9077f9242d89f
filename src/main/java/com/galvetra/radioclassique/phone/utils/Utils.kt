/*
 * Static helpers that schedule, cancel and look up alarms and build dialogs, share intents,
 * location checks and an authenticated HTTP client. addAlarm and removeAlarm build the same
 * broadcast Intent to AlarmReceiver with the same request code, so a cancel only reaches the
 * PendingIntent scheduled with matching hour and days. loadAlarms runs addAlarm for each alarm
 * that is switched on. When a broadcast arrives, searchAlarm reads the saved alarms from
 * Preferences and picks the one matching today's weekday and the current time.
 */
package com.galvetra.radioclassique.phone.utils

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.models.Alarm
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.TimeUnit
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class Utils {

    companion object {

        /**
         * Drops whole hours and shows minutes within the hour and seconds within the minute;
         * 3,725,000 ms is 62 minutes and 3725 seconds, giving 62-60=2 and 3725-3720=5, so "02:05".
         */
        fun hmsTimeFormatter(milliSeconds: Long): String {
            return java.lang.String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        milliSeconds
                    )
                ),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        milliSeconds
                    )
                )
            )
        }

        /**
         * Cancels the daily broadcast addAlarm scheduled for this alarm.
         */
        fun removeAlarm(context: Context, alarm: Alarm, alarmManager: AlarmManager) {
            val intent = Intent(context, AlarmReceiver::class.java)
            // Android matches PendingIntents by request code and Intent, so this must be built
            // exactly as in addAlarm for cancel to find the scheduled one.
            val pendingIntent = PendingIntent.getBroadcast(
                context, requestCode(alarm), intent,
                0
            )
            alarmManager.cancel(pendingIntent)
        }

        /**
         * The alarm's time and days give its request code, so alarms at other times keep their own
         * PendingIntent and removeAlarm can cancel the one addAlarm scheduled.
         */
        private fun requestCode(alarm: Alarm) = (alarm.hour + alarm.days).hashCode()

        fun addAlarm(context: Context, alarm: Alarm, alarmManager: AlarmManager) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            // hour must look like "HH:MM"; spaces are stripped, so " 7 : 30" gives 7 and 30, and a
            // missing colon or null hour throws. Seconds and milliseconds keep their current
            // values.
            calendar[Calendar.HOUR_OF_DAY] = alarm.hour!!.split(":")[0].replace(" ", "").toInt()
            calendar[Calendar.MINUTE] = alarm.hour!!.split(":")[1].replace(" ", "").toInt()
            // A time already past today first fires tomorrow.
            if (calendar.timeInMillis < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1)
            val intent = Intent(context, AlarmReceiver::class.java)
            val id = requestCode(alarm)
            val pendingIntent = PendingIntent.getBroadcast(
                context, id, intent,
                0
            )
            // Fires every day at that time whatever the alarm's days; the weekday is checked later
            // in searchAlarm. For example, at 08:00 an alarm for 07:30 first fires tomorrow at
            // 07:30.
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                pendingIntent
            )
        }

        fun loadAlarms(context: Context, alarms: ArrayList<Alarm>?, alarmManager: AlarmManager) {
            // A null list does nothing; an alarm whose on flag is null throws.
            alarms?.forEach { alarm ->
                if (alarm.on!!)
                    addAlarm(context, alarm, alarmManager)
            }
        }

        fun share(shareBody: String?, activity: Activity) {
            // A null body does nothing; the chooser is shown with no title.
            if(shareBody != null) {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                activity.startActivity(Intent.createChooser(sharingIntent, null))
            }
        }

        fun isLocationServiceActivated(context: Activity): Boolean {
            val activations = isLocationProviderActivated(context)
            // True when either the GPS or the network provider is enabled.
            return activations.first || activations.second
        }

        fun isLocationProviderActivated(context: Activity): Pair<Boolean, Boolean>
        {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Returns the GPS state first and the network state second.
            val gps_enabled = manager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            return Pair(gps_enabled, network_enabled)
        }

        fun getDialog(text: String?, title: String?, context: Context): android.app.AlertDialog {
            val builder =
                android.app.AlertDialog.Builder(context)
            // Not cancelable, so the back key does not close it; only the OK button, set as the
            // negative button, closes it.
            builder.setTitle(title).setMessage(text)
                .setCancelable(false).setNegativeButton(context.getString(R.string.ok)) { dialog, _ ->
                    dialog.cancel()
                }
            return builder.create()
        }

        fun sharelink(activity: Activity) {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_url))
            activity.startActivity(Intent.createChooser(sharingIntent, "Share"))
        }

        fun createDialog(context: Context): ProgressDialog {
            // Uses the app's MyTheme style and may be cancelled by the user; dismissDialog accepts
            // null.
            val dialog = ProgressDialog(context, R.style.MyTheme)
            dialog.setCancelable(true)
            return dialog
        }

        fun dismissDialog(dialog: Dialog?) {
            dialog?.dismiss()
        }

        // Returns the first active alarm set for today whose time is within three minutes of now
        fun searchAlarm(context: Context): Alarm? {
            val alarms = Preferences.getAlarms(context)
            val alarmFound: Alarm? = null
            val calendar = Calendar.getInstance()
            alarms?.forEach { alarm ->
                if (alarm.on!!) {
                    val hour = alarm.hour!!.split(":")[0].replace(" ", "").toInt()
                    val min = alarm.hour!!.split(":")[1].replace(" ", "").toInt()
                    // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so days must hold those
                    // values. At 10:15 minutes 13 to 17 match, while 12 and 18 do not.
                    if (alarm.days.contains(calendar[Calendar.DAY_OF_WEEK]) && hour == calendar[Calendar.HOUR_OF_DAY]
                        && min > calendar[Calendar.MINUTE] - 3 && min < calendar[Calendar.MINUTE] + 3
                    )
                        return alarm
                }
            }
            // Reached only when no alarm matched, so this returns null.
            return alarmFound
        }

        fun getOkClient(context: Context): OkHttpClient {
            return OkHttpClient.Builder()
                .addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        // Builds the Basic credential from the username and password string
                        // resources on each request and adds it as the Authorization header of
                        // every call made through this client.
                        val credential = Credentials.basic(context.getString(R.string.username),
                            context.getString(R.string.password))
                        val newRequest: Request =
                            chain.request().newBuilder().addHeader("Authorization", credential).build()
                        return chain.proceed(newRequest)
                    }
                })
                .build()
        }
    }
}
