/*
 * Covers the home screen through the StreamService bound by launchMain. It checks live playback,
 * pause and resume from the UI and around phone calls, the media session state, and the logo
 * rebuilding the player. It also checks swipes over the song panel that preview the next song for
 * five seconds, the volume seek bar tied to the music stream, and subscribing to a title.
 * Robolectric records started services without delivering their intents. Each play intent is
 * therefore taken from the shadow application and passed to onStartCommand by hand, with a rising
 * start id.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvetra.radioclassique.common.model.Animator;
import com.galvetra.radioclassique.common.model.PlayList;
import com.galvetra.radioclassique.common.model.Song;
import com.galvetra.radioclassique.common.model.Transmission;
import com.galvetra.radioclassique.phone.acivities.MainActivity;
import com.galvetra.radioclassique.phone.fragments.HomeFragment;
import com.galvetra.radioclassique.phone.utils.Preferences;
import com.galvetra.radioclassique.phone.utils.StreamService;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Live radio, swipes and popup, volume, subscribe. */
public class HomeTest extends AppTest {
    /**
     * The media item the player must hold at launch, and again after the logo click rebuilds the
     * player.
     */
    private static final String LIVE = "https://stream.example/radio/playlist.m3u8";

    /**
     * A non-empty song name means the current transmission has downloaded and been bound to the
     * views.
     */
    private static MainActivity homeLoaded() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        waitFor("the current transmission", () -> ((TextView) main.findViewById(R.id.song_name)).getText().length() > 0);
        return main;
    }

    /** The media session the service publishes its player through. */
    private static MediaSessionCompat session() throws Exception {
        // The field is private, so it is read by reflection; renaming mMediaSessionCompat in
        // StreamService makes this throw NoSuchFieldException.
        java.lang.reflect.Field field = StreamService.class.getDeclaredField("mMediaSessionCompat");
        field.setAccessible(true);
        return (MediaSessionCompat) field.get(service.get());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A fling across the top padding of the view, where no clickable child takes the touch. */
    private static void swipe(View view, float fromX, float toX) {
        // The three events share one down time and are 10 ms apart, with y fixed at 2 px so the
        // gesture stays in the top padding. For example, swipe(info, 10, 300) moves through x =
        // 155 and ends at 300.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 2, 0));
    }

    @Test
    public void liveStreamPausesResumesAndFollowsCallsAndTheLogo() throws Exception {
        MainActivity main = homeLoaded();
        SimpleExoPlayer player = service.get().player;
        assertEquals(LIVE, player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Launch leaves a start-service intent queued; passing it to onStartCommand is what starts
        // playback.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.get().onStartCommand(play, 0, 1);
        assertTrue(player.getPlayWhenReady());
        MediaSessionCompat session = session();
        assertTrue(session.isActive());
        // The session's playback state is read only after idling, so that posted player state
        // changes have reached it.
        idle();
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, session.getController().getPlaybackState().getState());

        // Pausing from the button acts on the player at once. Resuming goes through another
        // start-service intent, which is why only the resume is followed by onStartCommand.
        main.findViewById(R.id.play_pause).performClick();
        assertFalse(player.getPlayWhenReady());
        idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getController().getPlaybackState().getState());
        main.findViewById(R.id.play_pause).performClick();
        service.get().onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
        assertTrue(player.getPlayWhenReady());

        // A ringing call pauses playback and the return to idle resumes it.
        service.get().getPhoneStateListener().onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        assertFalse(player.getPlayWhenReady());
        service.get().getPhoneStateListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(player.getPlayWhenReady());

        // After a pause from the notification, a call that comes and goes must leave playback
        // paused.
        service.get().onPause(); // from the notification
        idle();
        service.get().getPhoneStateListener().onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        service.get().getPhoneStateListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertFalse(player.getPlayWhenReady());
        // Earlier start-service intents are cleared so the next one read is the one from this play
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        main.findViewById(R.id.play_pause).performClick();
        service.get().onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 3);
        assertTrue(player.getPlayWhenReady());

        // The logo returns to home with a single back-stack entry and replaces the player with a
        // new instance that loads the live stream again.
        main.findViewById(R.id.top_logo).performClick();
        idle();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertNotSame(player, service.get().player);
        assertEquals(LIVE, service.get().player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(NavigationTest.front(main) instanceof HomeFragment);
    }

    @Test
    public void swipesShowTheNextSongForFiveSecondsAndTapShowsThePopup() throws Exception {
        MainActivity main = homeLoaded();
        String current = text(main, R.id.song_name);
        View info = main.findViewById(R.id.layout_info_song);
        // Swiping right shows the next song and swiping left restores the current one. Without the
        // swipe back, the preview reverts by itself after five seconds of looper time.
        swipe(info, 10, 300);
        String next = text(main, R.id.song_name);
        assertFalse(current.equals(next));
        swipe(info, 300, 10);
        assertEquals(current, text(main, R.id.song_name));
        swipe(info, 10, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(current, text(main, R.id.song_name));

        main.findViewById(R.id.show_info).performClick();
        TextView popup = ShadowDialog.getLatestDialog().findViewById(R.id.textpopup);
        // The popup's text is expected to begin with the current song's name.
        assertTrue(popup.getText().toString().startsWith(current));

        // Captures the polling timer, then leaves home while a preview's five-second revert is
        // pending. After coming back, the old timer must be cancelled, which Timer reports by
        // throwing IllegalStateException from schedule.
        Timer polling = HomeFragment.Companion.getTimer();
        swipe(info, 10, 300);
        NavigationTest.openMenuItem(main, 3); // home's view goes within the five seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.onBackPressed();
        idle();
        assertThrows(IllegalStateException.class, () -> polling.schedule(new TimerTask() { public void run() { } }, 60000));

        // An empty playlist stands for no show on air and must not throw. A playlist with one
        // played song then makes the swipe show that song.
        HomeFragment home = (HomeFragment) NavigationTest.front(main);
        home.onDownload(new PlayList()); // between shows
        home.onDownload(onAirWithOneSong());
        swipe(main.findViewById(R.id.layout_info_song), 10, 300);
        assertEquals("Seule", text(main, R.id.song_name));
    }

    /** A playlist whose show on air has played one song so far. */
    private static PlayList onAirWithOneSong() {
        // Times are written in this format and time zone so that the show spans from 600000 ms
        // (ten minutes) before now to ten minutes after, whatever zone the test JVM uses.
        SimpleDateFormat station = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        station.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        Transmission show = new Transmission();
        show.setDate_debut(station.format(new Date(System.currentTimeMillis() - 600000)));
        show.setDate_fin(station.format(new Date(System.currentTimeMillis() + 600000)));
        show.setAnimator(new Animator("Lucie", "", "l.png"));
        // The song starts at the show's start time, so it counts as already played.
        show.addSong(new Song(show.getDate_debut(), "Seule", "", "", "", "ONF"));
        PlayList playList = new PlayList();
        playList.addTransmission(show);
        return playList;
    }

    @Test
    public void volumeSeekBarSetsAndFollowsTheMusicVolume() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        SeekBar seekBar = main.findViewById(R.id.volume_seekbar);
        // The bar's maximum equals the music stream's maximum volume, and progress maps one to one
        // onto the volume index: progress 5 gives volume 5.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seekBar.getMax());
        seekBar.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // The bar re-reads the volume only when the system settings URI reports a change; without
        // notifyChange it would stay at 5.
        main.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle();
        assertEquals(2, seekBar.getProgress());
    }

    @Test
    public void subscribingStoresTheTitleOnceAndNeedsNotifications() throws Exception {
        MainActivity main = homeLoaded();
        Application app = RuntimeEnvironment.getApplication();
        String title = text(main, R.id.song_name);
        // The first tap stores the current title and subscribes to at least one messaging topic;
        // the second tap must show the removal message for the same title.
        main.findViewById(R.id.subscribe).performClick();
        assertTrue(Preferences.Companion.getSubscribeList(app).contains(title));
        assertTrue(FirebaseMessaging.getInstance().topics.size() > 0);
        main.findViewById(R.id.subscribe).performClick();
        assertEquals(main.getString(R.string.remove_from_favorite_text, title), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Preferences.Companion.getSubscribeList(app).size());

        // With the stored list emptied and notifications disallowed, the tap must show the
        // notifications-off message and store nothing.
        Preferences.Companion.addSubscribeList(app, new java.util.HashSet<>());
        Preferences.Companion.allowShowNotif(app, false);
        main.findViewById(R.id.subscribe).performClick();
        assertEquals(main.getString(R.string.notif_unactivated, title), ShadowToast.getTextOfLatestToast());
        assertTrue(Preferences.Companion.getSubscribeList(app).isEmpty());
    }
}
