/*
 * Shows each Alarm as a row with its hour, name, day names and an on/off toggle image. Tapping the
 * toggle flips the alarm's on flag in AlarmFragment.list, saves that whole list through
 * Preferences, swaps the image, and asks MainActivity to schedule or cancel the alarm. Rows read
 * from the adapter's own list but write into AlarmFragment.list at the same position, so both
 * lists must hold the same alarms in the same order.
 */
package com.galvetra.radioclassique.phone.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.fragments.AlarmFragment
import com.galvetra.radioclassique.phone.models.Alarm
import com.galvetra.radioclassique.phone.utils.Preferences

import java.util.ArrayList
import java.util.Calendar

class AlarmAdapter(val items: ArrayList<Alarm>, val cont: MainActivity) : RecyclerView.Adapter<AlarmAdapter.ViewHolder>() {
    private var list: ArrayList<Alarm>
    private var context: MainActivity
    private var daysName: Array<String>
    var cal: Calendar

    init {
        list = items
        context = cont
        cal = Calendar.getInstance()
        // Alarm days are 1-based, so day 1 maps to daysName[0]; a day value outside
        // 1..daysName.size would throw.
        daysName = context.resources.getStringArray(R.array.days)
    }

    class ViewHolder(view: View)  : RecyclerView.ViewHolder(view) {
        val hour = view.findViewById<TextView?>(R.id.hour)
        val alarm_name = view.findViewById<TextView?>(R.id.alarm_name)
        val swith_alarm = view.findViewById<ImageView?>(R.id.swith_alarm)
        val days = view.findViewById<TextView?>(R.id.days)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
                R.layout.alarm_item,
                parent, false);
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val alarm = list[position]
        holder.hour?.also { it.setText(list[position].hour) }
        holder.alarm_name?.also { it.setText(list[position].name)}
        // Joins the day names with ", ", so days [2, 4] give daysName[1] + ", " + daysName[3], and
        // an empty days list leaves the row blank.
        var s = ""
        for (day in list[position].days) {
            if (s == ""){
                s = daysName[day-1]
            } else {
                s = s +", "+daysName[day-1]
            }
        }
        holder.days?.also { it.setText(s) }
        val alarmList = holder.swith_alarm
        // Sets the toggle image from the stored flag on every bind, because recycled rows keep the
        // previous row's image.
        if (alarm.on){
            alarmList?.also { it.setImageDrawable(context.resources.getDrawable(R.drawable.toggle_on)) }
        } else {
            alarmList?.also { it.setImageDrawable(context.resources.getDrawable(R.drawable.toggle_off)) }
        }

        alarmList?.also {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The position is captured when the row is bound, and the state is saved
                    // before MainActivity changes the alarm.
                    if (list[position].on) {
                        AlarmFragment.list[position].on = false
                        Preferences.setAlarms(context, AlarmFragment.list)
                        holder.swith_alarm?.also { it.setImageResource(R.drawable.toggle_off) }
                        context.removeAlarm(list[position])
                    } else {
                        AlarmFragment.list[position].on = true
                        Preferences.setAlarms(context, AlarmFragment.list)
                        holder.swith_alarm?.also { it.setImageResource(R.drawable.toggle_on) }
                        context.loadAlarm(list[position])
                    }
                }
            })
        }
    }
}
