/*
 * A single callback through which fragments pass a playback request to their host.
 */
package com.galvetra.radioclassique.phone.models

/**
 * Implemented by the host activity: play starts the radio, false pauses it.
 */
interface OnFragmentInteractionListener {
    fun onFragmentInteraction(play: Boolean)
}
