/*
 * Exercises the shared library under Robolectric: the playlist and search XML parsers,
 * transmission and program time handling, the split of a playlist into days, the two list
 * adapters, three downloads failing against an unreachable host, the parcel and Gson forms of the
 * models, and the player toggle. Dates come from at(), relative to the day of the run, so the
 * on-air and day checks hold on any day; emission() builds playlist fragments from them.
 */
package com.galvetra.radioclassique.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvetra.radioclassique.common.adapters.ProgramListAdapter;
import com.galvetra.radioclassique.common.adapters.SongListAdapter;
import com.galvetra.radioclassique.common.backend.AsyncTaskHTTPFrequencies;
import com.galvetra.radioclassique.common.backend.AsyncTaskHTTPShows;
import com.galvetra.radioclassique.common.backend.AsyncTaskHttpMessage;
import com.galvetra.radioclassique.common.backend.OnFrequenciesDownloaded;
import com.galvetra.radioclassique.common.backend.OnShowsDownloaded;
import com.galvetra.radioclassique.common.backend.PlayListParser;
import com.galvetra.radioclassique.common.backend.SearchResultParser;
import com.galvetra.radioclassique.common.helpers.PlayerControl;
import com.galvetra.radioclassique.common.helpers.ProgramHelper;
import com.galvetra.radioclassique.common.model.Animator;
import com.galvetra.radioclassique.common.model.Frequence;
import com.galvetra.radioclassique.common.model.Message;
import com.galvetra.radioclassique.common.model.PlayList;
import com.galvetra.radioclassique.common.model.Program;
import com.galvetra.radioclassique.common.model.SearchResult;
import com.galvetra.radioclassique.common.model.Show;
import com.galvetra.radioclassique.common.model.Song;
import com.galvetra.radioclassique.common.model.Transmission;
import com.galvetra.radioclassique.phone.AppTest;
import com.google.gson.Gson;
import com.spoledge.aacdecoder.PlayerCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The common library's parsers, models, helpers and adapters. */
@RunWith(RobolectricTestRunner.class)
public class CommonLibraryTest {
    /**
     * Uses the same yyyy-MM-dd HH:mm:ss form as the fixed strings given to setDate_debut below, so
     * dates built by at() read as the intended times.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

    /**
     * The current day moved by the given number of days, at the given hour with minutes and
     * seconds zero, in local time; e.g. at(-1, 9) is yesterday at 09:00:00.
     */
    private static String at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return FORMAT.format(c.getTime());
    }

    /**
     * One emission element whose date and date_debut are both start, with a fixed presenter; songs
     * is spliced in unescaped as the items content.
     */
    private static String emission(String uid, String start, String end, String songs) {
        return "<emission uid=\"" + uid + "\"><date>" + start + "</date><titre>Show " + uid + "</titre><date_debut>" + start
                + "</date_debut><date_fin>" + end + "</date_fin><animateur><nom>Lucie</nom><photo>l.png</photo></animateur><items>"
                + songs + "</items></emission>";
    }

    @Test
    public void playListParserReadsTransmissionsSongsAndPresenter() {
        // The title is split over two titre elements, which the parser must join into one.
        String song = "<item><date>" + at(0, 0) + "</date><titre>Bolé</titre><titre>ro</titre><description>Ravel</description><artiste>ONF</artiste></item>";
        // Emission 1 ended two days ago, while emission 2 runs from yesterday until two days
        // ahead, so only emission 2 is on air now.
        String xml = "<playlist><masque_url_photo_animateur>http://h/photos</masque_url_photo_animateur><emissions>"
                + emission("1", at(-3, 0), at(-2, 0), "") + emission("2", at(-1, 0), at(2, 0), song) + "</emissions></playlist>";
        PlayList playList = new PlayListParser().getPlayList(xml);
        assertEquals("http://h/photos", playList.getUrl());
        assertEquals(2, playList.getTransmissions().size());
        Transmission current = playList.getCurrentTransmission();
        assertEquals("2", current.getUid());
        // Only a nom is given, and the expected name keeps a leading space, because getName puts
        // the first name, a space and then the nom, as the parcel test shows.
        assertEquals(" Lucie", current.getAnimator().getName());
        Song first = current.getSongs().get(0);
        assertEquals("Boléro", first.getTitle());
        assertEquals("ONF", first.getArtist());
        // The time is HH:mm followed by a space; the adapter test shows a song row as that time
        // run together with the title.
        assertEquals("00:00 ", first.getTime());
        // A playlist without the expected elements yields null, not an empty playlist.
        assertNull(new PlayListParser().getPlayList("<playlist><unknown/></playlist>"));
    }

    @Test
    public void transmissionDayAndTimeAndProgramInterval() {
        Transmission transmission = new Transmission();
        // Undated, getDay gives 100; once a start is set, it gives the day of the year.
        assertEquals(100, transmission.getDay());
        transmission.setDateTime(at(0, 9));
        transmission.setDate_fin(at(0, 12));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), transmission.getDay());
        Program program = new Program("today");
        program.addTransmission(transmission);
        // Index 0 is the transmission just added, shown as its start and end in HH:mm joined by a
        // dash.
        assertEquals("09:00 - 12:00", program.getTransmissionIntervalTime(0));
        transmission.setDate_debut("2026-07-01 12:00:00");
        transmission.setDate_fin("2026-07-01 14:00:00");
        assertTrue(transmission.isOnAir(new java.util.Date(1782901800000L))); // 10:30 UTC is 12:30 at the station
        // One hour earlier is 11:30 at the station, before the 12:00 start, so the transmission is
        // off air.
        assertFalse(transmission.isOnAir(new java.util.Date(1782901800000L - 3600000L)));
        assertNull(new PlayList().getCurrentTransmission());
    }

    @Test
    public void programHelperSplitsFourDaysLeavesOutLaterOnesAndDropsAnEmptyTomorrow() {
        PlayList playList = new PlayList();
        // One transmission a day from two days ago to two days ahead, all at 10:00, added in date
        // order so that list index 3 is tomorrow's.
        for (int day = -2; day <= 2; day++) {
            Transmission t = new Transmission();
            t.setDateTime(at(day, 10));
            playList.addTransmission(t);
        }
        // A transmission with no date must be passed over, not break the split.
        Transmission unreadable = new Transmission();
        playList.addTransmission(unreadable);
        Context context = RuntimeEnvironment.getApplication();
        List<Program> days = ProgramHelper.splitPlayListByDay(playList, context);
        // Four groups: the two past days, today and tomorrow. The day after tomorrow and the
        // undated transmission fall in none, since each group holds only one.
        assertEquals(4, days.size());
        for (Program day : days) {
            assertEquals(1, day.getTransmissions().size());
        }
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The last group is tomorrow, and its name ends with the date in the French short-month
        // form.
        assertTrue(days.get(3).getNameOfDay().endsWith(new SimpleDateFormat("dd MMM yyyy", Locale.FRANCE).format(tomorrow.getTime())));
        // Removing tomorrow's only transmission leaves that day empty, and an empty tomorrow is
        // dropped rather than listed, giving 3.
        playList.getTransmissions().remove(3);
        assertEquals(3, ProgramHelper.splitPlayListByDay(playList, context).size());
    }

    @Test
    public void searchResultParserKeepsOnlySongsWithATone() {
        // Only the first song has a tonalite; its title also carries an escaped ampersand, which
        // checks entity decoding.
        String xml = "<xml><song><name>Ravel</name><title>Daphnis &amp; Chloé</title><Interpretes>ONF</Interpretes><begin_ts>10:12</begin_ts><tonalite>ut majeur</tonalite></song>"
                + "<song><name>Satie</name><title>Gymnopédie</title></song></xml>";
        ArrayList<SearchResult> results = new SearchResultParser().getSearchResult(xml);
        assertEquals(1, results.size());
        assertEquals("Daphnis & Chloé", results.get(0).getTitle());
        assertEquals("10:12", results.get(0).getBegin_ts());
        // Input cut off in the middle of the document gives null rather than a partial list.
        assertNull(new SearchResultParser().getSearchResult("<xml><song>"));
    }

    @Test
    public void adaptersFillTheGivenLayouts() {
        Context context = RuntimeEnvironment.getApplication();
        Transmission transmission = new Transmission();
        transmission.setTitle("Midi opéra");
        transmission.setDateTime(at(0, 12));
        transmission.setDate_fin(at(0, 14));
        Program program = new Program("lundi");
        program.addTransmission(transmission);
        List<Program> programs = new ArrayList<>();
        programs.add(program);
        ProgramListAdapter adapter = new ProgramListAdapter(context, new ExpandableListView(context), programs);
        // A null convertView makes the adapter inflate a new row, and the LinearLayout serves as
        // the parent for that inflation.
        View group = adapter.getGroupView(0, false, null, new LinearLayout(context));
        assertEquals("lundi", ((TextView) group.findViewById(R.id.group_title)).getText().toString());
        View child = adapter.getChildView(0, 0, true, null, new LinearLayout(context));
        assertEquals("12:00 - 14:00", ((TextView) child.findViewById(R.id.program_time)).getText().toString());
        List<Song> songs = new ArrayList<>();
        songs.add(new Song(at(0, 12), "Boléro", "Ravel", "", "", "ONF"));
        View row = new SongListAdapter(context, songs).getView(0, null, new LinearLayout(context));
        // The song row reads the start time as HH:mm, then a space and the title.
        assertEquals("12:00 Boléro", ((TextView) row.findViewById(R.id.song_title)).getText().toString());
    }

    @Test
    public void newDownloadsReportAFailedNetworkToTheirCallbacks() throws Exception {
        // Nothing is expected to listen on port 1 locally, so every request fails instead of
        // reaching a server.
        String nowhere = "http://localhost:1/";
        List<String> failures = new ArrayList<>();
        AsyncTaskHTTPFrequencies frequencies = new AsyncTaskHTTPFrequencies(nowhere);
        frequencies.setAsyncTaskListener(new OnFrequenciesDownloaded() {
            public void onDownload(ArrayList<Frequence> list) { }
            public void onFailure() { failures.add("frequencies"); }
        });
        AsyncTaskHTTPShows shows = new AsyncTaskHTTPShows(nowhere);
        shows.setAsyncTaskListener(new OnShowsDownloaded() {
            public void onDownloadedOk(ArrayList<Show> list) { }
            public void onError() { failures.add("shows"); }
        });
        AsyncTaskHttpMessage message = new AsyncTaskHttpMessage(nowhere, new Message("Martin", "Léa", "Lyon", "lea@example.fr", "Merci"));
        // The message listener gets a success flag: a failure adds message and a success adds
        // sent.
        message.setAsyncTaskListener((ok, text) -> failures.add(ok ? "sent" : "message"));
        frequencies.execute();
        shows.execute();
        message.execute();
        // The three tasks finish in their own time, so the check waits until all three callbacks
        // have added an entry.
        AppTest.waitFor("three failures", () -> failures.size() == 3);
        assertTrue(failures.contains("message"));
    }

    @Test
    public void modelsKeepEveryFieldThroughAParcelAndGson() {
        Parcel parcel = Parcel.obtain();
        new Animator("Ravel", "Maurice", "m.png").writeToParcel(parcel, 0);
        // Rewinds the parcel so the read starts at the first field written.
        parcel.setDataPosition(0);
        // The constructor takes the nom and then the first name, and getName joins them as first
        // name, space, nom.
        assertEquals("Maurice Ravel", Animator.CREATOR.createFromParcel(parcel).getName());
        String json = new Gson().toJson(new Message("Martin", "Léa", "Lyon", "lea@example.fr", "Merci"));
        // cmd and civilite appear in the JSON although neither is a constructor argument, so
        // Message fills them itself; json is passed as the failure message.
        assertTrue(json, json.contains("\"cmd\":\"Envoyer\"") && json.contains("\"civilite\":\"M\""));
    }

    @Test
    public void playerControlStartsAndStopsItsPlayer() {
        List<String> events = new ArrayList<>();
        PlayerControl control = new PlayerControl("http://h/stream", new PlayerCallback() {
            public void playerStarted() { events.add("started"); }
            public void playerStopped(int perf) { events.add("stopped"); }
        });
        // The first toggle starts playback and returns true; the second stops it and returns
        // false.
        assertTrue(control.changePlayingStatus());
        assertTrue(control.isPlaying());
        assertFalse(control.changePlayingStatus());
        // Both callbacks have already run, start then stop, by the time the toggles return, so no
        // wait is needed.
        assertEquals(List.of("started", "stopped"), events);
    }
}
