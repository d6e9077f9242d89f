/*
 * Bottom-sheet dialog that creates a new alarm or edits the one at index pos in the stored alarm
 * list. onCreate fills the fields from an existing alarm and wires a 24-hour time picker and three
 * on/off icons, whose state lives in volume_val, brightness_val and snooze_val. saveAlarm builds
 * an Alarm from these inputs and schedules it through MainActivity. It then writes the list to
 * Preferences and refreshes AlarmFragment's shared list and adapter. Turning brightness on may
 * need the write-settings grant, whose outcome arrives through response.
 */
package com.galvetra.radioclassique.phone.dialogs

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.fragments.AlarmFragment
import com.galvetra.radioclassique.phone.models.Alarm
import com.galvetra.radioclassique.phone.utils.Preferences
import com.dpro.widgets.WeekdaysPicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Calendar

class AddAlarmDialog(context: MainActivity, private var alarm: Alarm?, private var pos: Int?)
    : BottomSheetDialog(context), MainActivity.Companion.CheckRequest {
    private var activity = context
    /**
     * Current time, captured in onCreate; it seeds the time picker and decides the day of a
     * one-off alarm in saveAlarm.
     */
    private lateinit var cal: Calendar
    private var volume_val = false
    private var brightness_val = false
    private var snooze_val = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_alarm)
        val layoutParams = WindowManager.LayoutParams()
        cal = Calendar.getInstance()
        layoutParams.copyFrom(window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams
        if (alarm != null) {
            findViewById<TextView>(R.id.hour_picker)?.let {
                // Stored time text has the form "HH : MM"; the part before the colon, spaces
                // removed, becomes the hour and the part after it the minute.
                it.text = alarm!!.hour?.split(":")?.get(0)?.replace(" ", "")
            }
            findViewById<TextView>(R.id.min_picker)?.let {
                it.text = alarm!!.hour?.split(":")?.get(1)?.replace(" ", "")
            }
            findViewById<EditText>(R.id.name).setText(alarm!!.name)
            // An existing alarm must carry non-null snooze, volume, brightness and days, or these
            // lines throw; setSwitches then shows the flags on the icons.
            snooze_val = alarm!!.snooze!!
            volume_val = alarm!!.volume!!
            brightness_val = alarm!!.brightness!!
            findViewById<WeekdaysPicker>(R.id.weekdays).setSelectedDays(alarm?.days!!)
            setSwitches()
        }

        findViewById<LinearLayout>(R.id.layout_time)?.setOnClickListener {
            // Opens in 24-hour mode at cal's hour and minute; chosen values are written
            // zero-padded, so 7:05 shows as 07 and 05.
            TimePickerDialog(context, R.style.DialogTheme,
                    TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->
                        findViewById<TextView>(R.id.hour_picker)?.let {
                            it.text = String.format("%02d", selectedHour)
                        }
                        findViewById<TextView>(R.id.min_picker)?.let {
                            it.text = String.format("%02d", selectedMinute)
                        }
                    }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show()

        }

        findViewById<Button>(R.id.confirm).setOnClickListener { saveAlarm() }
        findViewById<Button>(R.id.discard).setOnClickListener { dismiss() }

        findViewById<ImageView>(R.id.brightness)?.setOnClickListener {
            if (brightness_val) {
                findViewById<ImageView>(R.id.brightness).setImageResource(R.drawable.toggle_off)
                brightness_val = !brightness_val
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(activity)) {
                        findViewById<ImageView>(R.id.brightness).setImageResource(R.drawable.toggle_on)
                        brightness_val = !brightness_val
                    } else {
                        // Without the grant, the dialog registers as MainActivity's CheckRequest
                        // listener and opens the system write-settings screen with request code
                        // PHONE_SETTINGS; the flag stays off until response reports the outcome.
                        activity.setCheckRequestListener(this)
                        val intent =
                                Intent(
                                        android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        ActivityCompat.startActivityForResult(activity, intent, MainActivity.PHONE_SETTINGS, null)
                    }
                } else {
                    // Below API level M there is no runtime grant to check, so the switch turns on
                    // directly.
                    findViewById<ImageView>(R.id.brightness).setImageResource(R.drawable.toggle_on)
                    brightness_val = !brightness_val
                }
            }
        }

        findViewById<ImageView>(R.id.volume)?.setOnClickListener {
            // Volume and snooze toggle freely: the icon shows the new state, then the flag flips.
            if (volume_val)
                findViewById<ImageView>(R.id.volume).setImageResource(R.drawable.toggle_off)
            else
                findViewById<ImageView>(R.id.volume).setImageResource(R.drawable.toggle_on)
            volume_val = !volume_val
        }

        findViewById<ImageView>(R.id.snooze)?.setOnClickListener {
            if (snooze_val)
                findViewById<ImageView>(R.id.snooze).setImageResource(R.drawable.toggle_off)
            else
                findViewById<ImageView>(R.id.snooze).setImageResource(R.drawable.toggle_on)
            snooze_val = !snooze_val
        }
    }

    fun saveAlarm() {
        var list = arrayListOf<Int>()
        // If the picker reports null days, nothing is saved and the dialog stays open.
        if (findViewById<WeekdaysPicker>(R.id.weekdays).selectedDays != null) {
            // With no weekday chosen the alarm fires once, and if the picked time is already past
            // in cal it moves to the next day. E.g. cal at 14:30 and picked 14:10: hours match and
            // 30 > 10, so cal moves one day and that day's DAY_OF_WEEK is the only entry.
            if (findViewById<WeekdaysPicker>(R.id.weekdays).selectedDays.size == 0) {
                if (cal?.get(Calendar.HOUR_OF_DAY) == findViewById<TextView>(R.id.hour_picker).text.toString().replace(" ", "").toInt()) {
                    if (cal.get(Calendar.MINUTE) > findViewById<TextView>(R.id.min_picker).text.toString().replace(" ", "").toInt())
                        cal.add(Calendar.DAY_OF_MONTH, 1)
                } else {
                    if (cal.get(Calendar.HOUR_OF_DAY) > findViewById<TextView>(R.id.hour_picker).text.toString().replace(" ", "").toInt())
                        cal.add(Calendar.DAY_OF_MONTH, 1)
                }
                list.add(cal.get(Calendar.DAY_OF_WEEK))
            } else {
                list = ArrayList(findViewById<WeekdaysPicker>(R.id.weekdays).selectedDays)
            }
            // Rebuilds the "HH : MM" text that onCreate splits; the fifth Alarm argument is always
            // true.
            val hour = findViewById<TextView>(R.id.hour_picker).text.toString() + " : " + findViewById<TextView>(R.id.min_picker).text.toString()
            alarm = Alarm(hour, list, findViewById<EditText>(R.id.name).text.toString(), volume_val, true, snooze_val, brightness_val)

            alarm?.let { ala ->
                Preferences.getAlarms(context)?.let { alarms ->
                    pos?.let {
                        activity.removeAlarm(alarms[pos!!])
                        activity.loadAlarm(ala)
                        alarms[pos!!] = ala
                    } ?: let {
                        activity.loadAlarm(ala)
                        alarms?.add(ala)
                    }
                    Preferences.setAlarms(context, alarms)
                    // The saved list is copied into AlarmFragment's shared list so its adapter
                    // shows the change before the dialog closes.
                    AlarmFragment.list.clear()
                    AlarmFragment.list.addAll(alarms)
                    AlarmFragment.alarmAdapter?.notifyDataSetChanged()
                    dismiss()
                }
            }
        }
    }

    /**
     * Paints each icon from its flag; called once after an existing alarm is loaded.
     */
    fun setSwitches() {
        if (brightness_val)
            findViewById<ImageView>(R.id.brightness).setImageResource(R.drawable.toggle_on)
        else
            findViewById<ImageView>(R.id.brightness).setImageResource(R.drawable.toggle_off)

        if (volume_val)
            findViewById<ImageView>(R.id.volume).setImageResource(R.drawable.toggle_on)
        else
            findViewById<ImageView>(R.id.volume).setImageResource(R.drawable.toggle_off)

        if (snooze_val)
            findViewById<ImageView>(R.id.snooze).setImageResource(R.drawable.toggle_on)
        else
            findViewById<ImageView>(R.id.snooze).setImageResource(R.drawable.toggle_off)
    }

    /**
     * Called by MainActivity with the write-settings outcome; the brightness flag and icon follow
     * it, so a refusal leaves the switch off.
     */
    override fun response(allowed: Boolean) {
        brightness_val = allowed
        if (allowed) {
            findViewById<ImageView>(R.id.brightness).setImageResource(R.drawable.toggle_on)
        } else {
            findViewById<ImageView>(R.id.brightness).setImageResource(R.drawable.toggle_off)
        }
    }
}
