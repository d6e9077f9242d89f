/*
 * Holds app-wide constants: the playlist categories, the intent extra key under which the sleep
 * timer's minutes travel, and shared date formats fixed to the French locale, so month names stay
 * French whatever the device language.
 */
package com.galvetra.radioclassique.phone.utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Shared keys and date formats. The "received" formats are those of the web services' data.
 */
class Const {
    companion object {
        enum class Podcasts_type { NEW_PODCASTS, PODCASTS, PRESENTERS, FAVORITE }

        const val KEY_TIME = "time"

        val dateFormat = SimpleDateFormat("dd MMMM yyyy", Locale.FRANCE)
        val dateFormat2 = SimpleDateFormat("dd/MM", Locale.FRANCE)
        val dateFormatPresenter = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)
        val dateFormatReceived = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE)
        val dateFormatReceivedWithTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE)
        val dateFormater = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)
        /**
         * The quoted h is a literal, so 9:05 prints as 09h05.
         */
        val dateFormaterTime = SimpleDateFormat("HH'h'mm", Locale.FRANCE)
    }
}
