/*
 * Base class for activities that should get the app-wide default font: wrapping the base context
 * lets the ViewPump interceptor from AnalyticsApplication reach the views they inflate.
 */
package com.galvetra.radioclassique.phone

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper

open class BaseActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }


}
