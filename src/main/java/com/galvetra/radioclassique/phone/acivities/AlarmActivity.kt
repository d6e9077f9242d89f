/*
 * Full-screen alarm that turns the screen on over the lock screen and starts StreamService to play
 * the stream. It can also raise music volume and screen brightness step by step on background
 * timers. The stop and snooze buttons both stop the service, restore the volume saved before the
 * ramp and end the process. Snooze first schedules AlarmReceiver to fire again five minutes later.
 * onDestroy stops the service and cancels both timers.
 */
package com.galvetra.radioclassique.phone.acivities

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.format.Time
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.models.Alarm
import com.galvetra.radioclassique.phone.utils.AlarmReceiver
import com.galvetra.radioclassique.phone.utils.Const
import com.galvetra.radioclassique.phone.utils.Preferences
import com.galvetra.radioclassique.phone.utils.StreamService
import com.galvetra.radioclassique.phone.utils.Utils
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class AlarmActivity : AppCompatActivity() {

    var intentService: Intent? = null
    lateinit var cal: Calendar
    lateinit var audioManager: AudioManager
    var simpleAudioService: StreamService? = null
    private var timerMusic: Timer? = null
    private var timerB: Timer? = null
    private val ACTION_PLAY_TRACKS = "ACTION_PLAY_TRACKS"
    /**
     * Brightness rises one step every 10000 ms and volume one step every 5000 ms.
     */
    private val brightness_interval = (1000 * 10).toLong()
    private val song_interval = (1000 * 5).toLong()
    /**
     * Music volume from before the ramp. It stays null when no ramp ran, so stop and snooze only
     * restore a volume that was actually changed.
     */
    private var startedVolume: Int? = null
    var alarm: Alarm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm)

        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        cal = Calendar.getInstance()
        // Lets the alarm show over the lock screen, turn the screen on and keep it on while it
        // rings.
        window.addFlags(
            LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or LayoutParams.FLAG_DISMISS_KEYGUARD
                or LayoutParams.FLAG_KEEP_SCREEN_ON
                or LayoutParams.FLAG_TURN_SCREEN_ON
        )

        // Clears the snooze flag that snoozeAlarm sets, so each new ring starts unsnoozed.
        Preferences.setSnooze(this, false)
        alarm = Utils.searchAlarm(this)
        alarm?.let {alaramAll ->
            findViewById<TextView>(R.id.name)?.let {
                it.text = alaramAll.name
            }
            // Only an explicit false hides the button; a null snooze setting keeps it visible.
            if (alaramAll.snooze == false) {
                findViewById<Button>(R.id.snooze).visibility = View.GONE
            }
            // Both ramps start only when an alarm is found.
            adaptiveSound()
            adaptiveBrightness()
        }

        setIntentService()

        cal = Calendar.getInstance()
        findViewById<TextView>(R.id.date)?.let {
            val builder = StringBuilder()
            // The text is the weekday name in French, upper-cased, then two spaces, then the
            // upper-cased output of Const.dateFormat, for example "LUNDI  " followed by the date.
            val calendarName = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE).uppercase(Locale.getDefault())
            val dateTxt = Const.dateFormat.format(cal.time).uppercase(Locale.getDefault())
            builder.append(calendarName).append("  ").append(dateTxt).toString()
            it.text = builder.toString()
        }

        findViewById<Button>(R.id.stop_radio)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                stopService(intentService)
                startedVolume?.let {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, it, 0)
                }
                // Ends the whole process, not just this activity.
                System.exit(0)
            }
        })

        findViewById<Button>(R.id.snooze).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                snoozeAlarm()
            }
        })
    }

    override fun onDestroy() {
        // Cancelling the timers stops the ramps from changing volume or brightness after the
        // screen is gone.
        stopService(intentService)
        timerMusic?.cancel()
        timerB?.cancel()
        super.onDestroy()
    }

    fun snoozeAlarm() {
        stopService(intentService)
        // Restores the volume saved before the ramp, as the stop button does.
        startedVolume?.let {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, it, 0)
        }

        alarm?.let {
            // The current alarm and the snooze flag are saved in preferences before the process
            // exits.
            Preferences.setSnoozeAlarm(this, it)
        }
        Preferences.setSnooze(this, true)

        val intent = Intent(this, AlarmReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0)

        // Snooze for five minutes
        val timeInMilliseconds = System.currentTimeMillis() + 300000L
        val cal = Time()
        cal.set(timeInMilliseconds)
        val am = this.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The indexed assignment calls AlarmManager.set(RTC, time, pendingIntent), a one-shot
        // broadcast to AlarmReceiver at the current wall-clock time plus 300000 ms.
        am[AlarmManager.RTC, timeInMilliseconds] = pendingIntent

        System.exit(0)
    }

    /**
     * From Android O, a service started this way must go through startForegroundService, and the
     * service must then call startForeground promptly.
     */
    fun setIntentService() {
        intentService = Intent(this, StreamService::class.java)
        intentService!!.action = ACTION_PLAY_TRACKS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentService)
        } else {
            startService(intentService)
        }
    }

    /**
     * Switching to manual mode first stops automatic brightness from overriding the value. Writing
     * these system settings needs the write-settings permission; without it putInt throws a
     * SecurityException.
     */
    internal fun changeScreenBrightness(context: Context, screenBrightnessValue: Int){
        // Get the content resolver
        val cResolver = context.contentResolver
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, screenBrightnessValue)
    }

    private fun adaptiveSound() {
        alarm?.let {alarm ->
            if (alarm.volume == true) {
                val maxVolumeMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                timerMusic = Timer("volume", true)
                // The current volume is saved before dropping to 1, so stop or snooze can put it
                // back.
                startedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                var volume = 1
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)

                // With zero delay the first tick runs at once and raises the volume to 2. If the
                // maximum is 15, the volume reaches 15 after 13 more ticks, about 65 s, and the
                // next tick cancels the timer. The captured counter is changed only on this
                // timer's thread.
                timerMusic?.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        if (volume != maxVolumeMusic) {
                            volume++
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
                        } else {
                            timerMusic?.cancel()
                        }
                    }
                }, 0, song_interval)
            }
        }
    }

    private fun adaptiveBrightness() {
        alarm?.let {alarm->
            if (alarm.brightness == true) {
                timerB = Timer("brightness", true)

                // Brightness starts at 0 and rises by 25 per tick. The first tick runs at once and
                // gives 25; ten ticks reach exactly 250 at 90 s, and the next tick cancels the
                // timer.
                var brightness = 0
                changeScreenBrightness(this, brightness)
                timerB?.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        if (brightness != 250) {
                            brightness += 25
                            // Called from the timer thread with the application context; the
                            // setting applies to the whole system, not only to this window.
                            changeScreenBrightness(applicationContext, brightness)
                        } else {
                            timerB?.cancel()
                        }
                    }
                }, 0, brightness_interval)
            }
        }
    }
}
