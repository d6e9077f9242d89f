/*
 * Opens the search screen (menu item 4) and lets today's search finish. It then picks a date two
 * days back and 10:30 through the date and time dialogs, runs the search, and checks the song
 * count, the first row and the date label. The adapter left by today's search is kept so the test
 * can tell when the new search has replaced it.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvetra.radioclassique.phone.acivities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The songs played on a chosen date, listed and scrolled to a chosen time. */
public class SearchTest extends AppTest {

    @Test
    public void pickedDateAndTimeListThatDaysSongs() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        NavigationTest.openMenuItem(main, 4);
        RecyclerView results = main.findViewById(R.id.resultsView);
        // Today's songs, none yet where this machine's day is ahead of the station's.
        java.util.concurrent.ThreadPoolExecutor downloads = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until AsyncTask's shared pool has no running or queued task, which covers today's
        // download whatever it returns. It then idles the main looper so the result is applied
        // before the adapter is captured.
        waitFor("today's search", () -> downloads.getActiveCount() == 0 && downloads.getQueue().isEmpty());
        idle();
        RecyclerView.Adapter<?> today = results.getAdapter();

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2); // a whole day at the station, whatever this machine's zone

        main.findViewById(R.id.layoutDate).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, the same scale as Calendar.MONTH, so the values
        // pass straight through.
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.layoutHour).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour field must show 10 alone; the 30 minutes picked do not appear there.
        timePicker.updateTime(10, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("10", ((TextView) main.findViewById(R.id.hour)).getText().toString());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(day.getTime()),
                ((TextView) main.findViewById(R.id.date_text)).getText().toString());

        main.findViewById(R.id.check).performClick();
        // Compares adapter identity: the search counts as done once a different adapter object is
        // set, whatever its contents.
        waitFor("that day's songs", () -> results.getAdapter() != today);
        // 24 * 5 is five songs an hour, one every 12 minutes, across all 24 hours, so the day
        // picked above must already be over.
        assertEquals(24 * 5, results.getAdapter().getItemCount());
        idle();
        View row = results.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.hour)).getText().toString().matches("\\d\\d:\\d\\d"));
        // The first row's text must split into four lines, and the second space-separated word of
        // the date label must be the picked date as dd/MM/yyyy.
        assertEquals(4, ((TextView) row.findViewById(R.id.text_1)).getText().toString().split("\n").length);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(day.getTime()),
                ((TextView) main.findViewById(R.id.date)).getText().toString().split(" ")[1]);
    }
}
