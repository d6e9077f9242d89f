/*
 * Hosts the phone app's main screen. It binds to StreamService at creation and publishes the bound
 * instance through the companion's simpleAudioService, so fragments and the static loadUrls can
 * drive the shared player. Navigation uses one back stack in main_frame_layout: homeScreen seeds
 * it, goToFragment pushes a screen unless that class is already on top, onBackPressed pops with a
 * one-shot refresh listener, and backHome empties the stack and rebuilds home. Paths that open or
 * close the sliding menu also swap the menu button between hamburger and close icons. A
 * write-settings permission round trip reports its result through a CheckRequest listener.
 */
package com.galvetra.radioclassique.phone.acivities

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.galvetra.radioclassique.phone.AnalyticsTrackerUtils
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.ApplicationManager
import com.galvetra.radioclassique.phone.BaseActivity
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.fragments.HomeFragment
import com.galvetra.radioclassique.phone.fragments.NotificationsFragment
import com.galvetra.radioclassique.phone.fragments.PodcastsFragment
import com.galvetra.radioclassique.phone.lockscreenplayer.MediaSessionConnection
import com.galvetra.radioclassique.phone.models.Alarm
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.galvetra.radioclassique.phone.utils.Const
import com.galvetra.radioclassique.phone.utils.PlayerUtils
import com.galvetra.radioclassique.phone.utils.SharedPrefUtils
import com.galvetra.radioclassique.phone.utils.StreamService
import com.galvetra.radioclassique.phone.utils.Utils
import com.crittercism.app.Crittercism
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu

import java.util.ArrayList

class MainActivity : BaseActivity(), ApplicationManager.ForegroundListener, View.OnClickListener, OnFragmentInteractionListener {

    private var applicationManager: ApplicationManager? = null
    private lateinit var mSlidingMenu: SlidingMenu
    private var mCurrentState: Int = 0

    private var mediaSessionConnection: MediaSessionConnection? = null
    private var mMediaControllerCompat: MediaControllerCompat? = null
    /**
     * Created in onCreate and unbound in onDestroy, so the binding lasts as long as this activity
     * instance.
     */
    private var connection: ServiceConnection? = null

    internal lateinit var alarmManager: AlarmManager
    internal lateinit var sharedPrefUtils: SharedPrefUtils
    internal lateinit var analyticsTrackerUtils: AnalyticsTrackerUtils

    private val ACTION_PLAY_TRACKS = "ACTION_PLAY_TRACKS"
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {}

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {

        }
    }

    companion object {
        /**
         * Set when the binding connects and cleared on disconnect. Binding completes
         * asynchronously, so this can still be null when onCreate calls homeScreen, and every
         * caller uses safe calls that then do nothing.
         */
        var simpleAudioService: StreamService? = null
        /**
         * Request code for the write-settings screen, matched again in onActivityResult.
         */
        val PHONE_SETTINGS = 200
        /**
         * One intent serves for binding in onCreate, for starting the service in
         * onFragmentInteraction and for stopping it in onDestroy.
         */
        var intentService: Intent? = null

        /**
         * Replaces whatever is playing with the given URLs as one playlist. The current player
         * stops, the HomeFragment timer is dropped, and one source is built per URL. The sources
         * are concatenated so they play in list order. If the service is not bound, only the timer
         * and flag reset and the view setting still happen.
         */
        fun loadUrls(urls: ArrayList<String>, player_view: PlayerControlView, context: Context) {


            simpleAudioService?.player?.stop()
            HomeFragment.timer?.cancel()
            // purge clears cancelled tasks from the timer's queue before the reference is dropped,
            // so the next timer starts from a fresh instance.
            HomeFragment.timer?.purge()

            HomeFragment.timer = null
            StreamService.home = false

            val mediaSources = PlayerUtils.buildMediaSources(urls)
            val mediaSource = ConcatenatingMediaSource()
            mediaSource.addMediaSources(mediaSources)

            simpleAudioService?.player?.prepare(mediaSource)
            simpleAudioService?.player?.let { player_view.player = it }
            // A timeout of 0 keeps the controls permanently visible instead of hiding them after
            // inactivity.
            player_view.showTimeoutMs = 0
        }

        /**
         * Receives whether the app may write system settings after the user returns from the
         * settings screen.
         */
        interface CheckRequest {
            fun response(allowed: Boolean)
        }
    }

    lateinit var checkRequest: CheckRequest


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)

        FacebookSdk.sdkInitialize(applicationContext)
        AnalyticsApplication.logPageViews()

        alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        connection = object : ServiceConnection {
            // The binder is cast to StreamService's own binder type, so this connection only works
            // with that service.
            override fun onServiceConnected(name: ComponentName, sasBinder: IBinder) {
                simpleAudioService = (sasBinder as StreamService.SimpleAudioServiceBinder).service
            }

            override fun onServiceDisconnected(name: ComponentName) {
                simpleAudioService = null
            }
        }

        intentService = Intent(this, StreamService::class.java)
        intentService!!.action = ACTION_PLAY_TRACKS
        // BIND_AUTO_CREATE starts the service if it is not already running, so the player exists
        // without an explicit start call.
        bindService(intentService, connection!!, Context.BIND_AUTO_CREATE)

        applicationManager = ApplicationManager.getInstance()

        findViewById<ImageButton>(R.id.menu).setOnClickListener(this)
        findViewById<ImageView>(R.id.top_logo).setOnClickListener(this)

        initializeSlidingMenu()

        sharedPrefUtils = SharedPrefUtils(this)

        Crittercism.initialize(applicationContext, getString(R.string.crittercism_app_id))

        analyticsTrackerUtils = AnalyticsTrackerUtils(this)
        analyticsTrackerUtils.printAnalyticsScreenName(getString(R.string.analytics_main_screen))

        // Only on a fresh start: after recreation the FragmentManager restores the back stack, and
        // adding home again would stack a second copy.
        if(savedInstanceState == null){
            homeScreen()
        }
        val source = intent.getStringExtra("source")
        // A cold launch from a notification only navigates, while onNewIntent also starts the
        // stream service first.
        if(source == "notification"){
            handleNotificationNavigation()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val source = intent?.getStringExtra("source")
        if(source == "notification"){
            onFragmentInteraction(true)
            handleNotificationNavigation()
        }
    }

    override fun onResume() {
        super.onResume()
        AppEventsLogger.activateApp(this);
    }

    override fun onStart() {
        super.onStart()

        applicationManager!!.onActivityStarted(this, this)
    }

    override fun onStop() {
        super.onStop()
        val mediaController = MediaControllerCompat.getMediaController(this)

        // getMediaController returns null when no controller is attached to the activity, hence
        // the safe call.
        mediaController?.unregisterCallback(controllerCallback)

        applicationManager!!.onActivityStopped(this, this)
    }

    override fun onPause() {
        super.onPause()
        AppEventsLogger.deactivateApp(this);
    }

    override fun onBackPressed() {
        // An open menu takes the back press and closes without touching the back stack.
        if (mSlidingMenu.isMenuShowing) {
            mSlidingMenu.toggle()
            findViewById<ImageButton>(R.id.menu).setBackgroundResource(R.drawable.hamburger_btn)
            return
        }
        val fm = supportFragmentManager
        // One entry means only the home screen is left, so the activity finishes instead of
        // popping to an empty frame. With home plus podcasts (2 entries), it pops to home.
        if (fm.backStackEntryCount == 1) {
            finish()
        } else {
            // The listener runs once, after the pop completes, to update the title or refresh the
            // fragment that is now in front.
            fm.addOnBackStackChangedListener(getListener()!!)
            fm.popBackStack()
        }
    }

    override fun onClick(v: View) {
        when (v) {
            // The clicked view is compared against fresh lookups of the two header views, so only
            // those two ids are handled.
            findViewById<ImageButton>(R.id.menu) -> {
                if (mSlidingMenu.isMenuShowing) {
                    mSlidingMenu.toggle()
                    findViewById<ImageButton>(R.id.menu).setBackgroundResource(R.drawable.hamburger_btn)
                } else {
                    mSlidingMenu.showMenu()
                    findViewById<ImageButton>(R.id.menu).setBackgroundResource(R.drawable.close_btn)
                }
            }
            findViewById<ImageView>(R.id.top_logo) -> {
                // Tapping the logo stops current playback, restarts the home stream and resets
                // navigation to a single home screen.
                simpleAudioService?.player?.stop()
                simpleAudioService?.playHome()
                backHome()
            }
        }
    }


    fun initializeSlidingMenu() {
        mSlidingMenu = SlidingMenu(this)
        mSlidingMenu.mode = SlidingMenu.LEFT
        mSlidingMenu.touchModeAbove = SlidingMenu.TOUCHMODE_FULLSCREEN
        mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width)
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset)
        mSlidingMenu.setFadeDegree(0.35f)
        mSlidingMenu.attachToActivity(this,
                SlidingMenu.SLIDING_CONTENT)

        mSlidingMenu.setMenu(R.layout.slidingmenu)

        // Swiping is disabled, so the menu opens only through the menu button.
        mSlidingMenu.setSlidingEnabled(false)

    }

    fun homeScreen() {
        simpleAudioService?.player?.stop()
        simpleAudioService?.playHome()

        val fragment = HomeFragment.newInstance()
        // Tag and back-stack name are both the class name; goToFragment relies on that name to
        // detect a duplicate on top.
        supportFragmentManager.beginTransaction()
            .add(R.id.main_frame_layout, fragment, HomeFragment::class.java.name)
            .addToBackStack(HomeFragment::class.java.name)
            .commit();

        changeActivityTitleAndButtons(getString(R.string.title_home), R.drawable.top_logo)
    }

    fun goToFragment(fragment: Fragment) {
        val name = fragment.javaClass.name
        val fm = supportFragmentManager
        // The duplicate check looks for the class name inside the top entry's toString text.
        // Example: with home on top, goToFragment(HomeFragment) adds nothing but still closes the
        // menu.
        if (fm.backStackEntryCount == 0 || (fm.backStackEntryCount > 0 && !fm.getBackStackEntryAt(fm.backStackEntryCount - 1).toString().contains(name))) {
            if (fragment is PodcastsFragment) {
                // Podcasts replaces the fragments in the container, while other screens are added
                // on top and leave the earlier fragment underneath.
                fm.beginTransaction().replace(R.id.main_frame_layout, fragment)
                        .addToBackStack(name)
                        .commit()
            } else {
                fm.beginTransaction().add(R.id.main_frame_layout, fragment, name).addToBackStack(name).commit()
            }
        }

        if (mSlidingMenu.isMenuShowing) {
            mSlidingMenu.toggle()
            findViewById<ImageButton>(R.id.menu).setBackgroundResource(R.drawable.hamburger_btn)
        }
    }

    /**
     * A null title or image leaves that element unchanged, and missing toolbar views are skipped
     * silently.
     */
    fun changeActivityTitleAndButtons(title: String?, image: Int?) {
        if (title != null) {
            val bar = findViewById<Toolbar>(R.id.tool_bar)
            if (bar != null) {
                val text = bar.findViewById<TextView>(R.id.title_page)
                if(text != null)
                    text.text = title
            }
        }

        if (image != null) {
            val bar = findViewById<Toolbar>(R.id.tool_bar)
            if (bar != null) {
                val logo = bar.findViewById<ImageView>(R.id.top_logo)
                if(logo != null)
                    logo.setImageResource(image)
            }
        }
    }

    override fun onDestroy() {
        // The service is stopped before unbinding; a bound service keeps running until the last
        // binding goes away, so it ends at the unbind.
        stopService(intentService)
        connection?.let { unbindService(it) }
        super.onDestroy()
    }

    override fun onBecameForeground() {}

    override fun onBecameBackground() { }

    /**
     * Opens SleepActivity with the minute count under Const.KEY_TIME and switches the header to
     * the sleep title.
     */
    fun stopActivity(mins: Int) {
        val intent = Intent(this@MainActivity, SleepActivity::class.java)
        intent.putExtra(Const.KEY_TIME, mins)
        startActivity(intent)
        changeActivityTitleAndButtons(getString(R.string.sleepTitle), R.drawable.direct_btn)
    }

    public fun removeAlarm(alarm: Alarm) {
        // Both alarm helpers pass the system AlarmManager obtained in onCreate.
        Utils.removeAlarm(this, alarm, alarmManager)
    }

    fun loadAlarm(alarm: Alarm) {
        Utils.addAlarm(this, alarm, alarmManager)
    }

    fun backHome() {
        var fm = supportFragmentManager
        var count = fm.backStackEntryCount
        // pop every entry off the back stack, home included, so that a single new home is left
        while (count > 0) {
            try {
                if (supportFragmentManager != null) {
                    // popBackStackImmediate runs synchronously, so the count re-read after it
                    // already reflects the pop.
                    supportFragmentManager.popBackStackImmediate()
                    fm = supportFragmentManager
                    count = fm.backStackEntryCount
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // homeScreen adds the new home fragment to the emptied stack.
        homeScreen()
        changeActivityTitleAndButtons(getString(R.string.title_home), R.drawable.top_logo)
    }

    fun requestSettingsAccess() {
        // The write-settings permission exists only from API 23. Below that, or when writing is
        // already allowed, no screen opens and the CheckRequest listener is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                startActivityForResult(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS), PHONE_SETTINGS)
            }
        }
    }

    /**
     * Must be called before requestSettingsAccess, because onActivityResult reads the lateinit
     * field and throws if it was never set.
     */
    fun setCheckRequestListener(listener : CheckRequest){
        checkRequest = listener
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored; the answer comes only from checking canWrite again after the
        // user returns.
        if (requestCode == PHONE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.System.canWrite(this)){
                checkRequest.response(false)
            }else{
                checkRequest.response(true)
            }
        }
    }

    /**
     * Handle the navigation to screens within the app after user tap notification
     */
    private fun handleNotificationNavigation() {
        goToFragment(NotificationsFragment.newInstance())
    }


    private fun getListener(): FragmentManager.OnBackStackChangedListener? {
        var result: FragmentManager.OnBackStackChangedListener? = null
        try {
            result = object : FragmentManager.OnBackStackChangedListener {
                override fun onBackStackChanged() {
                    // The listener removes itself on its first call, so each back press registers
                    // a fresh one and it fires just once.
                    supportFragmentManager.removeOnBackStackChangedListener(this)
                    // Retrieve the active (front) fragment
                    val fm = supportFragmentManager
                    if (fm != null) {
                        if (fm.backStackEntryCount == 0) {
                            finish()
                        } else {
                            val fragment = fm.findFragmentById(R.id.main_frame_layout)
                            if (fragment is PodcastsFragment) {
                                changeActivityTitleAndButtons(getString(R.string.item_menu_4), R.drawable.direct_btn)
                            } else {
                                // Detaching and attaching rebuilds the front fragment's view, and
                                // onResume is called directly so it refreshes its data. This path
                                // assumes the container holds a fragment.
                                fm.beginTransaction().detach(fragment!!).attach(fragment).commit()
                                fragment.onResume()
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return result
    }

    override fun onFragmentInteraction(play: Boolean) {
        // true starts the stream service, as a foreground service from API 26; false pauses
        // through the bound service and does nothing if it is not bound.
        if(play){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                startForegroundService(intentService)
            else
                startService(intentService)
        }else{
            simpleAudioService?.onPause()
        }
    }
}
