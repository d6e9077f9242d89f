/*
 * Reads and writes single string values by key in a private SharedPreferences file named by
 * PREFS_NAME, which is separate from the file that Preferences uses.
 */
package com.galvetra.radioclassique.phone.utils

import android.content.Context

class SharedPrefUtils(internal var mContext: Context) {

    /**
     * Returns null when the key has never been saved.
     */
    fun getSharedPrefValue(sharedPrefTitle: String): String? {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(sharedPrefTitle, null)

    }

    /**
     * The commit runs synchronously, and any exception is printed instead of being passed to the
     * caller.
     */
    fun saveSharedPrefValue(sharedPrefTitle: String, sharedPrefValue: String) {
        try {
            mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(sharedPrefTitle, sharedPrefValue)
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {

        internal var PREFS_NAME = "pref"
        val USER_EXIST: String = "userAlreadyExist"
    }
}
