/*
 * Checks the entry points and the first content of the home screen. The splash opened from the
 * launcher starts MainActivity after a delay, tagged with source "icon", and then finishes. A
 * launch with source "notification" opens the notifications screen. A plain launch shows the
 * on-air transmission's texts, the presenter's photo and the action buttons once the backend
 * responds.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galvetra.radioclassique.phone.acivities.MainActivity;
import com.galvetra.radioclassique.phone.fragments.HomeFragment;
import com.galvetra.radioclassique.phone.fragments.NotificationsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launch and home "now on air". */
public class LaunchTest extends AppTest {

    @Test
    public void splashOpensMainScreenTaggedFromIconAfterFourSeconds() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.galvetra.radioclassique.phone");
        // setup() takes the splash through create, start and resume, which is when its delayed
        // start of the main screen gets scheduled.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        TextView text = splash.get().findViewById(R.id.text);
        assertNotNull(text.getTypeface());
        long start = System.currentTimeMillis();
        waitFor("the splash to open the main screen", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        // At least 3 s of real time must pass before the main screen is started, showing that the
        // start is delayed rather than immediate.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("icon", next.getStringExtra("source"));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void notificationLaunchOpensTheNotificationsScreen() throws Exception {
        MainActivity main = launchMain(new Intent().putExtra("source", "notification")).get();
        // The notifications screen may replace home only after posted work runs, so the test waits
        // for it instead of asserting once.
        waitFor("the notifications screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout) instanceof NotificationsFragment);
    }

    @Test
    public void homeShowsTheTransmissionOnAir() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout) instanceof HomeFragment);
        TextView show = main.findViewById(R.id.show_name);
        waitFor("the current transmission", () -> show.getText().length() > 0);
        // Each field is checked by shape rather than by value: the singer line starts with "avec "
        // and the time line contains a " - " separator.
        assertEquals("Direct", ((TextView) main.findViewById(R.id.title_page)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.singer_name)).getText().toString().startsWith("avec "));
        assertTrue(((TextView) main.findViewById(R.id.song_name)).getText().length() > 0);
        assertTrue(((TextView) main.findViewById(R.id.time)).getText().toString().contains(" - "));
        waitForPhoto(main.findViewById(R.id.profile_image));
        // A positive width shows that each button was laid out and not set to GONE.
        for (int button : new int[] {R.id.message, R.id.subscribe, R.id.share, R.id.alarm}) {
            assertTrue(main.findViewById(button).getWidth() > 0);
        }
    }
}
