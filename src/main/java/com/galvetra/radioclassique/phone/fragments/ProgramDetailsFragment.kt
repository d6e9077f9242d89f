/*
 * Shows one Transmission's title, duration, presenter and description, plus a horizontal list of
 * its previous shows played through a PlayerControlView tied to MainActivity's shared audio
 * service. onCreate reads the Transmission and a time string from the arguments. onCreateView
 * fills the views and starts an AsyncTaskHttpPodcast; its callback, onDownload or onFailure, hides
 * the progress bar. When podcasts arrive, onDownload builds the list adapter and a parallel list
 * of stream URLs and shows the player. The playlist reaches the player lazily: checkLoaded hands
 * urls over on the first item click or next/previous press, and each move after that only seeks
 * the player to index pos. Most state lives in top-level variables, so it is shared by every
 * instance and outlives any one view.
 */
package com.galvetra.radioclassique.phone.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvetra.radioclassique.common.backend.AsyncTaskHttpPodcast
import com.galvetra.radioclassique.common.backend.OnPodcastsDownloadCallback
import com.galvetra.radioclassique.common.model.Podcast
import com.galvetra.radioclassique.common.model.Transmission
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.adapters.PreviousShowsAdapter
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.galvetra.radioclassique.phone.utils.Const
import com.galvetra.radioclassique.phone.utils.StreamService
import com.galvetra.radioclassique.phone.utils.Utils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.PlayerControlView
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone


/**
 * These keys equal the literal strings used in newInstance and onCreate.
 */
private const val ARG_PARAM1 = "program"
private const val ARG_PARAM2 = "time"
/**
 * Top-level variables like this one exist once for the whole process and are not reset when a new
 * fragment is created.
 */
private var time: String? = null
/**
 * Stays false until checkLoaded gives urls to the player, and each onDownload sets it back to
 * false.
 */
private var loaded = false
/**
 * A single index into podcastList, urls and the player's playlist. playerNext and playerPrev wrap
 * it around the ends of the list.
 */
private var pos: Int = 0
private var adapter : PreviousShowsAdapter? = null
/**
 * Null until the first onDownload. While it is null, checkLoaded does nothing.
 */
private var urls: ArrayList<String>? = null
private var podcastList: ArrayList<Podcast>? = null
private var dateView : TextView? = null
/**
 * Assigned in onCreate and reused to turn dates into the weekday name shown in dateView.
 */
var cal: Calendar? = null
private var mListener: OnFragmentInteractionListener? = null


/**
 * A simple [Fragment] subclass.
 * Use the [ProgramDetailsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ProgramDetailsFragment : Fragment(), OnPodcastsDownloadCallback, PreviousShowsAdapter.OnItemClickListener {

    private var transmission: Transmission? = null

    /**
     * Loads the playlist if needed, seeks to the clicked item, highlights its row and shows its
     * date. Any exception, such as an unparseable date, is swallowed, and the steps that ran
     * before it stay done.
     */
    override fun onItemClick(item: Int) {
        try {
            checkLoaded()
            pos = item
            MainActivity.simpleAudioService?.player?.seekTo(pos, C.TIME_UNSET) //Seek to the clicked item
            adapter?.setRowIndex(pos)
            adapter?.notifyDataSetChanged()
            val date = Const.dateFormatReceived.parse(podcastList!![pos].date) //the date
            cal?.time = date
            // The label is the French weekday name from the calendar, then a space, then the date
            // formatted with dateFormatPresenter.
            dateView?.text = cal?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE) + " " + Const.dateFormatPresenter.format(date)
        } catch (e: Exception) {
            // we ignore the request
        }

    }

    /**
     * Called when the asyncTask downloaded certain files
     * These files will be the current program data
     *
     * @param list the list of Podcasts
     */
    override fun onDownload(list: ArrayList<Podcast>) {
        // The download finishes asynchronously, so a result that arrives after the fragment is
        // removed is dropped here.
        if (isAdded) {
            podcastList = list
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
            if (context != null) {
                // Rebuilt on every download, and handed to the player again on the next play, so
                // that its indexes match the new podcastList.
                urls = ArrayList()
                // Resetting loaded and pos makes the next checkLoaded reload the player with the
                // new list, starting from its first item.
                loaded = false
                pos = 0
                if (podcastList != null) {
                    if (podcastList!!.size > 0) {
                        val date = Const.dateFormatReceived.parse(podcastList!![0].date) //get the date from the Podcast
                        cal?.time = date
                        requireView().findViewById<TextView>(R.id.textcard)?.text = context?.getString(R.string.previous_shows)
                        // The weekday name comes from the first podcast's date, while the date
                        // part is parsed from transmission.dateTime.
                        dateView?.text = cal?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE) + " " + Const.dateFormatPresenter.format(Const.dateFormatReceived.parse(transmission?.dateTime))
                        dateView?.visibility = View.VISIBLE
                        requireView().findViewById<PlayerControlView>(R.id.player_view).visibility = View.VISIBLE
                        val linearLayoutManager = LinearLayoutManager(activity)
                        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        if (podcastList != null) {
                            adapter = PreviousShowsAdapter(podcastList!!, context!!, this@ProgramDetailsFragment)
                            requireView().findViewById<RecyclerView>(R.id.cardView)?.adapter = adapter //add the adapter to the recycler view
                            requireView().findViewById<RecyclerView>(R.id.cardView)?.layoutManager = linearLayoutManager //set the Recycler view layout manager
                            // urls[i] is the stream of podcastList[i], so the same pos points to
                            // the same show in the list, the adapter and the player.
                            for (podcast in podcastList!!) {
                                urls?.add(podcast.stream)
                            }
                        }
                    } else {
                        // With an empty list, the date and the player stay hidden and any previous
                        // adapter is left in place.
                        dateView?.visibility = View.GONE
                        requireView().findViewById<PlayerControlView>(R.id.player_view).visibility = View.GONE //PlayerControlView
                    }
                }
            }
        }
    }

    /**
     * Called on the failure to download the files. This method will stop the progress bar
     */
    override fun onFailure() {
        // Same isAdded guard as onDownload: a late failure is ignored once the fragment is gone.
        if (isAdded)
            view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE //We hide the progress bar View
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            transmission = bundle.getParcelable("program")
            time = bundle.getString("time")
            // time!! throws if the arguments lack "time". A three-part string whose first and last
            // parts are equal is cut to the first part; for example, "9h - 9h" becomes "9h".
            val array = time!!.split(" ")
            if (array.size == 3) {
                if (array[0] == array[2]) {
                    time = array[0]
                }
            }
        }
        // Uses Paris time whatever the device time zone is.
        cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_program_details, container, false)
        AnalyticsApplication.logPageViews()
        view.isClickable = true //Disable clicking behind the view
        view.findViewById<TextView>(R.id.show_duration)?.text = time
        view.findViewById<TextView>(R.id.show_title)?.text = transmission?.title
        dateView = view.findViewById(R.id.date)
        view.findViewById<TextView>(R.id.details)?.text = Html.fromHtml(transmission?.description)
        view.findViewById<TextView>(R.id.details)?.movementMethod = ScrollingMovementMethod()
        view.findViewById<TextView>(R.id.show_presenter)?.text = " " +
                getString(R.string.par) + " " +
                transmission?.animator?.name
        // Kept hidden until onDownload receives podcasts. A showTimeoutMs of 0 stops the controls
        // from hiding on their own.
        view.findViewById<PlayerControlView>(R.id.player_view).visibility = View.GONE// PlayerControlView == UI
        view.findViewById<PlayerControlView>(R.id.player_view).showTimeoutMs = 0
        Picasso.with(activity).load(transmission?.animator?.urlPhoto).fit().centerCrop().into(view.findViewById<CircleImageView>(R.id.profile_image))
        view.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
        view.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE //show the ProgressBar
        (AsyncTaskHttpPodcast().execute(getString(R.string.url_podcasts) + transmission?.uid) as AsyncTaskHttpPodcast).setAsyncTaskListener(this)
        // Next and previous go through playerNext and playerPrev, so every move also updates the
        // highlighted row, the scroll position and the date.
        view.findViewById<PlayerControlView>(R.id.player_view).findViewById<ImageView>(R.id.exo_next)?.setOnClickListener { playerNext() }
        view.findViewById<PlayerControlView>(R.id.player_view).findViewById<ImageView>(R.id.exo_prev)?.setOnClickListener { playerPrev() }
        view.isClickable = true
        view.findViewById<ImageView>(R.id.message)?.setOnClickListener {
            if (transmission != null) {
                //Call the messages fragment
                if (transmission!!.animator != null) { // If the animator is different from null
                    (activity as? MainActivity)?.goToFragment(WriteMessageFragment.newInstance(transmission!!.animator!!)) // Goes to the fragment
                    (activity as? MainActivity)?.changeActivityTitleAndButtons(getString(R.string.messageTitle), R.drawable.direct_btn)
                }
            }
        }
        // activity!! throws if the click arrives after the fragment is detached.
        view.findViewById<ImageView>(R.id.share)?.setOnClickListener { Utils.sharelink(activity!!) }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        (context as MainActivity).changeActivityTitleAndButtons(context?.getString(R.string.item_menu_2), R.drawable.direct_btn)
    }

    /**
     * Wraps forward. With three podcasts, pos 2 becomes 0. The host is sent true through
     * mListener.
     */
    fun playerNext() {
        checkLoaded()
        if (podcastList != null) {
            if (pos < podcastList!!.size - 1) {
                pos += 1
            } else {
                pos = 0
            }
            MainActivity.simpleAudioService?.player?.seekTo(pos, C.TIME_UNSET)
            mListener?.onFragmentInteraction(true)
            adapter?.setRowIndex(pos)
            adapter?.notifyDataSetChanged()

            val date = Const.dateFormatReceived.parse(podcastList!![pos].date) //get the date

            cal?.time = date
            requireView().findViewById<RecyclerView>(R.id.cardView)?.smoothScrollToPosition(pos)
            dateView?.text = cal?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE) + " " + Const.dateFormatPresenter.format(date)
        }
    }

    /**
     * Wraps backward. With three podcasts, pos 0 becomes 2.
     */
    fun playerPrev() {
        checkLoaded()
        if (podcastList != null) {
            if (pos > 0) {
                pos -= 1
            } else {
                pos = podcastList!!.size - 1
            }
            MainActivity.simpleAudioService?.player?.seekTo(pos, C.TIME_UNSET)
            mListener?.onFragmentInteraction(true)
            adapter?.setRowIndex(pos)
            adapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.cardView)?.smoothScrollToPosition(pos)
            val date = Const.dateFormatReceived.parse(podcastList!![pos].date) //get the date

            cal?.time = date
            dateView?.text = cal?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE) + " " + Const.dateFormatPresenter.format(date)
        }
    }

    override fun onDestroyView() {
        // Sends false when the view goes away, the counterpart of the true sent on each playback
        // move.
        mListener?.onFragmentInteraction(false)
        super.onDestroyView()
    }

    /**
     * Hands the playlist to the player once per download. It needs transmission and its animator
     * to be non-null, since the !! operators throw otherwise, and it needs the view to exist.
     */
    fun checkLoaded() {
        if (!loaded && urls != null) {
            StreamService.title = transmission!!.title
            StreamService.subtitle = transmission!!.animator!!.name
            MainActivity.Companion.loadUrls(urls!!, requireView().findViewById(R.id.player_view), context!!)
            loaded = true
        }
    }

    companion object {

        /**
         * @param param1 A show
         * @param param2 the time of the play
         * @return A new instance of fragment ProgramDetailsFragment.
         */
        @JvmStatic
        fun newInstance(param1: Transmission, param2: String): ProgramDetailsFragment {
            // The arguments Bundle is what onCreate reads back, and it survives the fragment being
            // recreated.
            val fragment = ProgramDetailsFragment()
            val args = Bundle()
            args.putParcelable("program", param1)
            args.putString("time", param2)
            fragment.arguments = args
            return fragment
        }
    }
}
