/*
 * Covers the podcasts screen, menu position 3, whose ViewPager holds six child pages. It checks a
 * show's podcast list with a player that wraps around, and a favourite toggle that the favourites
 * page then reads from preferences. It also covers the presenters page with its photo, concerts
 * downloaded with a login and played in order, a wrong password refused, and the videos page
 * loading its URL in a WebView. Playback goes through the StreamService set up by launchMain, so
 * item indexes are read from service.get().player.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvetra.radioclassique.common.backend.ConcertsAsyncTaskHTTP;
import com.galvetra.radioclassique.common.backend.OnConcertsDownloaded;
import com.galvetra.radioclassique.common.model.Concert;
import com.galvetra.radioclassique.phone.acivities.MainActivity;
import com.galvetra.radioclassique.phone.fragments.ConcertsFragment;
import com.galvetra.radioclassique.phone.fragments.PeriscopeFragment;
import com.galvetra.radioclassique.phone.fragments.PodcastShowFragment;
import com.galvetra.radioclassique.phone.utils.Preferences;

import java.util.ArrayList;

import org.junit.Test;

/** Podcasts and favourites, concerts, videos. */
public class PodcastsTest extends AppTest {

    private static ViewPager podcasts(MainActivity main) {
        NavigationTest.openMenuItem(main, 3);
        ViewPager pager = main.findViewById(R.id.pager);
        // Six is the adapter's page count; a positive child count shows that at least the first
        // pages were created.
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(pager.getChildCount() > 0);
        return pager;
    }

    /**
     * Searches the front fragment's child fragments by class and, when podcastsType is not null,
     * by comparing String.valueOf of the "program" argument. No match throws AssertionError naming
     * what was wanted.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type, String podcastsType) {
        for (Fragment fragment : NavigationTest.front(main).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && (podcastsType == null || podcastsType.equals(String.valueOf(fragment.getArguments().getSerializable("program"))))) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName() + " " + podcastsType);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showPodcastsPlayWithWrappingAndFavouritesAreKeptAndReadLocally() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        ViewPager pager = podcasts(main);
        View view = page(main, PodcastShowFragment.class, "PODCASTS").requireView();
        RecyclerView broadcasts = view.findViewById(R.id.cardView_podcasts);
        waitFor("the show's podcasts", () -> broadcasts.getAdapter() != null);
        int count = broadcasts.getAdapter().getItemCount();
        View player = view.findViewById(R.id.player_view);
        // Next from item 0 goes to 1. Prev twice then goes to 0 and wraps to the last item, count
        // - 1; for example, with 8 broadcasts it lands on 7.
        player.findViewById(R.id.exo_next).performClick();
        assertEquals(1, service.get().player.getCurrentMediaItemIndex());
        player.findViewById(R.id.exo_prev).performClick();
        player.findViewById(R.id.exo_prev).performClick();
        assertEquals(count - 1, service.get().player.getCurrentMediaItemIndex());

        String show = text(view, R.id.show_name);
        // The button toggles: the first tap adds one entry and the second removes it. The third
        // tap leaves the show added for the favourites page checked below.
        view.findViewById(R.id.add_to_favorit).performClick();
        assertEquals(1, Preferences.Companion.getFavPodcasts(main).size());
        view.findViewById(R.id.add_to_favorit).performClick();
        assertTrue(Preferences.Companion.getFavPodcasts(main).isEmpty());
        view.findViewById(R.id.add_to_favorit).performClick();

        // Pages are selected before being looked up, since a ViewPager by default creates only the
        // pages next to the current one.
        pager.setCurrentItem(3);
        idle();
        View presenters = page(main, PodcastShowFragment.class, "PRESENTERS").requireView();
        waitFor("the presenters", () -> text(presenters, R.id.show_name).length() > 0);
        waitForPhoto(presenters.findViewById(R.id.profile_image));

        pager.setCurrentItem(5);
        idle();
        View favourites = page(main, PodcastShowFragment.class, "FAVORITE").requireView();
        // The favourites page must show the stored show's name and hide its empty-state view.
        assertEquals(show, text(favourites, R.id.show_name));
        assertEquals(View.GONE, favourites.findViewById(R.id.no_items).getVisibility());
    }

    @Test
    public void concertsLoadBehindBasicAuthAndPlayNextOrRefuseAWrongLogin() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        podcasts(main);
        ConcertsFragment fragment = page(main, ConcertsFragment.class, null);
        View view = fragment.requireView();
        RecyclerView concerts = view.findViewById(R.id.cardView_shows);
        waitFor("the concerts", () -> concerts.getAdapter() != null);
        // The concerts list holds four entries; the first Next moves to index 1 and must change
        // the title shown.
        assertEquals(4, concerts.getAdapter().getItemCount());
        String first = text(view, R.id.show_name);
        view.findViewById(R.id.concerts_player).findViewById(R.id.exo_next).performClick();
        assertEquals(1, service.get().player.getCurrentMediaItemIndex());
        assertFalse(first.equals(text(view, R.id.show_name)));
        // Two more taps are expected to reach the concert whose media URL ends in rameau.mp3.
        view.findViewById(R.id.concerts_player).findViewById(R.id.exo_next).performClick(); // past one not recorded yet
        view.findViewById(R.id.concerts_player).findViewById(R.id.exo_next).performClick();
        assertEquals("Les Arts Florissants : Rameau", text(view, R.id.show_name));
        assertTrue(service.get().player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("rameau.mp3"));

        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // be effectively final; a wrong password must end in onError.
        boolean[] refused = {false};
        ConcertsAsyncTaskHTTP task = new ConcertsAsyncTaskHTTP("auditeur", "wrong", main.getString(R.string.concerts_ws));
        task.setAsyncTaskListener(new OnConcertsDownloaded() {
            public void onDownloadedOk(ArrayList<Concert> list) { }
            public void onError() { refused[0] = true; }
        });
        task.execute();
        waitFor("the refusal", () -> refused[0]);

        main.onBackPressed();
        idle();
        // onError runs after Back on a fragment whose view is gone; the test passes only if it
        // does not throw.
        fragment.onError(); // a download that fails after the user has left
    }

    @Test
    public void videosPageOpensInAWebView() {
        MainActivity main = launchMain(new Intent()).get();
        podcasts(main);
        // The podcasts screen is left and opened again before moving to page 4, so the videos page
        // is reached on a second visit.
        main.onBackPressed();
        idle();
        podcasts(main).setCurrentItem(4);
        idle();
        WebView web = page(main, PeriscopeFragment.class, null).requireView().findViewById(R.id.webView);
        // The WebView's last loaded URL must equal the videos URL string resource.
        assertEquals(main.getString(R.string.url_videos), shadowOf(web).getLastLoadedUrl());
    }
}
