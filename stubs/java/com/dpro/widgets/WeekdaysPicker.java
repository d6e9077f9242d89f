/*
 * Stand-in for the weekdays picker widget (no registry serves it): seven toggles, Monday to
 * Sunday, whose selection is given and read as Calendar day numbers (Sunday 1 .. Saturday 7).
 */
package com.dpro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekdaysPicker extends LinearLayout {
    private static final int[] DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    private static final String[] LABELS = {"L", "M", "M", "J", "V", "S", "D"};

    private final ToggleButton[] toggles = new ToggleButton[DAYS.length];

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < DAYS.length; i++) {
            toggles[i] = new ToggleButton(context);
            toggles[i].setText(LABELS[i]);
            toggles[i].setTextOn(LABELS[i]);
            toggles[i].setTextOff(LABELS[i]);
            addView(toggles[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSelectedDays(List<Integer> days) {
        for (int i = 0; i < DAYS.length; i++) {
            toggles[i].setChecked(days.contains(DAYS[i]));
        }
    }

    public List<Integer> getSelectedDays() {
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < DAYS.length; i++) {
            if (toggles[i].isChecked()) {
                days.add(DAYS[i]);
            }
        }
        return days;
    }
}
