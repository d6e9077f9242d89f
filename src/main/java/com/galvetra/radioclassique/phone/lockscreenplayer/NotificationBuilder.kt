/*
 * Builds the now-playing notification from a media session token. It makes sure the channel
 * exists, reads the current metadata and playback state through a new MediaControllerCompat, and
 * offers one action: pause while playing, play otherwise. The notification opens the session's
 * activity and uses the media style bound to the session.
 */
package com.galvetra.radioclassique.phone.lockscreenplayer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import com.galvetra.radioclassique.phone.R

/**
 * The same channel id is used to create the channel and for every notification posted on it.
 */
const val NOW_PLAYING_CHANNEL = "com.galvetra.radioclassique.phone.NOW_PLAYING"

/**
 * Builds the media-style now-playing notification: what is playing and a play or pause button.
 */
class NotificationBuilder(private val context: Context) {
    private val platformNotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun buildNotification(sessionToken: MediaSessionCompat.Token): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O onward; creating one whose id already exists
            // does not reset the importance the user chose, so this call can run on every build.
            platformNotificationManager.createNotificationChannel(
                NotificationChannel(NOW_PLAYING_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        val controller = MediaControllerCompat(context, sessionToken)
        val description = controller.metadata?.description
        // Buffering, paused, stopped or no state at all count as not playing and get the play
        // button.
        val playing = controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        val action = if (playing) {
            NotificationCompat.Action(R.drawable.pause_btn, context.getString(R.string.pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE))
        } else {
            NotificationCompat.Action(R.drawable.play_btn, context.getString(R.string.play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY))
        }
        return NotificationCompat.Builder(context, NOW_PLAYING_CHANNEL)
            .setContentIntent(controller.sessionActivity)
            .setContentTitle(description?.title)
            .setContentText(description?.subtitle)
            .setSmallIcon(R.drawable.top_logo)
            .addAction(action)
            .setStyle(androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(sessionToken)
                .setShowActionsInCompactView(0))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }
}
