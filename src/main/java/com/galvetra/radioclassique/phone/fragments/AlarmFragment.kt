/*
 * Lists the stored alarms and opens the dialogs that add or edit an alarm or set the sleep timer.
 * Each time the view is built, the companion's shared list is refilled from Preferences and a
 * fresh adapter is stored beside it, so anything reaching them through the companion sees what is
 * on screen. The host must be MainActivity, because both onCreateView and onResume cast to it.
 */
package com.galvetra.radioclassique.phone.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.adapters.AlarmAdapter
import com.galvetra.radioclassique.phone.dialogs.AddAlarmDialog
import com.galvetra.radioclassique.phone.dialogs.AlarmSleepDialog
import com.galvetra.radioclassique.phone.models.Alarm
import com.galvetra.radioclassique.phone.utils.Preferences

/**
 * The stored alarms: add one, tap one to edit it, switch them on and off; and the sleep timer.
 */
class AlarmFragment : Fragment() {

    companion object {
        /**
         * The alarms shown, shared with the dialogs that edit them.
         */
        var list = ArrayList<Alarm>()
        var alarmAdapter: AlarmAdapter? = null

        fun newInstance(): AlarmFragment {
            return AlarmFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_alarm, container, false)
        // A clickable root consumes touches, so they don't fall through to views beneath this
        // fragment.
        view.isClickable = true
        AnalyticsApplication.logPageViews()
        val activity = activity as MainActivity
        // Clearing and refilling keeps the same list object, so code holding it sees the current
        // alarms and not a stale copy.
        list.clear()
        list.addAll(Preferences.getAlarms(activity))
        alarmAdapter = AlarmAdapter(list, activity)
        view.findViewById<RecyclerView>(R.id.alarms).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = alarmAdapter
            // A tap on a row opens that alarm for editing.
            it.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(row: View) {
                    row.setOnClickListener { _ ->
                        val pos = it.getChildAdapterPosition(row)
                        AddAlarmDialog(activity, list[pos], pos).show()
                    }
                }

                override fun onChildViewDetachedFromWindow(row: View) {}
            })
        }
        // A null alarm and a null position open the dialog with nothing to edit, where a row tap
        // passes the alarm and its index.
        view.findViewById<Button>(R.id.add_alarm).setOnClickListener { AddAlarmDialog(activity, null, null).show() }
        view.findViewById<Button>(R.id.sleep).setOnClickListener { AlarmSleepDialog(activity).show() }
        return view
    }

    override fun onResume() {
        super.onResume()
        (context as MainActivity).changeActivityTitleAndButtons(context?.getString(R.string.item_menu_6), R.drawable.direct_btn)
    }
}
