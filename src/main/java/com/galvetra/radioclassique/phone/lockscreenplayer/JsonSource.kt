/*
 * Turns the given songs into media metadata once, at construction and in list order, so later
 * changes to the song list never reach the catalog.
 */
package com.galvetra.radioclassique.phone.lockscreenplayer

import android.support.v4.media.MediaMetadataCompat
import com.galvetra.radioclassique.common.model.Song

/**
 * The songs given, as media items: the media id and uri are the song's source url.
 */
class JsonSource(songs: ArrayList<Song>) : MusicSource {
    private val catalog = songs.map { song ->
        MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.source)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, song.source)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.artist)
            .build()
    }

    override fun iterator(): Iterator<MediaMetadataCompat> = catalog.iterator()
}
