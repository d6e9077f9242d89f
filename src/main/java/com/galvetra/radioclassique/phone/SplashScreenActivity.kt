/*
 * Shows a splash screen for four seconds, then opens MainActivity and closes itself. A timer task
 * starts the main screen and adds a "source" extra, which records whether the splash was launched
 * with any extras other than "profile".
 */
package com.galvetra.radioclassique.phone

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvetra.radioclassique.phone.acivities.MainActivity
import java.util.Timer
import java.util.TimerTask

/**
 * Keys ignored when deciding whether the launch came from a notification.
 */
private val ExtrasToBeRemoved = listOf("profile")

class SplashScreenActivity : AppCompatActivity() {
    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        val text = findViewById<TextView>(R.id.text)
        // The font is set by hand because this activity extends AppCompatActivity rather than
        // BaseActivity, so no ViewPump default font applies to it.
        val myCustomFont: Typeface = Typeface.createFromAsset(assets, "fonts/GothamCondensedBook.otf")
        text.setTypeface(myCustomFont)

        // The task runs on the timer's background thread once 4000 ms have passed.
        timer.schedule(object : TimerTask() {
            override fun run() {
                val mainIntent = Intent(this@SplashScreenActivity, MainActivity::class.java)
                embedNotificationData(mainIntent, getCleanIntentExtras())
                startActivity(mainIntent)
                finish()
            }
        }, 4000L)
    }

    override fun onDestroy() {
        // Leaving the splash before the delay opens nothing.
        timer.cancel()
        super.onDestroy()
    }

    private fun embedNotificationData(mainIntent: Intent, extras: Set<String>?) {
        // For example, extras {profile} leave an empty set, which gives "icon"; extras {profile,
        // title} leave {title}, which gives "notification"; no extras at all gives "icon".
        mainIntent.putExtra("source", if (extras == null || extras.isEmpty()) "icon" else "notification")
    }

    private fun getCleanIntentExtras(): Set<String>? {
        intent.extras?.keySet()?.let {
            it.removeAll(ExtrasToBeRemoved)
            return it
        }
        return null
    }
}
