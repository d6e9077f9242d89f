/*
 * Checks the sliding menu and Back navigation of MainActivity. SCREENS gives the fragment class
 * for each menu position in order, and each position is matched against the string array of
 * titles. The static helpers front and openMenuItem are reused by the other tests to read the
 * fragment in the main frame and to open a screen by position.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvetra.radioclassique.phone.acivities.MainActivity;
import com.galvetra.radioclassique.phone.fragments.AlarmFragment;
import com.galvetra.radioclassique.phone.fragments.FrequenciesFragment;
import com.galvetra.radioclassique.phone.fragments.HomeFragment;
import com.galvetra.radioclassique.phone.fragments.NotificationsFragment;
import com.galvetra.radioclassique.phone.fragments.PodcastsFragment;
import com.galvetra.radioclassique.phone.fragments.PrivacyPolicyFragment;
import com.galvetra.radioclassique.phone.fragments.ProgramsFragment;
import com.galvetra.radioclassique.phone.fragments.SearchFragment;
import com.galvetra.radioclassique.phone.fragments.ShareFragment;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

/** The sliding menu's items, Back, and the same item twice. */
public class NavigationTest extends AppTest {
    /**
     * Index i is a menu position and must line up with R.array.items; position 0 is home, which
     * launch already shows, so the opening loop starts at 1.
     */
    static final Class<?>[] SCREENS = {HomeFragment.class, ProgramsFragment.class, FrequenciesFragment.class, PodcastsFragment.class,
            SearchFragment.class, AlarmFragment.class, NotificationsFragment.class, PrivacyPolicyFragment.class, ShareFragment.class};

    static Fragment front(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
    }

    /**
     * Opens the menu, then clicks by position with no view and the position as id; idle() lets the
     * resulting fragment transaction commit.
     */
    static void openMenuItem(MainActivity main, int position) {
        main.findViewById(R.id.menu).performClick();
        ListView menu = main.findViewById(R.id.listViewSlidingMenu);
        menu.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void menuItemsOpenTheirScreensWithTheirTitles() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        String[] titles = main.getResources().getStringArray(R.array.items);
        for (int i = 1; i < SCREENS.length; i++) {
            openMenuItem(main, i);
            assertEquals(SCREENS[i], front(main).getClass());
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.title_page)).getText().toString());
        }
        // Each opened screen adds a back-stack entry, so Back walks the titles from SCREENS.length
        // - 2 down to home. For example, with 9 screens it goes from index 7 to 0.
        for (int i = SCREENS.length - 2; i >= 0; i--) {
            main.onBackPressed();
            idle();
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.title_page)).getText().toString());
        }
        // Reads the fragment library's private listener list by reflection and requires it to be
        // empty after all pops; this ties the test to that field's name.
        Field listeners = main.getSupportFragmentManager().getClass().getDeclaredField("mBackStackChangeListeners");
        listeners.setAccessible(true);
        assertEquals(0, ((List<?>) listeners.get(main.getSupportFragmentManager())).size()); // none left over from the pops
    }

    @Test
    public void sameItemTwiceStacksNothingAndBackPopsThenCloses() {
        MainActivity main = launchMain(new Intent()).get();
        openMenuItem(main, 2);
        int depth = main.getSupportFragmentManager().getBackStackEntryCount();
        openMenuItem(main, 2);
        // Opening the item already in front must add no back-stack entry and must close the menu.
        assertEquals(depth, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.findViewById(R.id.listViewSlidingMenu).isShown());
        main.findViewById(R.id.menu).performClick();
        // With the menu open, Back only closes it. The next Back returns to home, and a further
        // Back finishes the activity.
        main.onBackPressed(); // only closes the menu
        idle();
        assertFalse(main.findViewById(R.id.listViewSlidingMenu).isShown());
        assertTrue(front(main) instanceof FrequenciesFragment);
        main.onBackPressed();
        idle();
        assertTrue(front(main) instanceof HomeFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
