/*
 * Shows the navigation menu as a ListView backed by a SlidingMenuAdapter. On a tap it swaps the
 * main content through MainActivity.goToFragment and updates the activity title and header icon.
 * onAttach must run before onCreateView, because it sets the lateinit context and adapter that the
 * view setup and click handler read. Rows 0 to 8 map to fixed fragments, and any other position
 * does nothing. Home is special: it also stops the shared audio player and restarts home playback.
 */
package com.galvetra.radioclassique.phone.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.adapters.SlidingMenuAdapter

import androidx.fragment.app.Fragment

/**
 * This fragment allows to display the navigation menu with all items
 */

class SlidingMenuFragment : Fragment() {
    /**
     * Created in onAttach from the host context and set on the list in onCreateView.
     */
    private lateinit var mAdapter: SlidingMenuAdapter
    /**
     * Host context, cast to MainActivity for every navigation and title call.
     */
    private lateinit var mainContext: Context
    /**
     * Loaded in onCreateView, and the click handler indexes it by row position up to 8, so the
     * array needs at least nine entries. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var titles: Array<String>

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                     savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.slidingmenu_fragment, container, false)

        // mainContext is a non-null lateinit, so this block always runs once the fragment is
        // attached.
        mainContext?.let {
            titles = resources.getStringArray(R.array.items)
            val list: ListView = view.findViewById(R.id.listViewSlidingMenu)
            list.adapter = mAdapter
        }

        // The position is the tapped row index, and its title comes from the same index in titles.
        // For example, tapping row 3 opens PodcastsFragment with the title titles[3].
        view.findViewById<ListView>(R.id.listViewSlidingMenu).setOnItemClickListener { _, _, position, _ ->
            var icon: Int? = R.drawable.direct_btn

            when (position) {
                0 -> {
                    (mainContext as MainActivity).goToFragment(HomeFragment.newInstance())

                    // Both calls are skipped when no service or player exists. Playback stops
                    // first so that playHome starts fresh.
                    MainActivity.simpleAudioService?.player?.stop()
                    MainActivity.simpleAudioService?.playHome()

                    (this.mainContext as MainActivity).changeActivityTitleAndButtons(
                        mainContext.getString(R.string.title_home), R.drawable.top_logo)
                }

                1 -> {
                    (mainContext as MainActivity).goToFragment(ProgramsFragment.newInstance())

                    (this.mainContext as MainActivity).changeActivityTitleAndButtons(
                        titles[1], icon)
                }

                2 -> {
                    (mainContext as MainActivity).goToFragment(FrequenciesFragment.newInstance())

                    (this.mainContext as MainActivity).changeActivityTitleAndButtons(
                        titles[2], icon)
                }

                3 -> {
                    (mainContext as MainActivity).goToFragment(PodcastsFragment.newInstance())

                    (this.mainContext as MainActivity).changeActivityTitleAndButtons(
                        titles[3], icon)
                }

                4 -> {
                    (mainContext as MainActivity).goToFragment(SearchFragment.newInstance())

                    (this.mainContext as MainActivity).changeActivityTitleAndButtons(
                        titles[4], icon)
                }

                5 -> {
                    (mainContext as MainActivity).goToFragment(AlarmFragment.newInstance())

                    (this.mainContext as MainActivity).changeActivityTitleAndButtons(
                        titles[5], icon)
                }

                6 -> {
                    (mainContext as MainActivity).goToFragment(NotificationsFragment.newInstance())

                    (this.mainContext as MainActivity).changeActivityTitleAndButtons(
                        titles[6], icon)
                }

                // Constructed directly, since this fragment has no newInstance here.
                7 -> {
                    (mainContext as MainActivity).goToFragment(PrivacyPolicyFragment())

                    (this.mainContext as MainActivity).changeActivityTitleAndButtons(
                        titles[7], icon)
                }

                8 -> {
                    (mainContext as MainActivity).goToFragment(ShareFragment.newInstance())

                    (this.mainContext as MainActivity).changeActivityTitleAndButtons(
                        titles[8], icon)
                }
            }
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Assigned before onCreateView so that the lateinit reads there succeed.
        mainContext = context
        // The context parameter is non-null, so let always runs and the !! never throws.
        mAdapter = context?.let { SlidingMenuAdapter(it) }!!
    }

    override
    fun onDetach() {
        super.onDetach()
    }
}
