/*
 * Answers the session's prepare and play requests by loading every item of the music source into
 * the ExoPlayer as one playlist, positioned at the requested item. A plain prepare uses the first
 * item's media id, and a media-id request names its own; both end in prepare, which rebuilds the
 * whole playlist each time.
 */
package com.galvetra.radioclassique.phone.lockscreenplayer

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DataSource

/**
 * Prepares the player from the session's prepare and play-from-media-id commands, with the items
 * of the music source.
 */
class UampPlaybackPreparer(
    private val musicSource: MusicSource,
    private val exoPlayer: ExoPlayer,
    dataSourceFactory: DataSource.Factory
) : MediaSessionConnector.PlaybackPreparer {
    private val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)

    /**
     * Only the four actions served by onPrepare and onPrepareFromMediaId are advertised.
     */
    override fun getSupportedPrepareActions(): Long =
        PlaybackStateCompat.ACTION_PREPARE or PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID

    override fun onPrepare(playWhenReady: Boolean) = prepare(musicSource.firstOrNull()?.description?.mediaId, playWhenReady)

    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) = prepare(mediaId, playWhenReady)

    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) = Unit

    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) = Unit

    /**
     * Returning false tells the connector the command was not handled.
     */
    override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?) = false

    private fun prepare(mediaId: String?, playWhenReady: Boolean) {
        val items = musicSource.toList()
        val index = items.indexOfFirst { it.description.mediaId == mediaId }
        // An unknown id, or the null id that an empty source gives onPrepare, leaves the player as
        // it was.
        if (index < 0) return
        // Sources follow the list order, so index matches the player's window index; e.g. the
        // third item's id gives index 2, and playback starts there.
        exoPlayer.setMediaSources(items.map {
            mediaSourceFactory.createMediaSource(MediaItem.fromUri(it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)))
        })
        exoPlayer.seekTo(index, 0)
        exoPlayer.prepare()
        exoPlayer.playWhenReady = playWhenReady
    }
}
