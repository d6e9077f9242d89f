/*
 * Drives MainActivity through the programmes screen under Robolectric, using AppTest for
 * launching, waiting and idling and NavigationTest for opening menu items and finding the front
 * fragment. The first test checks the date label, the red row of the show on air and the prev/next
 * day buttons, then presses them again with no active network. The second opens a programme's
 * details and steps its player through previous broadcasts. It then shares the programme, opens
 * the message form and returns to open another programme's details.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvetra.radioclassique.common.model.Transmission;
import com.galvetra.radioclassique.phone.acivities.MainActivity;
import com.galvetra.radioclassique.phone.adapters.ShowsAdapter;
import com.galvetra.radioclassique.phone.fragments.ProgramDetailsFragment;
import com.galvetra.radioclassique.phone.fragments.ProgramsFragment;
import com.galvetra.radioclassique.phone.fragments.WriteMessageFragment;

import java.util.Calendar;

import org.junit.Test;

/** The day's programmes and a programme's details. */
public class ProgramsTest extends AppTest {

    /**
     * Opens menu item 1 and returns the front fragment only once its shows adapter is non-null,
     * because callers read rows from that adapter straight away.
     */
    private static ProgramsFragment programs(MainActivity main) throws Exception {
        NavigationTest.openMenuItem(main, 1);
        ProgramsFragment fragment = (ProgramsFragment) NavigationTest.front(main);
        waitFor("the programmes", () -> fragment.getShowsAdapter() != null);
        return fragment;
    }

    /**
     * Start hour of a transmission, parsed from the part of its time before the first colon: a
     * time of 14:30 gives 14. A time whose leading part is not a number throws
     * NumberFormatException.
     */
    private static int start(Transmission transmission) {
        return Integer.parseInt(transmission.getTime().split(":")[0]);
    }

    @Test
    public void todayIsShownWithTheCurrentShowHighlightedAndPrevNextMoveDays() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        // The show-name label fills in asynchronously, so the test waits for it; onAir then holds
        // the title the app reports as on air, for comparison with the highlighted row.
        TextView show = main.findViewById(R.id.show_name);
        waitFor("the show on air", () -> show.getText().length() > 0);
        String onAir = show.getText().toString();
        ProgramsFragment fragment = programs(main);
        TextView date = main.findViewById(R.id.date);
        String today = date.getText().toString();
        // Only the end of the label is checked, against today's date on this machine's default
        // zone, formatted dd MMM yyyy in the French locale.
        assertTrue(today.endsWith(new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.FRANCE).format(Calendar.getInstance().getTime())));
        ShowsAdapter adapter = fragment.getShowsAdapter();
        // The hour is read in Paris time rather than the machine's zone, so the expected row is
        // picked on the station's clock.
        int hour = Calendar.getInstance(java.util.TimeZone.getTimeZone("Europe/Paris")).get(Calendar.HOUR_OF_DAY);
        int current = -1;
        int expected = -1;
        // Every row is built through the adapter. current is the last row whose background is the
        // app's red, and expected is the row whose start hour is at or before now while the next
        // row starts later, or the last row once its start has passed. With starts 6, 9 and 12 and
        // an hour of 10, expected is 1.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, main.findViewById(R.id.list));
            // The cast requires each row background to be a ColorDrawable; any other drawable
            // makes the test throw ClassCastException.
            if (((ColorDrawable) row.findViewById(R.id.relativeLayout).getBackground()).getColor() == main.getColor(R.color.red)) {
                current = i;
            }
            if (start(adapter.getItem(i)) <= hour && (i == adapter.getCount() - 1 || hour < start(adapter.getItem(i + 1)))) {
                expected = i;
            }
        }
        // The red row must be exactly the one whose hours contain now, and its title must equal
        // the on-air label read earlier.
        assertEquals(expected, current);
        assertEquals(onAir, adapter.getItem(current).getTitle());

        // Two presses back, then a third that must leave the date unchanged, so going back stops
        // after two days; two presses forward must then return to today's label.
        main.findViewById(R.id.prev).performClick();
        main.findViewById(R.id.prev).performClick();
        String first = date.getText().toString();
        main.findViewById(R.id.prev).performClick();
        assertEquals(first, date.getText().toString());
        main.findViewById(R.id.next).performClick();
        main.findViewById(R.id.next).performClick();
        assertEquals(today, date.getText().toString());

        // Leaves the screen and clears the active network before reopening the programmes. The
        // prev and next clicks that follow have no assertion: they only need to not throw.
        main.onBackPressed();
        idle();
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        NavigationTest.openMenuItem(main, 1);
        main.findViewById(R.id.prev).performClick(); // before any programme has arrived
        main.findViewById(R.id.next).performClick();
    }

    @Test
    public void detailsPlayPreviousBroadcastsWithWrappingAndLeadToMessageAndShare() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        programs(main);
        ListView list = main.findViewById(R.id.list);
        // Clicks position 3, the fourth row; the title check below expects that row to be Midi
        // opéra.
        list.performItemClick(null, 3, 3);
        idle();
        assertTrue(NavigationTest.front(main) instanceof ProgramDetailsFragment);
        RecyclerView previous = main.findViewById(R.id.cardView);
        // The previous-broadcast cards arrive asynchronously, so their adapter is awaited before
        // its item count is read.
        waitFor("the previous broadcasts", () -> previous.getAdapter() != null);
        assertEquals("Midi opéra", ((TextView) main.findViewById(R.id.show_title)).getText().toString());
        waitForPhoto(NavigationTest.front(main).requireView().findViewById(R.id.profile_image));
        int count = previous.getAdapter().getItemCount();
        View player = main.findViewById(R.id.player_view);
        // Starting from index 0, prev must wrap to the last item (count - 1), next must wrap back
        // to 0 and a second next must move to 1. This requires at least two previous broadcasts.
        player.findViewById(R.id.exo_prev).performClick();
        assertEquals(count - 1, service.get().player.getCurrentMediaItemIndex());
        player.findViewById(R.id.exo_next).performClick();
        assertEquals(0, service.get().player.getCurrentMediaItemIndex());
        player.findViewById(R.id.exo_next).performClick();
        assertEquals(1, service.get().player.getCurrentMediaItemIndex());

        main.findViewById(R.id.share).performClick();
        // The share button starts a chooser; the actual share intent sits in its EXTRA_INTENT, and
        // its text must be the share_url string resource.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.message).performClick();
        idle();
        assertTrue(NavigationTest.front(main) instanceof WriteMessageFragment);
        assertNotNull(main.findViewById(R.id.firstName));

        // Two back presses close the message form and then the details. The programmes list and
        // its adapter are awaited again before position 5, the sixth row, is clicked.
        main.onBackPressed();
        main.onBackPressed();
        idle();
        waitFor("the programmes again", () -> NavigationTest.front(main) instanceof ProgramsFragment && ((ProgramsFragment) NavigationTest.front(main)).getShowsAdapter() != null);
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 5, 5);
        idle();
        View other = NavigationTest.front(main).requireView();
        waitFor("the other show's broadcasts", () -> ((RecyclerView) other.findViewById(R.id.cardView)).getAdapter() != null);
        // Moves the second show's player to index 1. Its media URI must contain /audio/6/, so the
        // player now holds that show's broadcasts rather than those of the show opened first.
        other.findViewById(R.id.player_view).findViewById(R.id.exo_next).performClick();
        assertEquals(1, service.get().player.getCurrentMediaItemIndex());
        String uri = service.get().player.getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(uri, uri.contains("/audio/6/"));
    }
}
