/*
 * Shows a bottom sheet where the user picks one of three sleep-duration rows and then confirms or
 * discards the choice. Tapping a row makes that row's text black and the other two rows' text
 * gray, and reads the minute count from the row's first child into mins. Confirm passes mins to
 * the owning MainActivity's stopActivity and closes the sheet. Discard only closes it. mins starts
 * at 15, so confirming without tapping a row still sends 15.
 */
package com.galvetra.radioclassique.phone.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

class AlarmSleepDialog(context: MainActivity) : BottomSheetDialog(context), View.OnClickListener {
    var activity: MainActivity?
    var mins = 15

    init {
        activity = context
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alarm_sleep)

        //Adjust the dialog dimensions
        val params = WindowManager.LayoutParams()
        // Starting from the window's current attributes keeps its other settings, so only the
        // width changes.
        params.copyFrom(window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params

        // The dialog itself handles the row clicks in onClick; each id must exist in the layout,
        // or the !! throws.
        findViewById<LinearLayout>(R.id.sleep_15_mins)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sleep_35_mins)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sleep_45_mins)!!.setOnClickListener(this)
        findViewById<Button>(R.id.discard)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        findViewById<Button>(R.id.confirm)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // mins holds the value last read by selectedLayout, or 15 if no row was tapped.
                activity?.stopActivity(mins)
                dismiss()
            }
        })
    }

    fun selectedLayout(layout:LinearLayout){
        val childCount = layout.childCount
        for (i in 0 until childCount){
            val view = layout.getChildAt(i)
            val text = view as? TextView
            if (text != null) {
                text.setTextColor(ContextCompat.getColor(context, R.color.black))

                // Only the first child is parsed, and its text must be a plain integer or toInt
                // throws; for a row whose first text is "35", mins becomes 35.
                if(i == 0) {
                    mins = text.text.toString().toInt()
                }
            }
        }
    }

    fun unselectedLayout(layout:LinearLayout){
        val childCount = layout.childCount
        for (i in 0 until childCount){
            val view = layout.getChildAt(i)
            val text = view as? TextView
            // Children that are not TextViews are skipped, so the row's other views keep their
            // look.
            text?.setTextColor(ContextCompat.getColor(context, R.color.gray))
        }
    }

    override fun onClick(v: View?) {
        // Compares the clicked view by reference with each looked-up row; a click from any other
        // view changes nothing.
        if (v == findViewById<LinearLayout>(R.id.sleep_15_mins)) {
            selectedLayout(findViewById<LinearLayout>(R.id.sleep_15_mins)!!)
            unselectedLayout(findViewById<LinearLayout>(R.id.sleep_35_mins)!!)
            unselectedLayout(findViewById<LinearLayout>(R.id.sleep_45_mins)!!)
        } else if (v == findViewById<LinearLayout>(R.id.sleep_35_mins)) {
            selectedLayout(findViewById<LinearLayout>(R.id.sleep_35_mins)!!)
            unselectedLayout(findViewById<LinearLayout>(R.id.sleep_15_mins)!!)
            unselectedLayout(findViewById<LinearLayout>(R.id.sleep_45_mins)!!)
        } else if (v == findViewById<LinearLayout>(R.id.sleep_45_mins)) {
            selectedLayout(findViewById<LinearLayout>(R.id.sleep_45_mins)!!)
            unselectedLayout(findViewById<LinearLayout>(R.id.sleep_15_mins)!!)
            unselectedLayout(findViewById<LinearLayout>(R.id.sleep_35_mins)!!)
        }
    }
}
