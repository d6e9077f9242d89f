/*
 * Stores the app's settings in one private SharedPreferences file named by APP_SETTINGS. Simple
 * values (a subscription string set, a registration id, a snooze flag and two notification
 * toggles) are kept directly, while the alarm list, the favorite shows and one snooze alarm are
 * turned into JSON with Gson and kept as strings. Every getter opens the file again through
 * getSharedPreferences, and every setter commits its edit on the calling thread, so callers only
 * need a Context and no setup call. List setters replace the whole stored list, so changing one
 * entry means reading the list, changing it and writing it back.
 */
package com.galvetra.radioclassique.phone.utils

import android.content.Context
import android.content.SharedPreferences
import com.galvetra.radioclassique.common.model.Show
import com.galvetra.radioclassique.phone.models.Alarm
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The class is only used through its companion, so callers reach each accessor as
 * Preferences.method(context, ...) without making an instance.
 */
class Preferences {
    companion object {
        private var KEY_SUBSCRIBE = "subscribe"
        private var APP_SETTINGS = "APP_SETTINGS"
        private var KEY_ALARMS = "alarms"
        private var KEY_USER_ID = "id"
        private var KEY_NOTIFICATION_ALL = "all_notifications"
        private var KEY_NOTIFICATION_SHOW = "show_notification"
        private var SNOOZE = "snooze"
        private var SNOOZE_alarm = "snooze_alarm"

        private var FAVORITE_PODCASTs = "podcasts"
        private const val KEY_FAVORITE = "favorite"

        /**
         * Every accessor below goes through this, so all keys share the one file, and MODE_PRIVATE
         * keeps that file to this app.
         */
        private fun getSharedPreferences(context: Context): SharedPreferences {
            return context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE)
        }

        /**
         * An empty set is returned when nothing has been stored yet, so callers get null only if
         * the stored value itself is null.
         */
        fun getSubscribeList(context: Context): Set<String>? =
            getSharedPreferences(context)
                .getStringSet(
                    KEY_SUBSCRIBE,
                    emptySet()
                )

        /**
         * The given set overwrites the stored one rather than being merged with it, so pass the
         * full set of subscriptions.
         */
        fun addSubscribeList(context: Context, list: Set<String>) {
            getSharedPreferences(context).edit().run {
                putStringSet(KEY_SUBSCRIBE, list)
                commit()
            }
        }

        fun setRegId(context: Context, regId: String) {
            getSharedPreferences(context).edit().putString(KEY_USER_ID, regId).commit()
        }

        /**
         * Gives an empty string, not null, when no id has been saved.
         */
        fun getRegId(context: Context): String? = getSharedPreferences(context).getString(KEY_USER_ID, "")

        fun setSnooze(context: Context, snooze: Boolean) {
            getSharedPreferences(context).edit().putBoolean(SNOOZE, snooze).commit()
        }

        fun getSnooze(context: Context): Boolean =
            getSharedPreferences(context).getBoolean(SNOOZE, false)

        fun allowAllNotif(context: Context,  available: Boolean) {
            getSharedPreferences(context).edit().run {
                putBoolean(KEY_NOTIFICATION_ALL, available)
                commit()
            }
        }

        /**
         * Defaults to true, so all notifications count as allowed until allowAllNotif stores
         * false.
         */
        fun checkNotification(context: Context) =
            getSharedPreferences(context).getBoolean(KEY_NOTIFICATION_ALL, true)


        fun allowShowNotif(context: Context,  available: Boolean) {
            getSharedPreferences(context).edit().run {
                putBoolean(KEY_NOTIFICATION_SHOW, available)
                commit()
            }
        }

        /**
         * Defaults to true, so show notifications count as on until allowShowNotif stores false.
         */
        fun checkShowNotification(context: Context) =
            getSharedPreferences(context).getBoolean(KEY_NOTIFICATION_SHOW, true)


        /**
         * Falls back to a new empty list when the key is absent, so callers can add to the result
         * at once.
         */
        fun getAlarms(context: Context): java.util.ArrayList<Alarm> {
            val json = getSharedPreferences(context).getString(KEY_ALARMS, null)
            val gson = Gson()
            val alarmList: ArrayList<Alarm>
            if (json != null) {
                // The TypeToken keeps the List<Alarm> element type for Gson, which builds an
                // ArrayList for a List type, so the cast holds.
                alarmList = gson.fromJson(
                    json,
                    object : TypeToken<List<Alarm>>() {}.type
                ) as ArrayList<Alarm>
                return alarmList
            } else {
                return ArrayList()
            }
        }

        /**
         * The whole list is turned into one JSON string and replaces the previous value, so an
         * empty list stores "[]".
         */
        fun setAlarms(context: Context, list: ArrayList<Alarm>) {
            getSharedPreferences(context).edit().run {
                val gson = Gson()
                val json = gson.toJson(list)
                putString(KEY_ALARMS, json)
                commit()
            }
        }


        /**
         * Get favorite Podcasts
         */
        fun getFavPodcasts(context: Context): java.util.ArrayList<Show> {
            // Same read path as getAlarms but under FAVORITE_PODCASTs, with Show elements.
            val json = getSharedPreferences(context).getString(FAVORITE_PODCASTs, null)
            val gson = Gson()
            val alarmList: ArrayList<Show>
            if (json != null) {
                alarmList = gson.fromJson(json, object : TypeToken<List<Show>>() {}.type) as ArrayList<Show>
                return alarmList
            } else {
                return ArrayList()
            }
        }

        /**
         * Store favorite Podcasts List
         */
        fun setFavPodcasts(context: Context, list: java.util.ArrayList<Show>) {
            getSharedPreferences(context).edit().run {
                val gson = Gson()
                // If serialization throws, the trace is printed and neither putString nor commit
                // runs, so the old favorites stay stored.
                try {
                    val json = gson.toJson(list)
                    putString(FAVORITE_PODCASTs, json)
                    commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        /**
         * Get snooze alarm
         */
        fun getSnoozeAlarm(context: Context): Alarm? {
            // Reads an empty string when nothing is stored, which gives null.
            val json = getSharedPreferences(context).getString(SNOOZE_alarm, "")
            return Gson().fromJson(json, Alarm::class.java)
        }

        /**
         * Store snooze alarm
         */
        fun setSnoozeAlarm(context: Context, alarm: Alarm) {
            // Only one snooze alarm is kept, so each call replaces the one stored before it.
            getSharedPreferences(context).edit().run {
                val gson = Gson()
                val json = gson.toJson(alarm)
                putString(SNOOZE_alarm, json)
                commit()
            }
        }
    }


}
