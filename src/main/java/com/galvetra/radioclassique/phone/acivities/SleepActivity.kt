/*
 * Runs a sleep-timer screen that pauses the radio after a chosen number of minutes. It reads the
 * minute count from the launching intent, restarts the audio service held in MainActivity's static
 * fields, and starts a countdown that shows the remaining time once a second. When the countdown
 * ends, or Stop is tapped, playback is paused and the screen closes. The window is flagged to show
 * over the lock screen and keep the display on while the timer runs.
 */
package com.galvetra.radioclassique.phone.acivities

import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.galvetra.radioclassique.phone.utils.Const
import com.galvetra.radioclassique.phone.utils.Utils

import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class SleepActivity : AppCompatActivity(){
    /**
     * Minute count used when the intent carries no Const.KEY_TIME extra.
     */
    private val DEFAULTTIME = 15
    private var timeCountInMilliSeconds: Long = 0
    private var min = DEFAULTTIME
    lateinit var audioManager: AudioManager
    lateinit var cal: Calendar
    private var mListener: OnFragmentInteractionListener? = null
    private var countDownTimer: CountDownTimer? = null

    /**
     * Starts MainActivity.intentService through MainActivity.simpleAudioService, using a
     * foreground start from Android O onward and a plain start below it; nothing starts while
     * simpleAudioService is null.
     */
    fun setIntentService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            MainActivity.simpleAudioService?.startForegroundService(MainActivity.intentService)
        } else {
            MainActivity.simpleAudioService?.startService(MainActivity.intentService)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_sleep)
        AnalyticsApplication.logPageViews()
        val stop_radio = findViewById<Button>(R.id.stop_radio)
        stop_radio?.also { it.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                MainActivity.simpleAudioService?.let { MainActivity.simpleAudioService?.onPause() }

                finish()
            }
        }) }

        // A launch with KEY_TIME = 30 gives min = 30, and without the extra it stays at 15.
        min = intent.getIntExtra(Const.KEY_TIME, DEFAULTTIME)!!

        // For 30 minutes this gives 30 × 60,000 = 1,800,000 ms, which becomes the countdown
        // length.
        timeCountInMilliSeconds = TimeUnit.MINUTES.toMillis(min.toLong())

        audioManager = getApplicationContext().getSystemService(AppCompatActivity.AUDIO_SERVICE) as AudioManager
        cal = Calendar.getInstance()
        // Lets the timer appear over the keyguard, wake the screen and keep it lit until the
        // activity finishes.
        getWindow().addFlags(
            LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or LayoutParams.FLAG_DISMISS_KEYGUARD
                or LayoutParams.FLAG_KEEP_SCREEN_ON
                or LayoutParams.FLAG_TURN_SCREEN_ON
        )
        setIntentService()
        mListener?.let { mListener?.onFragmentInteraction(true) }
        // The countdown ticks every 1000 ms, so 15 minutes gives about 900 onTick calls, and
        // onFinish runs once the remaining time reaches zero.
        countDownTimer = object : CountDownTimer(timeCountInMilliSeconds, 1000) {
            override fun onFinish() {
                MainActivity.simpleAudioService?.let { MainActivity.simpleAudioService?.onPause() }
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.time_view)?.also {
                    it.setText(Utils.hmsTimeFormatter(millisUntilFinished))
                }
            }
        }.start()

        findViewById<TextView>(R.id.date)?.apply {
            // The weekday is always named in French, then upper-cased and joined with the
            // Const.dateFormatPresenter date by " , ".
            setText(StringBuilder().append(cal!!.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE).uppercase(Locale.getDefault())).append(" , ").append(Const.dateFormatPresenter.format(cal!!.getTime()).uppercase(Locale.getDefault())).toString())

        }
    }

    /**
     * Stop or Back ends the countdown, so it never pauses the radio after the screen is gone.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
