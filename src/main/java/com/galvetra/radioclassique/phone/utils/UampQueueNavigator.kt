/*
 * Gives the media session a queue description for the live stream, taken from the title and
 * subtitle that StreamService holds when the description is asked for.
 */
package com.galvetra.radioclassique.phone.utils

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

/**
 * Supplies the [MediaSessionCompat] with a single description built from the stream's current title and subtitle.
 */
internal class UampQueueNavigator(mediaSession: MediaSessionCompat) :
    TimelineQueueNavigator(mediaSession) {
    private val window = Timeline.Window()

    /**
     * Both player and windowIndex are ignored, so every window gets media id "1" and the current
     * title and subtitle read from StreamService.
     */
    override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
        return MediaDescriptionCompat.Builder().setMediaId("1").setTitle(StreamService.title).setSubtitle(
            StreamService.subtitle
        ).build()
    }
}
