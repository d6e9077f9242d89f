package com.galvetra.radioclassique.phone.lockscreenplayer

import android.support.v4.media.MediaMetadataCompat

/**
 * The media items the session can play.
 */
interface MusicSource : Iterable<MediaMetadataCompat>
