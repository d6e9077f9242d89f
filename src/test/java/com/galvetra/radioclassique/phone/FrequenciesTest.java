/*
 * Exercises the FM frequencies screen, which is menu position 2, against the backend's transmitter
 * list. Typing in the search field narrows the list by postcode or town. The geolocation button
 * first asks for fine location permission. With no provider enabled, it shows a dialog that leads
 * to location settings. Once a fix arrives, it reloads the list with the nearest transmitter
 * first. The test ends by checking that a failure callback arriving after the screen was left does
 * not throw.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galvetra.radioclassique.phone.acivities.MainActivity;
import com.galvetra.radioclassique.phone.adapters.FrequenciesAdapter;
import com.galvetra.radioclassique.phone.fragments.FrequenciesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The FM frequencies, their filter and "locate me". */
public class FrequenciesTest extends AppTest {

    /**
     * The adapter is set only when the download completes, so a non-null adapter marks the list as
     * loaded.
     */
    private static RecyclerView frequencies(MainActivity main) throws Exception {
        NavigationTest.openMenuItem(main, 2);
        RecyclerView list = main.findViewById(R.id.frequenciesView);
        waitFor("the frequencies", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void filterByPostcodeOrTownKeepsTheMatchingTransmitters() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        RecyclerView list = frequencies(main);
        // Ten is the unfiltered count served by the backend. "69" and "nan" are each expected to
        // narrow it to one match, and an unknown code to none.
        assertEquals(10, list.getAdapter().getItemCount());
        EditText search = main.findViewById(R.id.search_zip_code);
        search.setText("69");
        // The filter is expected to apply once the looper runs after the text change, hence the
        // idle before each count.
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("nan");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("99999");
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void locateMeAsksPermissionAndSettingsThenReloadsNearestFirst() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        RecyclerView list = frequencies(main);
        RecyclerView.Adapter<?> all = list.getAdapter();
        main.findViewById(R.id.search_geolocation).performClick();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Drains the activity started by the first click, so the later getNextStartedActivity
        // reads only the settings intent opened from the dialog.
        shadowOf(main).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the next click has permission but no location source. That
        // click must show a dialog whose positive button opens the location source settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.findViewById(R.id.search_geolocation).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Enabling the network provider alone is enough for the click to wait for a fix; the
        // simulated position at 45.76, 4.84 then triggers the reload.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        main.findViewById(R.id.search_geolocation).performClick();
        Location lyon = new Location(LocationManager.NETWORK_PROVIDER);
        lyon.setLatitude(45.76);
        lyon.setLongitude(4.84);
        shadowOf(locations).simulateLocation(lyon);
        // The reload installs a new adapter instance, so an identity change against the original
        // marks completion.
        waitFor("the frequencies near the position", () -> list.getAdapter() != all);
        idle();
        assertTrue(((FrequenciesAdapter) list.getAdapter()).getItems().get(0).getName().equals("Lyon"));
        // A second fix must not start another download; if it did, the progress bar would still be
        // visible.
        shadowOf(locations).simulateLocation(lyon); // a later fix loads nothing more
        idle();
        assertEquals(View.GONE, NavigationTest.front(main).requireView().findViewById(R.id.progressBar).getVisibility());

        // The fragment reference is kept across Back so that onFailure runs on a fragment whose
        // view is gone; the test passes only if that call does not throw.
        FrequenciesFragment fragment = (FrequenciesFragment) NavigationTest.front(main);
        main.onBackPressed();
        idle();
        fragment.onFailure(); // a download that fails after the user has left
    }
}
