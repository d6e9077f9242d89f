/*
 * Hosts six pages in a ViewPager with a scrollable TabLayout: four PodcastShowFragment pages of
 * different Podcasts_type, a ConcertsFragment and a PeriscopeFragment. onCreateView fills a
 * PagerAdapter backed by childFragmentManager and binds it to the pager. It then links tabs and
 * pager both ways, gives every tab a custom view through setTab and opens on index 1. Each tab
 * selection moves the pager and stores the index in the companion's viewPagerPos. onResume casts
 * the context to MainActivity, so the host must be a MainActivity as well as an
 * OnFragmentInteractionListener.
 */
package com.galvetra.radioclassique.phone.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.adapters.PagerAdapter
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.galvetra.radioclassique.phone.utils.Const
import com.google.android.material.tabs.TabLayout

/**
 * A [Fragment] subclass.
 * Use the [PodcastsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PodcastsFragment : Fragment() {



    private var listener: OnFragmentInteractionListener? = null
    /**
     * Public and null until onCreateView. It is replaced with a new adapter each time the view is
     * built.
     */
    var adapter: PagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_podcasts, container, false)
        AnalyticsApplication.logPageViews()
        // The pages belong to this screen, so a new opening gets its own pages.
        adapter = PagerAdapter(childFragmentManager)

        // The order of the addFragment calls fixes the page indexes 0–5 that setTab and
        // setCurrentItem depend on. For example, PeriscopeFragment is added fifth, so it is index
        // 4, which matches setTab(getString(R.string.video), …, 4).
        adapter?.addFragment(PodcastShowFragment.newInstance(Const.Companion.Podcasts_type.NEW_PODCASTS), getString(R.string.podcast_tab_title_1))
        adapter?.addFragment(PodcastShowFragment.newInstance(Const.Companion.Podcasts_type.PODCASTS), getString(R.string.podcast_tab_title_2))

        adapter?.addFragment(ConcertsFragment.newInstance(), getString(R.string.podcast_tab_title_3))

        adapter?.addFragment(PodcastShowFragment.newInstance(Const.Companion.Podcasts_type.PRESENTERS), getString(R.string.podcast_tab_title_4))
        adapter?.addFragment(PeriscopeFragment.newInstance(), getString(R.string.video))
        adapter?.addFragment(PodcastShowFragment.newInstance(Const.Companion.Podcasts_type.FAVORITE), getString(R.string.podcast_tab_title_5))




        view.findViewById<ViewPager>(R.id.pager).adapter = adapter
        view.findViewById<ViewPager>(R.id.pager)?.let {
            // setupWithViewPager creates one tab per adapter page. The setTab calls below need
            // those tabs to exist, so they must come after this line.
            view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(it) }



        // Scrolling the pager updates the tab indicator and selection.
        view.findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(view.findViewById(R.id.tabLayout)))


        // Each index must match the addFragment order above. If an index has no tab, getTabAt
        // returns null and setTab leaves that tab unchanged.
        setTab(getString(R.string.podcast_tab_title_1), view.findViewById(R.id.tabLayout), 0)
        setTab(getString(R.string.podcast_tab_title_2), view.findViewById(R.id.tabLayout), 1)
        setTab(getString(R.string.podcast_tab_title_3), view.findViewById(R.id.tabLayout), 2)
        setTab(getString(R.string.podcast_tab_title_4), view.findViewById(R.id.tabLayout), 3)
        setTab(getString(R.string.video), view.findViewById(R.id.tabLayout), 4)
        setTab(getString(R.string.podcast_tab_title_5), view.findViewById(R.id.tabLayout), 5)
        // Opens on index 1, the second page, whatever viewPagerPos holds. The tab listener is
        // added only below, so this jump does not update viewPagerPos.
        view?.findViewById<ViewPager>(R.id.pager)?.setCurrentItem(1)
        view.findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE

        view.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Moving the pager here also fires the page-change listener above, which keeps the
                // tab selection in step.
                view.findViewById<ViewPager>(R.id.pager).setCurrentItem(tab.position )
                // viewPagerPos lives in the companion object, so it is shared by every instance and
                // keeps the last selected tab.
                viewPagerPos = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

        })
        // Consumes taps so they do not reach views behind this fragment.
        view.isClickable = true

        return view
    }


    companion object {
        /**
         * One value for every PodcastsFragment. It starts at 0 and changes only when a tab is
         * selected.
         */
        var viewPagerPos = 0
        @JvmStatic
        fun newInstance() : PodcastsFragment = PodcastsFragment()

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        (context as MainActivity).changeActivityTitleAndButtons(context?.getString(R.string.item_menu_4), R.drawable.direct_btn)
    }

    /**
     * Inflates tab_layout without a parent, writes the title in all caps with a typeface loaded
     * from assets, and attaches the result as the custom view of tab index. A new Typeface is
     * created on every call.
     */
    fun setTab(name: String, tabLayout: TabLayout, index: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null) as ConstraintLayout

        val title = view.findViewById<TextView>(R.id.title)

        title.text = name
        title.isAllCaps = true
        title?.typeface = Typeface.createFromAsset(context?.assets, "fonts/GothamHTFBookCondensed.otf")

        // Set again on each call; repeating it gives the same result.
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.getTabAt(index)?.customView = view
    }


}
