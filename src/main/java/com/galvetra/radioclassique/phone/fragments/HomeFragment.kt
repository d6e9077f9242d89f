/*
 * Shows the show and song now on air and refreshes them by polling a web service. It also gives
 * controls for play/pause, volume, messages, subscriptions, sharing and alarms. Each new view
 * starts a timer that calls callWS at once and then every 45 seconds. The HTTP task answers
 * through onDownload or onFailure: both dismiss the progress dialog shown at creation, and
 * onDownload also refills the text fields from the transmission's first song. The transmission and
 * subscribeTitle fields are state shared by the download, the swipe handlers, the delayed restore
 * and the subscribe button. onAttach must run before onCreateView, because it creates the dialog
 * that onCreateView shows.
 */
package com.galvetra.radioclassique.phone.fragments

import android.app.ProgressDialog
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.galvetra.radioclassique.common.backend.AsyncTaskHTTP
import com.galvetra.radioclassique.common.backend.OnDownloadCallback
import com.galvetra.radioclassique.common.model.PlayList
import com.galvetra.radioclassique.common.model.Transmission
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.dialogs.CustomPopup
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.galvetra.radioclassique.phone.utils.Const
import com.galvetra.radioclassique.phone.utils.OnSwipeTouchListener
import com.galvetra.radioclassique.phone.utils.OnVolumeChange
import com.galvetra.radioclassique.phone.utils.Preferences
import com.galvetra.radioclassique.phone.utils.SettingsContentObserver
import com.galvetra.radioclassique.phone.utils.StreamService
import com.galvetra.radioclassique.phone.utils.Utils
import com.facebook.FacebookSdk
import com.google.android.exoplayer2.Player
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask

/**
 * Receives polling results as an OnDownloadCallback and volume changes as an OnVolumeChange; the
 * host context must implement OnFragmentInteractionListener or attaching fails.
 */
class HomeFragment : Fragment(), OnDownloadCallback, OnVolumeChange {

    /**
     * Set in onAttach and cleared in onDetach; it is told the new play state on each play/pause
     * tap.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Holds the last non-null on-air transmission; it stays null until the first successful poll,
     * so the message button does nothing before then.
     */
    private var transmission: Transmission? = null
    /**
     * Created in onAttach, shown in onCreateView and dismissed by onDownload or onFailure.
     */
    private lateinit var dialog: ProgressDialog
    private lateinit var volume_seekbar: SeekBar
    /**
     * Stays null until setVolumeSeekbar succeeds; until then the seek bar's ?. call changes no
     * volume.
     */
    private var audioManager: AudioManager? = null
    /**
     * Starts true and is flipped by the play/pause button; the player listener also sets it.
     */
    private var play = true
    private lateinit var mSettingsContentObserver: SettingsContentObserver
    /**
     * 45000 ms, so the timer polls every 45 seconds.
     */
    private val interval: Long = 45000
    /**
     * The title the subscribe button acts on: songs[0]'s title, or songs[1]'s for five seconds
     * after a right swipe.
     */
    private var subscribeTitle: String? = ""
    /**
     * Kept so that the next download can remove this listener before it adds a new one.
     */
    private var playerListener: Player.Listener? = null

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }

        /**
         * Lives in the companion object, so there is one timer for the class; each onCreateView
         * overwrites it with a new one.
         */
        var timer: Timer? = null
        private var alarmsLoaded = false
        /**
         * After each download it holds the show_info text, which is the description of songs[0].
         */
        private var currentSong = ""
        private var prevSong = ""
    }

    /**
     * Called when the current transmission download successfully finishes

     * @param  playList : The object holding the current transmission
     */
    override fun onDownload(playList: PlayList?) {

        Utils.dismissDialog(dialog)
        // A download can end after another screen (Podcasts) replaced home's view; the next poll shows it.
        if (view == null) return
        transmission = playList?.getCurrentTransmission()
        // Between shows nothing is on air; the screen keeps what it shows until the next poll.
        if (transmission == null) return

        // The photo URL is the playlist base URL, "/", then the animator's photo path, e.g. "base"
        // + "/" + "p.jpg".
        val photoUrl = playList?.getUrl() + "/" + playList?.getCurrentTransmission()!!.getAnimator().getUrlPhoto()
        val image = requireView().findViewById<CircleImageView>(R.id.profile_image)

        if (image !== null) {
            // fit().centerCrop() scales the photo to the image view's size and crops whatever
            // falls outside it.
            Picasso.with(getActivity()).load(photoUrl).fit().centerCrop().into(image)
        }

        val title = requireView().findViewById<TextView>(R.id.show_name)

        if (title !== null) {
            title.text = transmission?.getTitle()
        }

        // While StreamService.home is set, the stream's title and subtitle follow this show: the
        // first song's title and the animator's name.
        if (StreamService.home) {
            StreamService.title = transmission!!.songs[0].getTitle()
            StreamService.subtitle = transmission!!.animator.getName()
        }

        val singer_name = requireView().findViewById<TextView>(R.id.singer_name)

        if (singer_name !== null) {
            singer_name.text = getString(R.string.with) + " " + transmission?.getAnimator()?.getName()
        }

        val song_name = requireView().findViewById<TextView>(R.id.song_name)

        if (song_name !== null) {
            song_name.text = transmission?.songs?.get(0)?.getTitle()
        }

        val show_info = requireView().findViewById<TextView>(R.id.show_info)
        if (show_info !== null) {
            show_info.text = transmission?.songs?.get(0)?.getDescription()
        }
        val show_artist = requireView().findViewById<TextView>(R.id.show_artist)
        if (show_artist !== null) {
            show_artist.text = transmission?.songs?.get(0)?.getArtist()
        }

        // Each poll resets this to songs[0], so a download also undoes a pending right swipe.
        subscribeTitle = transmission?.songs?.get(0)?.getTitle()

        val date_view = requireView().findViewById<TextView>(R.id.time)

        if (date_view !== null) {
            // Both start and end are parsed with dateFormatReceivedWithTime, formatted with
            // dateFormaterTime and joined as "start - end".
            date_view.text = Const.dateFormaterTime.format(
                    Const.dateFormatReceivedWithTime.parse(transmission?.date_debut)) + " - " + Const.dateFormaterTime.format(
                    Const.dateFormatReceivedWithTime.parse(transmission?.date_fin))
        }

        val show_info_view = requireView().findViewById<TextView>(R.id.show_info)
        // A TextView that uses marquee ellipsizing only scrolls while it is selected.
        show_info_view?.setSelected(true)
        currentSong = requireView().findViewById<TextView>(R.id.show_info)?.text.toString()

        // If there is no service, or the service has no player yet, no listener is attached; a
        // later poll tries again.
        var streamService = MainActivity.simpleAudioService
        if (streamService != null) {
            if (streamService.player != null) {
                // This keeps the play/pause icon and the play flag in step with the player, also
                // when it is paused from elsewhere. The play flag becomes true only when playback
                // is ready and wanted. view?. is used because the fragment may have no view when
                // the event arrives. Only the latest poll's listener stays on the player.
                playerListener?.let { streamService.player!!.removeListener(it) }
                playerListener = object : Player.Listener {
                    // Buffering while playWhenReady is true changes neither the flag nor the icon;
                    // only "ready and wanted" or "not wanted" change them.
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        if (playWhenReady &&
                                playbackState == Player.STATE_READY) {
                            play = true
                            val v: ImageView? = view?.findViewById(R.id.play_pause)
                            v?.setImageResource(R.drawable.pause_btn)
                        } else if (!playWhenReady) {
                            play = false
                            val v: ImageView? = view?.findViewById(R.id.play_pause)
                            v?.setImageResource(R.drawable.play_btn)
                        }
                    }
                }
                streamService.player!!.addListener(playerListener!!)
            }
        }
    }

    /**
     * Every right swipe posts its own restore, so several swipes give several restores, each one
     * resetting to songs[0]. Handler() binds to the looper of the calling thread, here the main
     * thread that runs the swipe callbacks.
     */
    private fun restoreSongInfoLater() {
        // After 5000 ms this restores the fields and subscribeTitle to songs[0], undoing the
        // swipe-right view of songs[1].
        // The view may be gone by then, when the user has left the screen.
        Handler().postDelayed({
            view?.findViewById<TextView>(R.id.song_name)?.text =
                    transmission?.songs?.get(0)?.getTitle()
            view?.findViewById<TextView>(R.id.show_info)?.text =
                    transmission?.songs?.get(0)?.getDescription()
            view?.findViewById<TextView>(R.id.show_artist)?.text =
                    transmission?.songs?.get(0)?.getArtist()
            subscribeTitle = transmission?.songs?.get(0)?.getTitle()
        }, 5000)
    }

    /**
     * If there is an request failure
     */
    override fun onFailure() {
        // onFailure can arrive after detach; the check limits the dismiss to an attached fragment.
        if (isAdded) {
            Utils.dismissDialog(dialog)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // A clickable root uses up touches, so they do not fall through to views behind this one.
        var view = inflater.inflate(R.layout.home_fragment, container, false)
        view.isClickable = true
        AnalyticsApplication.logPageViews()

        volume_seekbar = view.findViewById<SeekBar>(R.id.volume_seekbar)

        // This is a daemon Timer, and a delay of 0 makes the first poll happen at once. callWS
        // runs on the timer's thread, not the main thread.
        timer = Timer("schedule", true)
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                callWS()
            }
        }, 0, interval)
        // This is called before the change listener is set, so setting the first progress does not
        // write the volume back.
        setVolumeSeekbar()
        // It stays visible until the first onDownload or onFailure dismisses it.
        dialog.show()

        volume_seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            var lastProgress = 100
            override fun onProgressChanged(seekBar: SeekBar, progress: Int,
                                           fromUser: Boolean) {
                // The seek bar's max is the stream's max volume index, so progress maps one to one
                // onto volume. Flags 0 show no system volume UI. Because fromUser is ignored,
                // changes made in code also set the volume.
                audioManager?.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                        0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        val playPause = view.findViewById<ImageView>(R.id.play_pause)
        if (playPause !== null)
            playPause.setOnClickListener(object : View.OnClickListener {

                /**
                 * Called to swap between streaming pause and play
                 */
                override fun onClick(view: View) {

                    // The icon shows the action the next tap will take: while playing it switches
                    // to play_btn, and play becomes false.
                    if (play) {
                        requireView().findViewById<ImageView>(R.id.play_pause).setImageResource(R.drawable.play_btn)
                    } else {
                        requireView().findViewById<ImageView>(R.id.play_pause).setImageResource(R.drawable.pause_btn)
                    }
                    play = !play
                    mListener?.onFragmentInteraction(play)
                }
            })
        // Each new view reports true to the listener.
        mListener?.onFragmentInteraction(true)
        /**
         * Called to open the MessageFragment
         */

        val message = view.findViewById<ImageView>(R.id.message)
        if (message !== null)
            message.setOnClickListener(object : View.OnClickListener {

                /**
                 * Called to open the MessageFragment
                 */
                override fun onClick(view: View) {
                    // Nothing happens until a download has set transmission and its animator.
                    if (transmission != null) {
                        var animator = transmission?.getAnimator()

                        if (animator !== null) {
                            (activity as? MainActivity)?.goToFragment(WriteMessageFragment.newInstance(animator!!))
                            (activity as? MainActivity)?.changeActivityTitleAndButtons(getString(R.string.messageTitle), R.drawable.direct_btn)
                        }
                    }
                }
            })
        /**
         * Called to subscribe to notifications for the current title
         */
        val subscribe = view.findViewById<ImageView>(R.id.subscribe)

        if (subscribe !== null)
            subscribe.setOnClickListener(object : View.OnClickListener {

                /**
                 * Adds the current title to the subscriptions if it is not already there
                 */
                override fun onClick(view: View) {
                    if (activity != null) {
                        // When checkShowNotification returns false, the notif_unactivated message
                        // is the only result.
                        if (Preferences.checkShowNotification(context!!)) {
                            val subscribeSet = Preferences.getSubscribeList(activity!!)
                            val subscribeList = ArrayList(subscribeSet)
                            var msg = ""
                            if (subscribeTitle != null) {
                                // A title that is already subscribed only gets the remove text as
                                // a toast; the stored set is not changed here.
                                if (subscribeList.contains(subscribeTitle!!)) {
                                    msg = getString(R.string.remove_from_favorite_text).format(subscribeTitle)

                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                } else {
                                    subscribeList.add(subscribeTitle!!)
                                    // The list is stored as a HashSet, so it holds no duplicate
                                    // titles.
                                    Preferences.addSubscribeList(activity!!, HashSet(subscribeList))
                                    // The topic is the UTF-8 URL encoding with "+" removed.
                                    // URLEncoder turns spaces into "+", so "Ave Maria" becomes
                                    // "Ave+Maria" and then "AveMaria".
                                    FirebaseMessaging.getInstance().subscribeToTopic(
                                            URLEncoder.encode(subscribeTitle, "utf-8").replace(" ", "%20").replace("+", ""))

                                    msg = getString(R.string.add_to_favorite_text).format(subscribeTitle)
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                                }
                            }
                        } else {
                            val msg = getString(R.string.notif_unactivated).format(subscribeTitle)
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                        }
                    }

                }
            })

        val share = view?.findViewById<ImageView>(R.id.share)

        if (share !== null) {
            share.setOnClickListener(object : View.OnClickListener {

                /**
                 * Sends the share link intent.
                 */
                override fun onClick(view: View) {
                    Utils.sharelink(activity as MainActivity)
                }

            })
        }

        val alarm = view?.findViewById<ImageView>(R.id.alarm)

        if (alarm !== null) {
            alarm.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    (activity as? MainActivity)?.goToFragment(AlarmFragment.newInstance())
                    (activity as? MainActivity)?.changeActivityTitleAndButtons(getString(R.string.item_menu_6), R.drawable.direct_btn)
                }

            })
        }

        val showInfo = view.findViewById<TextView>(R.id.show_info)
        if (showInfo !== null) {
            showInfo.setOnClickListener(object : View.OnClickListener {

                /**
                 * Shows the current song details in a popup.
                 */
                override fun onClick(view: View) {

                    // The popup text is the song name, description and artist, each on its own
                    // line.
                    CustomPopup(activity!!, requireView().findViewById<TextView>(R.id.song_name)?.text?.toString() +
                            System.getProperty("line.separator") +
                            requireView().findViewById<TextView>(R.id.show_info)?.text.toString() +
                            System.getProperty("line.separator") +
                            requireView().findViewById<TextView>(R.id.show_artist)?.text.toString()).show()
                }
            })
        }

        val layoutInfoSong = view.findViewById<LinearLayout>(R.id.layout_info_song)
        if (layoutInfoSong !== null)
            // A right swipe shows the next song for five seconds; a left swipe brings back the
            // current one.
            layoutInfoSong.setOnTouchListener(object : OnSwipeTouchListener(activity!!) {
                override fun onSwipeRight() {
                    // Needs at least two songs; with fewer, a right swipe does nothing.
                    if ((transmission?.songs?.size ?: 0) < 2) return
                    requireView().findViewById<TextView>(R.id.song_name)?.text =
                            transmission?.songs?.get(1)?.getTitle()
                    requireView().findViewById<TextView>(R.id.show_info)?.text =
                            transmission?.songs?.get(1)?.getDescription()
                    requireView().findViewById<TextView>(R.id.show_artist)?.text =
                            transmission?.songs?.get(1)?.getArtist()

                    subscribeTitle = transmission?.songs?.get(1)?.getTitle()

                    restoreSongInfoLater()
                }

                // songs[0] comes back at once; any pending restore still runs later and writes the
                // same values.
                override fun onSwipeLeft() {
                    requireView().findViewById<TextView>(R.id.song_name)?.text =
                            transmission?.songs?.get(0)?.getTitle()
                    requireView().findViewById<TextView>(R.id.show_info)?.text =
                            transmission?.songs?.get(0)?.getDescription()
                    requireView().findViewById<TextView>(R.id.show_artist)?.text =
                            transmission?.songs?.get(0)?.getArtist()

                    subscribeTitle = transmission?.songs?.get(0)?.getTitle()
                }
            })

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // Attaching to a context without the interface stops here.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

        // A new dialog is made on each attach and is ready before onCreateView shows it.
        dialog = Utils.createDialog(context)
    }

    /**
     * Polling feeds this view only; onCreateView starts it again.
     */
    override fun onDestroyView() {
        // A cancelled Timer cannot be scheduled again, which is why onCreateView builds a fresh
        // one.
        timer?.cancel()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
        var con = FacebookSdk.getApplicationContext()
        // Removes the observer that setVolumeSeekbar registered on the same application context.
        con.contentResolver.unregisterContentObserver(mSettingsContentObserver)

    }

    override fun onVolumeChange(volume: Int) {

        // setProgress keeps the value within the seek bar's range and fires onProgressChanged,
        // which sets that same volume on the stream.
        volume_seekbar?.setProgress(volume)
    }

    fun setVolumeSeekbar() {
        try {
            // If the fragment has no activity, casting null fails, and the catch below leaves the
            // seek bar and observer unchanged.
            audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            volume_seekbar!!.setMax(audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
            volume_seekbar!!.setProgress(audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC))
            // A view created again replaces the observer of the previous one.
            if (this::mSettingsContentObserver.isInitialized) FacebookSdk.getApplicationContext().contentResolver.unregisterContentObserver(mSettingsContentObserver)
            // The observer gets a main-thread Handler and this fragment as its OnVolumeChange
            // target.
            this.mSettingsContentObserver = SettingsContentObserver(activity, Handler(), this)

            var con = FacebookSdk.getApplicationContext()
            // With notifyForDescendants set to true, changes to any entry under Settings.System
            // reach the observer.
            con.contentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI, true,
                    mSettingsContentObserver)

        } catch (e: Exception) {
        }

    }

    /**
     * call WS to get the current transmission
     */
    fun callWS() {
        // Start download of the current transmission
        if (activity != null && !activity!!.isFinishing) {
            // This runs on the timer thread; the check above skips polls while the fragment is
            // detached or the activity is finishing. The task reports to this fragment through
            // onDownload or onFailure.
            val httpGet = AsyncTaskHTTP(0).execute(getString(R.string.url_for_current_transmission)) as AsyncTaskHTTP
            httpGet.setAsyncTaskListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume sets the home title and top logo; the context is expected to be a
        // MainActivity.
        var activity = (context as MainActivity)
        activity.changeActivityTitleAndButtons(context?.getString(R.string.title_home), R.drawable.top_logo)

    }

    fun onButtonPressed(uri: Uri) {
    }
}
