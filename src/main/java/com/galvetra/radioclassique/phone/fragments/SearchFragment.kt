/*
 * Lets the user pick a day and a time, downloads that day's search results over HTTP and lists
 * them in a RecyclerView, scrolled to the entry nearest the chosen time. The Calendar mcurrentDate
 * is shared state: the date picker sets its day, the time picker sets its hour and minute,
 * getSongs reads only its day to build the request URL, and onDownloadedOk reads its hour and
 * minute to choose the scroll position. Both calendars are created in onCreate, which must run
 * before onCreateView dereferences them. Results come back through the OnSearchResultDownloaded
 * callbacks.
 */
package com.galvetra.radioclassique.phone.fragments

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvetra.radioclassique.common.backend.OnSearchResultDownloaded
import com.galvetra.radioclassique.common.backend.SearchAsyncTaskHTTP
import com.galvetra.radioclassique.common.model.SearchResult
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.adapters.SearchAdapter
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.galvetra.radioclassique.phone.utils.Const
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SearchFragment : Fragment(), OnSearchResultDownloaded{


    private var listener: OnFragmentInteractionListener? = null

    var mcurrentDate: java.util.Calendar? = null
    /**
     * Holds the time the fragment was created; it seeds the hour and minute labels and both
     * pickers, and no picker callback changes it.
     */
    var myCalendar: Calendar? = null

    /**
     * Eight digits, year then month then day, used only in the request file name.
     */
    val dateFormatws = SimpleDateFormat("yyyyMMdd", Locale.FRANCE)
    val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE)
    val dateFormatSt = SimpleDateFormat("dd MMM yyyy", Locale.FRANCE)

    var datePickerlistener: DatePickerDialog.OnDateSetListener = object : DatePickerDialog.OnDateSetListener {
        // monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored unchanged; only
        // the label changes here, and no new download starts until the check button is pressed.
        override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                               dayOfMonth: Int) {
            // set day of month, month and year, then show the selected date
            mcurrentDate?.set(Calendar.YEAR, year)
            mcurrentDate?.set(Calendar.MONTH, monthOfYear)
            mcurrentDate?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            this@SearchFragment.view!!.findViewById<TextView>(R.id.date_text)?.let {
                it.text = dateFormat.format(mcurrentDate?.time).toUpperCase()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = SearchFragment()
    }

    override fun onDownloadedOk(results: ArrayList<SearchResult>?) {
        // The download finishes asynchronously, so the fragment may already be detached; without
        // this guard the view and context lookups below could fail.
        if (!isAdded) {
            return
        }

        view?.findViewById<ProgressBar>(R.id.progressBar)?.let{
            it.visibility = View.GONE
        }

        // On a null result list only the progress bar is hidden and the previous list stays on
        // screen.
        if (results != null && context != null) {

            // Creates an adapter for the results list

            // Creates the layout manager
            val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            // Gets the MainActivity context
            val mainActivityContext = context

            // Creates the adapter
            val resultsAdapter = SearchAdapter(results, mainActivityContext!!)

            // Sets the adapter of the RecyclerView
            view!!.findViewById<RecyclerView>(R.id.resultsView)?.let{
                it.layoutManager = linearLayoutManager
            }
            view!!.findViewById<RecyclerView>(R.id.resultsView)?.let{
                it.adapter = resultsAdapter
            }

            //date
            view!!.findViewById<TextView>(R.id.date)?.let{
                // Shows the French weekday name followed by the date in the presenter format.
                it.text = "${mcurrentDate?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE)} ${Const.dateFormatPresenter.format(mcurrentDate?.time)}"
            }

            //scroll
            for (i in results.indices) {
                // begin_ts is read as "HH:MM..."; the first result in the same hour as the chosen
                // time with a minute at or after the chosen minute is chosen. For a chosen 14:30
                // with starts 14:10, 14:25 and 14:40, index 2 is chosen.
                if (java.lang.Integer.parseInt(results[i].begin_ts.split(":")[0]) == mcurrentDate!!.get(Calendar.HOUR_OF_DAY) &&
                        java.lang.Integer.parseInt(results[i].begin_ts.split(":")[1]) >= mcurrentDate!!.get(Calendar.MINUTE)) {
                    view!!.findViewById<RecyclerView>(R.id.resultsView)?.let {
                        it.smoothScrollToPosition(i)
                    }
                    break
                } else if (i == results.indices.count() - 1) {
                    // No result matched, so the list scrolls to its last entry; an empty list runs
                    // no iteration and does not scroll.
                    view!!.findViewById<RecyclerView>(R.id.resultsView)?.let {
                        it.smoothScrollToPosition(i)
                    }
                }
            }

        }
    }

    /**
     * On failure only the spinner is hidden; the list keeps whatever it showed before.
     */
    override fun onError() {
        if (!isAdded) {
            return
        }
        view?.findViewById<ProgressBar>(R.id.progressBar)?.let{
            it.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both calendars start at the current moment, so the first download is for today.
        mcurrentDate = Calendar.getInstance()
        myCalendar = Calendar.getInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        AnalyticsApplication.logPageViews()

        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_search, container, false)

        // A clickable root consumes touches, so they do not reach views lying underneath this
        // fragment.
        rootView.isClickable = true

        //Date
        rootView.findViewById<TextView>(R.id.date_text)?.let {
            it.text = dateFormat.format(mcurrentDate?.time).toUpperCase()
        }

        rootView.findViewById<TextView>(R.id.date)?.let {
            it.text = "${mcurrentDate?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE)} ${Const.dateFormatPresenter.format(mcurrentDate?.time)}"
        }

        //Hours
        rootView.findViewById<TextView>(R.id.hour)?.let {
            // Zero-padded to two digits, so 9 shows as "09".
            it.text = String.format("%02d", myCalendar!!.get(Calendar.HOUR_OF_DAY))
        }

        rootView.findViewById<TextView>(R.id.minute)?.let {
            it.text = String.format("%02d", myCalendar!!.get(Calendar.MINUTE))
        }

        // Starts the first download as soon as the labels are filled; the progress bar calls in
        // getSongs use safe access and do nothing when the fragment has no view yet.
        getSongs()

        rootView.findViewById<LinearLayout>(R.id.layoutDate)?.let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    val datePickerDialog = DatePickerDialog(context!!, R.style.DialogTheme,
                        datePickerlistener, myCalendar!!
                            .get(Calendar.YEAR), myCalendar!!.get(Calendar.MONTH),
                        myCalendar!!.get(Calendar.DAY_OF_MONTH)
                    )
                    // The upper limit is the current moment, so future days cannot be chosen.
                    datePickerDialog.datePicker.maxDate = Date().time
                    datePickerDialog.show()
                }
            })
        }

        rootView.findViewById<LinearLayout>(R.id.layoutHour)?.let {
            it.setOnClickListener(object: View.OnClickListener {

                override fun onClick(v: View?) {
                    // Created on each click; it updates both labels and mcurrentDate's hour and
                    // minute, which only affect scrolling after the next download.
                    val mTimeSetListener = object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                            rootView.findViewById<TextView>(R.id.hour)?.let {
                                it.text = String.format("%02d", hourOfDay)
                            }
                            rootView.findViewById<TextView>(R.id.minute)?.let {
                                it.text = String.format("%02d", minute)
                            }
                            mcurrentDate?.set(Calendar.HOUR_OF_DAY, hourOfDay)
                            mcurrentDate?.set(Calendar.MINUTE, minute)

                        }
                    }

                    // The final true selects 24-hour mode, and the initial values come from
                    // myCalendar rather than the last time chosen.
                    val timePickerDialog = TimePickerDialog(
                        context, R.style.DialogTheme, mTimeSetListener, myCalendar!!.get(
                            Calendar.HOUR_OF_DAY
                        ), myCalendar!!.get(Calendar.MINUTE),
                        true
                    )
                    timePickerDialog.show()
                }
            })
        }

        rootView.findViewById<Button>(R.id.check)?.let {
            it.setOnClickListener(object: View.OnClickListener {
                // Downloads again for the day now held in mcurrentDate.
                override fun onClick(v: View?) {
                    getSongs()
                }
            })
        }

        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface stops with an exception at attach time.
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

    private fun getSongs() {
        // Tints the indeterminate spinner gray before showing it.
        view?.findViewById<ProgressBar>(R.id.progressBar)?.let {
            it.indeterminateDrawable?.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
        }

        view?.findViewById<ProgressBar>(R.id.progressBar)?.let{
            it.visibility = View.VISIBLE
        }

        // The URL is the url_search resource followed by the day and ".xml"; the returned task is
        // the executed one, and this fragment is registered on it as the listener for
        // onDownloadedOk or onError.
        val task = SearchAsyncTaskHTTP().execute(getString(R.string.url_search) + dateFormatws.format(mcurrentDate?.time) + ".xml") as SearchAsyncTaskHTTP
        task.setAsyncTaskListener(this)
    }

    /**
     * Each time the fragment resumes, the host is cast to MainActivity and given this screen's
     * title and the direct_btn drawable.
     */
    override fun onResume() {
        super.onResume()
        (context as MainActivity).changeActivityTitleAndButtons(context?.getString(R.string.item_menu_5), R.drawable.direct_btn)
    }
}
