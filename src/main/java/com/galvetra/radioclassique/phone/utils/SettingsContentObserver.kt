/*
 * Re-reads the music stream volume on each change notification and calls the listener only when
 * the volume differs from the last value seen, starting from the level read at construction.
 */
package com.galvetra.radioclassique.phone.utils

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler

/**
 * Watches the system settings and reports the music volume whenever it has changed.
 */
class SettingsContentObserver(context: Context?, handler: Handler, private val listener: OnVolumeChange) : ContentObserver(handler) {
    private val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Repeated notifications for one change report it once; e.g. 5 seen twice calls the
        // listener a single time.
        if (volume != previousVolume) {
            previousVolume = volume
            listener.onVolumeChange(volume)
        }
    }
}
