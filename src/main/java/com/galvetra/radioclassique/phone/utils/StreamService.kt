/*
 * Runs a background Android service that plays one fixed HLS radio stream with ExoPlayer and
 * exposes it through a media session. Creation builds and prepares the player first. It then wires
 * the session, its connector, a controller and the notification helpers around that player, so
 * every lateinit field is set once onCreate returns. Commands arrive as start intents or as
 * media-session calls. A controller callback on the service's own session turns each
 * playback-state change into foreground and notification changes, and a phone-state listener
 * pauses for calls and resumes only what it paused.
 */
package com.galvetra.radioclassique.phone.utils

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.media.AudioAttributesCompat
import androidx.media.session.MediaButtonReceiver

import com.galvetra.radioclassique.common.model.Song
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.lockscreenplayer.AudioFocusExoPlayerDecorator
import com.galvetra.radioclassique.phone.lockscreenplayer.JsonSource
import com.galvetra.radioclassique.phone.lockscreenplayer.MusicSource
import com.galvetra.radioclassique.phone.lockscreenplayer.NotificationBuilder
import com.galvetra.radioclassique.phone.lockscreenplayer.PackageValidator
import com.galvetra.radioclassique.phone.lockscreenplayer.UampPlaybackPreparer
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.util.ArrayList

class StreamService : Service() {
    lateinit var player: SimpleExoPlayer
    private var mMediaSessionCompat: MediaSessionCompat? = null
    /**
     * Holds the songs handed to JsonSource. preparePlayer appends one entry per call and never
     * clears the list, so calling it again leaves two entries for the same stream.
     */
    private val list: ArrayList<Song> = ArrayList()
    /**
     * Returned from onBind. Clients in the same process read its service property and call this
     * service's public methods directly.
     */
    private val sasBinder =
        SimpleAudioServiceBinder()
    lateinit var extractorsFactory: DefaultExtractorsFactory
    lateinit var bandwidthMeter: DefaultBandwidthMeter
    lateinit var dataSourceFactory: DefaultDataSourceFactory
    lateinit var trackSelector: DefaultTrackSelector
    lateinit var userAgent: String
    inner class SimpleAudioServiceBinder : Binder() {
        internal val service: StreamService
            get() = this@StreamService
    }
    override fun onBind(intent: Intent?): IBinder? {
        return sasBinder
    }


    override fun onCreate() {
        super.onCreate()
        // playHome builds the player and then calls preparePlayer, so the session exists before
        // any start command or binding reaches the service.
        playHome()
    }
    private lateinit var mStateBuilder: PlaybackStateCompat.Builder
    private lateinit var mediaController: MediaControllerCompat
    private var isForegroundService = false
    private lateinit var mediaSource: MusicSource
    private var mediaSessionConnector: MediaSessionConnector? = null
    private lateinit var becomingNoisyReceiver: BecomingNoisyReceiver
    private lateinit var notificationBuilder: NotificationBuilder
    private lateinit var notificationManager: NotificationManagerCompat
    private var packageValidator: PackageValidator? = null
    /**AudioAttributes instance to use when audio focus is requested and playback starts.  */
    private val audioAttributes = AudioAttributesCompat.Builder()
        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
        .build()
    /**
     * Needs player and dataSourceFactory from playHome. Reading either before they are set throws,
     * because both are lateinit.
     */
    fun preparePlayer() {

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Session commands reach the player through this decorator, which takes the audio focus.
        val exoPlayerDecorator = AudioFocusExoPlayerDecorator(audioAttributes, audioManager, player)

        val context = this@StreamService
        val sessionActivityPendingIntent =
            PendingIntent.getActivity(context, 0, packageManager?.getLaunchIntentForPackage(packageName), 0)

        this@StreamService.mMediaSessionCompat =
            MediaSessionCompat(this@StreamService, "MusicService")

        mMediaSessionCompat!!.setFlags(
            MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
        )



        // Advertises only play and play/pause until the connector, once it has a player, publishes
        // its own state from that player.
        mStateBuilder = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY
                        or PlaybackStateCompat.ACTION_PLAY_PAUSE
            )
        mMediaSessionCompat!!.setPlaybackState(mStateBuilder.build())


        mMediaSessionCompat!!.setSessionActivity(sessionActivityPendingIntent)
        mMediaSessionCompat!!.isActive = true


        val sessionToken = mMediaSessionCompat!!.sessionToken
        // The service observes its own session through this controller. The callback registered
        // here is what moves the service in and out of the foreground.
        mediaController = MediaControllerCompat(
            context,
            mMediaSessionCompat!!
        ).apply { registerCallback(MediaControllerCallback()) }

        notificationBuilder = NotificationBuilder(this@StreamService)
        notificationManager = NotificationManagerCompat.from(this@StreamService)

        // Created here with the session token, but registered only while the callback sees
        // buffering or playing.
        becomingNoisyReceiver =
            BecomingNoisyReceiver(
                context,
                sessionToken!!
            )



        // title and subtitle are read from the companion at this moment, so values set afterwards
        // never reach this song. The URL is the same stream that playHome prepares.
        list.add(Song("", title, "", "https://stream.example/radio/playlist.m3u8", "", subtitle))

        mediaSource = JsonSource(list)



        mediaSessionConnector = MediaSessionConnector(mMediaSessionCompat!!)


        // The connector drives playback through the focus decorator, while the preparer works on
        // the underlying player directly.
        val mediaPlaybackPreparer =
            UampPlaybackPreparer(
                mediaSource,
                player,
                dataSourceFactory
            )

        mediaSessionConnector!!.setPlayer(exoPlayerDecorator)
        mediaSessionConnector!!.setPlaybackPreparer(mediaPlaybackPreparer)
        mediaSessionConnector!!.setQueueNavigator(mMediaSessionCompat?.let {
            UampQueueNavigator(
                it
            )
        })


        packageValidator = PackageValidator(this@StreamService, R.xml.allowed_media_browser_callers)


    }
    fun playHome() {

        // Built before the data source factory below, which needs it as an argument.
        bandwidthMeter = DefaultBandwidthMeter.Builder(this@StreamService).build()
        val videoTrackSelectionFactory: ExoTrackSelection.Factory =
            AdaptiveTrackSelection.Factory()
        trackSelector = DefaultTrackSelector(this@StreamService, videoTrackSelectionFactory)
        userAgent = Util.getUserAgent(this@StreamService, "ExoPlayerDemo")
        extractorsFactory = DefaultExtractorsFactory()
        // The bandwidth meter is passed as the transfer listener, so every load through this
        // factory reports to it.
        dataSourceFactory =
            DefaultDataSourceFactory(
                this@StreamService,
                Util.getUserAgent(
                    this@StreamService,
                    "hlsPlayerSample"
                ), bandwidthMeter
            )


        val hlsMediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
            MediaItem.fromUri(Uri.parse("https://stream.example/radio/playlist.m3u8")))

        home = true
        // The player must exist before preparePlayer, which wraps it in the decorator and hands it
        // to the preparer.
        player =
            SimpleExoPlayer.Builder(this@StreamService).setTrackSelector(trackSelector).build()
        player.prepare(hlsMediaSource as MediaSource)

        preparePlayer()

    }

    /**
     * Releases the player, after which this instance cannot play again. Only playHome creates a
     * new player.
     */
    fun onStop() {
        player.stop()
        player.release()
    }
    /**
     * Leaves the player prepared, so playback can resume without preparing the source again.
     */
    fun onPause() {
        player.setPlayWhenReady(false);
    }

    /**
     * Deactivates and releases only the session. The player is stopped and released separately, by
     * onStop or onDestroy.
     */
    fun destroyPlayer() {
        mMediaSessionCompat?.let {
            it.isActive = false
            // Free up resources
            it.release()
        }
    }
    /**
     * Shared by every instance of the service in the process. callStarted must outlive a single
     * phone-state callback so it can be read when the call ends.
     */
    companion object {
        var title = ""
        var subtitle = ""
        var home = true
        private var callStarted = false
        /**
         * The same id is used for startForeground and for notify, so each update replaces a single
         * notification.
         */
        private const val NOW_PLAYING_NOTIFICATION = 45881
    }
    /**
     * Intent actions matched in onStartCommand. Any other action skips the checks, and only
     * media-button handling and phone-listener registration run.
     */
    private val ACTION_PLAY_TRACKS = "ACTION_PLAY_TRACKS"
    private val ACTION_STOP_TRACKS = "ACTION_STOP_TRACKS"

    private val ACTION_PAUSE = "action_pause"
    private val ACTION_NEXT = "action_next"
    private val ACTION_PREVIOUS = "action_previous"

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Routes a media-button intent to the session's callbacks. An intent without a key event
        // falls through to the action checks below.
        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent)
        val action = intent?.action

        if (action == ACTION_PLAY_TRACKS) {
            player.setPlayWhenReady(true)
        } else if (action == ACTION_STOP_TRACKS) {
            player.stop()
        } else if (action == ACTION_PAUSE) {
            player.setPlayWhenReady(false)
        }  else if (action == ACTION_NEXT) {
            player.seekToNextMediaItem()
        } else if (action == ACTION_PREVIOUS) {
            player.seekToPreviousMediaItem()
        }
        // Runs on every start command, registering the same listener object again each time.
        mgr = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (mgr != null) {
            mgr!!.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Releases the player, then the session, then the receiver and the phone listener.
     * Unregistering assumes preparePlayer has created becomingNoisyReceiver.
     */
    override fun onDestroy() {
        player.stop()
        player.release()
        destroyPlayer()
        becomingNoisyReceiver.unregister()
        mgr?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        super.onDestroy()
    }



    var mgr: TelephonyManager? = null
    var phoneStateListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            // callStarted records that playback was on when a call began. Example: while playing,
            // ringing sets it and pauses. Answering keeps it set, because play-when-ready is
            // already false. Hanging up reaches idle, which clears it and resumes. If the user had
            // paused before the call, it stays false and idle does nothing.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //Incoming call: Pause music
                if (player.playWhenReady) callStarted = true;
                player.setPlayWhenReady(false);

            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                //Not in call: Play music
                if (callStarted) {
                    callStarted = false;
                    player.setPlayWhenReady(true);
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //A call is dialing, active or on hold
                if (player.playWhenReady) callStarted = true;
                player.setPlayWhenReady(false);
            }
            super.onCallStateChanged(state, incomingNumber)
        }
    }
    /**
     * Stopping and clearing the items resets the player, so playback cannot resume without
     * preparing a source
     * again.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        //Ce code arrête la lecture si l'appli est fermée.
        player.stop()
        player.clearMediaItems()
    }


    /**
     * Turns session changes into notification and foreground changes. A metadata update reuses the
     * session's current playback state.
     */
    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            mediaController.playbackState?.let { updateNotification(it) }
        }
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            state?.also { updateNotification(it) }
        }
        private fun updateNotification(state: PlaybackStateCompat) {
            val updatedState = state.state
            // No notification is shown or changed until the session has metadata.
            if (mediaController.metadata == null) {
                return
            }
            // notification is null for STATE_NONE, and the branch below uses that null to remove
            // the notification.
            val notification = if (updatedState != PlaybackStateCompat.STATE_NONE && mMediaSessionCompat != null) {
                val mediaDescription =   notificationBuilder.buildNotification(mMediaSessionCompat!!.sessionToken)
                mediaDescription
            } else null
            when (updatedState) {
                PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING -> {
                    becomingNoisyReceiver.register()
                    // The service starts itself so it stays alive when clients unbind. On Android
                    // O and later, startForegroundService must be followed by startForeground,
                    // which comes right after.
                    if (!isForegroundService) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(
                                Intent(applicationContext, this@StreamService.javaClass)
                            )
                        } else {
                            startService(
                                Intent(applicationContext, this@StreamService.javaClass)
                            )
                        }
                        startForeground(NOW_PLAYING_NOTIFICATION, notification)
                        isForegroundService = true
                    } else if (notification != null) {
                        notificationManager.notify(NOW_PLAYING_NOTIFICATION, notification)
                    }
                }
                else -> {
                    becomingNoisyReceiver.unregister()
                    if (isForegroundService) {
                        // false leaves the foreground but keeps the notification on screen.
                        // STATE_NONE also ends the service.
                        stopForeground(false)
                        isForegroundService = false
                        if (updatedState == PlaybackStateCompat.STATE_NONE) stopSelf()
                        if (notification != null) {
                            notificationManager.notify(NOW_PLAYING_NOTIFICATION, notification)
                        } else ServiceCompat.stopForeground(this@StreamService, ServiceCompat.STOP_FOREGROUND_REMOVE)
                    }
                }
            }
        }
    }


}

/**
 * Top-level and private, so it is visible only inside this file.
 */
private const val UAMP_USER_AGENT = "uamp.next"
