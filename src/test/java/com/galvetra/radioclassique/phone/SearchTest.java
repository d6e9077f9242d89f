package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvetra.radioclassique.phone.acivities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J13: the songs played on a chosen date, listed and scrolled to a chosen time. */
public class SearchTest extends AppTest {

    @Test
    public void pickedDateAndTimeListThatDaysSongs() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        NavigationTest.openMenuItem(main, 4);
        RecyclerView results = main.findViewById(R.id.resultsView);
        waitFor("today's songs", () -> results.getAdapter() != null);
        RecyclerView.Adapter<?> today = results.getAdapter();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        main.findViewById(R.id.layoutDate).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.layoutHour).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(10, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("10", ((TextView) main.findViewById(R.id.hour)).getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(yesterday.getTime()),
                ((TextView) main.findViewById(R.id.date_text)).getText().toString());

        main.findViewById(R.id.check).performClick();
        waitFor("yesterday's songs", () -> results.getAdapter() != today);
        assertEquals(24 * 5, results.getAdapter().getItemCount());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(yesterday.getTime()),
                ((TextView) main.findViewById(R.id.date)).getText().toString().split(" ")[1]);
    }
}
