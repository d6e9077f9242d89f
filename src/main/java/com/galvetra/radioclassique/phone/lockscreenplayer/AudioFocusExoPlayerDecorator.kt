/*
 * Wraps an ExoPlayer so playback starts only once the system grants audio focus, and forwards
 * every other call to the wrapped player by delegation. play, pause and the focus listener all go
 * through setPlayWhenReady, where focus is requested or abandoned. When the request is refused,
 * the play call does nothing.
 */
package com.galvetra.radioclassique.phone.lockscreenplayer

import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.google.android.exoplayer2.ExoPlayer

/**
 * The player given, which asks for the audio focus when it is told to play and gives it back when
 * it pauses or loses it.
 */
class AudioFocusExoPlayerDecorator(
    audioAttributes: AudioAttributesCompat,
    private val audioManager: AudioManager,
    private val player: ExoPlayer
) : ExoPlayer by player {
    private val focusRequest = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
        .setAudioAttributes(audioAttributes)
        .setOnAudioFocusChangeListener { focusChange ->
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) setPlayWhenReady(false)
        }
        .build()

    override fun play() = setPlayWhenReady(true)

    override fun pause() = setPlayWhenReady(false)

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) {
            if (AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // The wrapped player is set directly, because assigning playWhenReady on this
                // object would call this override again.
                player.playWhenReady = true
            }
        } else {
            player.playWhenReady = false
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
        }
    }
}
