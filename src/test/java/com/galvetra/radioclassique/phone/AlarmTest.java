/*
 * Drives the alarm features under Robolectric through the AppTest base, with the alarm manager,
 * dialogs, app ops and main looper shadowed. One test adds an alarm through the dialog and checks
 * what Preferences stores, what is scheduled for AlarmReceiver, the list row and its switch.
 * Another fires AlarmReceiver, opens the alarm screen, watches its ramps and snoozes it. The last
 * runs the sleep timer to its end and abandons a second one.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dpro.widgets.WeekdaysPicker;
import com.galvetra.radioclassique.phone.acivities.AlarmActivity;
import com.galvetra.radioclassique.phone.acivities.MainActivity;
import com.galvetra.radioclassique.phone.acivities.SleepActivity;
import com.galvetra.radioclassique.phone.models.Alarm;
import com.galvetra.radioclassique.phone.utils.AlarmReceiver;
import com.galvetra.radioclassique.phone.utils.Const;
import com.galvetra.radioclassique.phone.utils.Preferences;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** Alarms and the alarm screen, the sleep timer. */
public class AlarmTest extends AppTest {

    /**
     * Today's weekday and the current hour and minute in the spaced form, e.g. 07 : 05, so the
     * receiver finds the alarm due now; on sets whether it is active.
     */
    private static Alarm dueNow(boolean on) {
        Calendar now = Calendar.getInstance();
        // Alarm takes an ArrayList, so the immutable List.of is copied into one.
        ArrayList<Integer> days = new ArrayList<>(List.of(now.get(Calendar.DAY_OF_WEEK)));
        String hour = String.format("%02d : %02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        return new Alarm(hour, days, "Matin", true, on, true, true);
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The last alarm scheduled for the given receiver, or null. */
    private static ScheduledAlarm scheduledFor(Class<?> receiver) {
        ScheduledAlarm found = null;
        // Every scheduled alarm is scanned, and the last match is kept.
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Matches on the class named by the intent saved in the alarm's PendingIntent.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                found = alarm;
            }
        }
        return found;
    }

    /** Runs code that ends with System.exit, which the alarm screen calls, without ending the tests. */
    private static void untilExit(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, including putting the previous manager back, while
        // checkExit turns an exit into an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            // The exception from the exit is swallowed below, so the test goes on with whatever
            // state the code left.
            code.run();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void addedAlarmIsStoredScheduledListedSwitchedAndEdited() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        // Menu position 5 opens the screen that holds the add_alarm and sleep buttons used below.
        NavigationTest.openMenuItem(main, 5);
        main.findViewById(R.id.add_alarm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // One minute ago, e.g. 08:29 when the test runs at 08:30, so today's ring time has already
        // passed when the alarm is scheduled.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        time.updateTime(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((WeekdaysPicker) dialog.findViewById(R.id.weekdays)).setSelectedDays(List.of(Calendar.MONDAY, Calendar.FRIDAY));
        ((EditText) dialog.findViewById(R.id.name)).setText("Matin");
        dialog.findViewById(R.id.volume).performClick();
        // Write-settings access is denied first, so turning brightness on must send the user to
        // the system write-settings screen.
        AppOpsManager appOps = (AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        dialog.findViewById(R.id.brightness).performClick();
        Intent writeSettings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        // Access is then granted and the settings screen's result delivered, as when a user
        // approves, so brightness stays on, as checked below.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(writeSettings, android.app.Activity.RESULT_OK, null);
        dialog.findViewById(R.id.confirm).performClick();

        Alarm stored = Preferences.Companion.getAlarms(main).get(0);
        // The stored hour keeps the spaced "HH : MM" form.
        assertEquals(String.format("%02d : %02d", past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE)), stored.getHour());
        assertEquals(List.of(Calendar.MONDAY, Calendar.FRIDAY), stored.getDays());
        assertEquals(true, stored.getVolume());
        assertEquals(true, stored.getBrightness());
        // Scheduling is a daily repeat, whatever days were picked.
        assertEquals(AlarmManager.INTERVAL_DAY, scheduledFor(AlarmReceiver.class).interval);
        assertTrue(scheduledFor(AlarmReceiver.class).triggerAtTime > System.currentTimeMillis()); // a time already past rings tomorrow

        RecyclerView list = main.findViewById(R.id.alarms);
        // A RecyclerView creates no rows until it is measured and laid out; the 480 by 800 box
        // leaves room for the first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The picked days appear as French names joined by a comma and a space, Monday before
        // Friday, as chosen.
        assertEquals("Lundi, Vendredi", ((TextView) list.getChildAt(0).findViewById(R.id.days)).getText().toString());
        // The switch, under its id swith_alarm, turns the alarm off in storage and cancels its
        // schedule.
        list.getChildAt(0).findViewById(R.id.swith_alarm).performClick();
        assertFalse(Preferences.Companion.getAlarms(main).get(0).getOn());
        assertNull(scheduledFor(AlarmReceiver.class));

        // Clicking the row reopens the dialog, filled with the stored alarm.
        list.getChildAt(0).performClick();
        assertEquals("Matin", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void dueAlarmOpensTheAlarmScreenThatRampsAndSnoozesFiveMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A due but inactive alarm, with no snooze pending, must open nothing.
        Preferences.Companion.setAlarms(app, new ArrayList<>(List.of(dueNow(false))));
        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same alarm switched on opens the alarm screen, with the intent checked here.
        Preferences.Companion.setAlarms(app, new ArrayList<>(List.of(dueNow(true))));
        new AlarmReceiver().onReceive(app, new Intent());
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), open.getComponent().getClassName());

        bindableService();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // 7 is the level to restore: the ramp moves the stream away from it, checked at 2, and
        // snoozing must bring 7 back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();
        assertEquals("Matin", ((TextView) alarm.findViewById(R.id.name)).getText().toString());
        waitFor("the volume ramp", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 2);
        // Brightness is read back from the system setting that the alarm screen writes.
        waitFor("the brightness ramp", () -> Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) == 25);

        assertNull(Preferences.Companion.getSnoozeAlarm(app)); // none snoozed yet
        long before = System.currentTimeMillis();
        // Snoozing ends in an exit, which untilExit turns into a return so that the assertions
        // below still run.
        untilExit(() -> alarm.findViewById(R.id.snooze).performClick());
        assertTrue(Preferences.Companion.getSnooze(app));
        assertEquals("Matin", Preferences.Companion.getSnoozeAlarm(app).getName());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The snooze is scheduled 300000 ms, which is five minutes, after the click, with 5000 ms
        // of slack for time spent in the test.
        assertTrue(Math.abs(scheduledFor(AlarmReceiver.class).triggerAtTime - before - 300000) < 5000);

        // With no alarms stored, the pending snooze alone still makes the receiver open the alarm
        // screen.
        Preferences.Companion.setAlarms(app, new ArrayList<>());
        new AlarmReceiver().onReceive(app, new Intent());
        assertEquals(AlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sleepTimerCountsDownThenPausesTheRadio() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        NavigationTest.openMenuItem(main, 5);
        main.findViewById(R.id.sleep).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sleep_15_mins).performClick();
        dialog.findViewById(R.id.confirm).performClick();
        Intent sleep = shadowOf(main).getNextStartedActivity();
        // The 15-minute choice travels to the sleep screen as the KEY_TIME extra.
        assertEquals(15, sleep.getIntExtra(Const.KEY_TIME, 0));
        assertEquals(main.getString(R.string.sleepTitle), ((TextView) main.findViewById(R.id.title_page)).getText().toString());

        // Playback is started so that the end of the timer has something to pause.
        service.get().player.setPlayWhenReady(true);
        SleepActivity timer = Robolectric.buildActivity(SleepActivity.class, sleep).setup().get();
        // 15 minutes less 61 seconds is 13:59; the prefix allows for the first tick landing a
        // second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(((TextView) timer.findViewById(R.id.time_view)).getText().toString().startsWith("13:5"));
        assertTrue(service.get().player.getPlayWhenReady());
        // Fourteen more minutes bring the total past 15, so the radio is paused and the sleep
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertFalse(service.get().player.getPlayWhenReady());
        assertTrue(timer.isFinishing());

        service.get().player.setPlayWhenReady(true);
        // 16 minutes is past the 15-minute end, so playback still being on shows that the
        // destroyed screen's countdown no longer pauses the radio.
        Robolectric.buildActivity(SleepActivity.class, sleep).setup().pause().stop().destroy(); // Back before the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertTrue(service.get().player.getPlayWhenReady());
    }
}
