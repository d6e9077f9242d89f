/*
 * Shows a downloaded playlist's programmes one day at a time in a list, with next and prev buttons
 * moving between three day pages. Once the view exists, updateProgram starts a download. Its
 * callbacks, onDownload or onFailure, hide the progress bar. onDownload splits the playlist by day
 * and binds an adapter over the transmissions list. next and prev then refill that same list in
 * place and notify the adapter, so the list must not be reassigned after binding. Page 2 is the
 * main page: it is shown first, dims next and scrolls to the upcoming show.
 */
package com.galvetra.radioclassique.phone.fragments

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.galvetra.radioclassique.common.backend.AsyncTaskHTTP
import com.galvetra.radioclassique.common.backend.OnDownloadCallback
import com.zalvetia.android.http.utils.NetworkUtils
import com.galvetra.radioclassique.common.helpers.ProgramHelper
import com.galvetra.radioclassique.common.model.PlayList
import com.galvetra.radioclassique.common.model.Program
import com.galvetra.radioclassique.common.model.Transmission
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.adapters.ShowsAdapter

import java.util.Calendar
import java.util.TimeZone

class ProgramsFragment : Fragment(), OnDownloadCallback {

    /**
     * Per-day programmes from the last download; next and prev check isInitialized, so they do
     * nothing before onDownload has run.
     */
    private lateinit var programs: ArrayList<Program>
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled on each page
     * change rather than reassigned.
     */
    private lateinit var transmissions: ArrayList<Transmission>
    var showsAdapter: ShowsAdapter? = null
    /**
     * Current page into programs, kept within 0..2 by next and prev; it starts at 2, the main
     * page.
     */
    private var index: Int = 2
    /**
     * Alpha for a button that cannot move further, as next on page 2 and prev on page 0.
     */
    val ALPHA: Float = 0.7f

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_programs, container, false)
        AnalyticsApplication.logPageViews()
        view.findViewById<Button>(R.id.next)?.setOnClickListener { next() }
        // Dimmed at start because index begins at 2, the last page next can reach.
        view.findViewById<Button>(R.id.next)?.alpha = ALPHA
        view.findViewById<Button>(R.id.prev)?.setOnClickListener { prev() }
        view?.isClickable = true
        view.findViewById<ListView>(R.id.list)
                ?.setOnItemClickListener { parent, view, position, id ->
                    val transmission: Transmission? = transmissions[position]
                    var horaire: String
                    // The time range runs from this show's start to the next show's start, so
                    // 10:00 followed by 11:00 gives "10:00  11:00". The last show has no
                    // successor, so only its own start is shown.
                    if (position < transmissions.size - 1) {
                        val heureDebut: String = transmissions[position].getTime()
                        val heureFin: String = transmissions[position + 1].getTime()
                        horaire = "$heureDebut  $heureFin"
                    } else {
                        horaire = "${transmissions[position] .getTime()}"
                    }
                    if (transmission != null)
                        (activity as MainActivity).goToFragment(ProgramDetailsFragment.newInstance(transmission, horaire)as Fragment)
                }
        view?.findViewById<ProgressBar>(R.id.progressBar)
                ?.indeterminateDrawable?.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The download starts only here, after the view exists, because both callbacks look up
        // views on it.
        updateProgram()
    }

    override fun onDownload(playList: PlayList) {
        // The download may finish after the fragment is detached; isAdded skips touching views and
        // the activity in that case.
        if (isAdded) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            activity?.let {
                programs = ProgramHelper.splitPlayListByDay(playList, activity)
                transmissions = ArrayList()
                transmissions.addAll(programs[index].getTransmissions())
                // The adapter keeps this list, which is why next and prev can refill it and call
                // notifyDataSetChanged without building a new adapter.
                showsAdapter = ShowsAdapter(it.applicationContext, transmissions as ArrayList<Transmission?>, true)
                view!!.findViewById<ListView>(R.id.list).setAdapter(showsAdapter)
                view!!.findViewById<TextView>(R.id.date).text = programs[index].nameOfDay
                scrollToCurrentShow()
            }
        }
    }

    // On today's page, scrolls to the first show starting after the current hour
    private fun scrollToCurrentShow() {
        val c = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"))
        if (index == 2) {
            for (i in 0 until transmissions.size) {
                // Takes the hour before the colon, so "14:30" gives 14. With the Paris clock at
                // 13, this is the first show with 14 > 13 and it is scrolled to. At 14 it is
                // skipped because the test is strictly greater. If no show starts in a later hour,
                // no scroll happens.
                val hour = transmissions[i].getTime().toString().split(":")[0].toInt()
                if (hour > c.get(Calendar.HOUR_OF_DAY)) {
                    val pos = i
                    // Posted so the scroll runs on a later pass of the UI thread rather than
                    // during this call.
                    view!!.findViewById<ListView>(R.id.list).post { view!!
                            .findViewById<ListView>(R.id.list).smoothScrollToPosition(pos)
                    }
                    break
                }
            }
        }
    }
    override fun onFailure() {
        if (isAdded) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            Toast.makeText(context, getString(R.string.error_programs), Toast.LENGTH_LONG).show()
        }
    }

    fun updateProgram() {
        // Without a network nothing is requested and the progress bar is left as it is, so neither
        // callback fires.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            (AsyncTaskHTTP(1).execute(getString(R.string.url_for_playlist)) as AsyncTaskHTTP).setAsyncTaskListener(this)
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        }
    }

    fun next() {
        // Nothing moves before the programmes have arrived.
        if (index < 2 && ::programs.isInitialized) {
            index += 1
            transmissions.clear()
            transmissions.addAll(programs[index].getTransmissions())
            // Main-page mode is switched off first and turned back on only when the new page is 2.
            showsAdapter?.setMainPage(false)
            view!!.findViewById<TextView>(R.id.date).text = programs[index].nameOfDay
            if (index == 2) {
                showsAdapter?.setMainPage(true)
                view?.findViewById<Button>(R.id.next)?.alpha = ALPHA
                scrollToCurrentShow()
            }

            view?.findViewById<Button>(R.id.prev)?.alpha = 1.0f
            showsAdapter?.notifyDataSetChanged()
        }
    }

    fun prev() {
        // Moving back is allowed only down to page 0, once the programmes have arrived; page 0
        // dims the prev button.
        if (index in 1..2 && ::programs.isInitialized) {
            // Any move down leaves page 2, so main-page mode is cleared before the list is
            // refilled and redrawn.
            showsAdapter?.setMainPage(false)
            index -= 1
            transmissions.clear()
            transmissions.addAll(programs[index].getTransmissions())
            showsAdapter?.notifyDataSetChanged()
            view!!.findViewById<TextView>(R.id.date).text = programs[index].nameOfDay
            view?.findViewById<Button>(R.id.next)?.alpha = 1.0f
            if (index == 0) {
                view?.findViewById<Button>(R.id.prev)?.alpha = ALPHA
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (context as MainActivity).changeActivityTitleAndButtons(context?.getString(R.string.item_menu_2), R.drawable.direct_btn)
    }

    companion object {
        /**
         * No arguments are passed; all state comes from the download.
         */
        fun newInstance(): ProgramsFragment {
            return ProgramsFragment()
        }
    }
}
