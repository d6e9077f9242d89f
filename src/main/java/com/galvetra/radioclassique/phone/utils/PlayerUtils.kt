/*
 * Turns stream urls into ExoPlayer progressive sources, fetched over HTTP with default data source
 * settings.
 */
package com.galvetra.radioclassique.phone.utils

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

class PlayerUtils {
    companion object {
        /**
         * One progressive (mp3) source per url, in the same order, so a list index is a window index.
         */
        fun buildMediaSources(urls: ArrayList<String>): List<MediaSource> {
            // One factory serves every url, and the map keeps both order and count; an empty list
            // gives an empty result.
            val factory = ProgressiveMediaSource.Factory(DefaultHttpDataSource.Factory())
            return urls.map { factory.createMediaSource(MediaItem.fromUri(it)) }
        }
    }
}
