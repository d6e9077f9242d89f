/*
 * Receives the new music stream volume each time SettingsContentObserver sees it change.
 */
package com.galvetra.radioclassique.phone.utils

interface OnVolumeChange {
    fun onVolumeChange(volume: Int)
}
