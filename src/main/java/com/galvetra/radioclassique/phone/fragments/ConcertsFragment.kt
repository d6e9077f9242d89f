/*
 * Fetches the list of concerts once, shows them as a horizontal list of cards, and plays the
 * selected one through a shared player whose controls step through the list. The list and the
 * matching stream addresses live in the companion object, so any later instance reuses them
 * instead of downloading again. A download result reaches onDownloadedOk, which builds the adapter
 * and the address list in setShowsView. A tap, or the previous and next buttons, goes through
 * onItemClick, which hands the whole address list to the player on the first selection only and
 * then seeks to the chosen index.
 */
package com.galvetra.radioclassique.phone.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvetra.radioclassique.common.backend.ConcertsAsyncTaskHTTP
import com.galvetra.radioclassique.common.backend.OnConcertsDownloaded
import com.galvetra.radioclassique.common.model.Concert
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.adapters.ConcertAdapter
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.galvetra.radioclassique.phone.utils.Const
import com.galvetra.radioclassique.phone.utils.StreamService
import com.galvetra.radioclassique.phone.utils.Utils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.PlayerControlView
import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList

/**
 * A simple [Fragment] subclass.
 * Use the [ConcertsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ConcertsFragment : Fragment(), OnConcertsDownloaded, ConcertAdapter.OnItemClickListener {
    /**
     * Rebuilt on every setShowsView call; onItemClick uses it to move the highlighted row.
     */
    var adapter: ConcertAdapter? =null
    private var listener: OnFragmentInteractionListener? = null
    var picasso: Picasso? = null
    /**
     * Index of the selected concert, used alike in concerts, urls and the player's playlist.
     */
    private var pos:Int = 0
    /**
     * Set after the first selection so the playlist is handed to the player once per fragment
     * instance; later selections only seek.
     */
    private var loaded = false
    private lateinit var v:View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is not inflated yet, so only the image loader is prepared here.
        picasso = Picasso.Builder(context).downloader(OkHttp3Downloader(Utils.getOkClient(context!!))).build()
    }

    companion object {
        /**
         * Shared by every instance and kept while the process lives, which is why onCreateView
         * downloads only while this list is empty.
         */
        private var concerts = ArrayList<Concert>()
        private var urls = ArrayList<String>()

        @JvmStatic
        fun newInstance(): ConcertsFragment {
            return ConcertsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_concerts, container, false)
        AnalyticsApplication.logPageViews()
        v.isClickable = true
        // For example, the first instance finds an empty list and starts a download, while a later
        // instance finds the filled list and builds the cards at once.
        if (concerts == null || concerts?.size == 0) {
            // The task reports back through onDownloadedOk or onError.
            val ex: ConcertsAsyncTaskHTTP = ConcertsAsyncTaskHTTP(getString(R.string.username), getString(R.string.password), getString(R.string.concerts_ws)).execute() as ConcertsAsyncTaskHTTP
            ex.setAsyncTaskListener(this)
        }
        else setShowsView()

        v.findViewById<RecyclerView>(R.id.cardView_shows)?.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, m: MotionEvent): Boolean {
                when (m.action){
                    // While a finger is down, the parent may not take the gesture, so a horizontal
                    // swipe scrolls the cards instead of being claimed by an enclosing view.
                    MotionEvent.ACTION_DOWN -> v.parent.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                }
                v.onTouchEvent(m)
                // Returning true consumes the event after the list has handled it itself.
                return true
            }
        })

        v.findViewById<PlayerControlView>(R.id.concerts_player).setShowTimeoutMs(0)  // Always show controller
        v.findViewById<PlayerControlView>(R.id.concerts_player)?.findViewById<ImageView>(R.id.exo_next)?.setOnClickListener{
            // Example: with 3 addresses and pos at 2, the last index, the button does nothing;
            // with pos at 1 it moves to 2, plays it and scrolls the cards there.
            if (urls != null && pos < ((urls?.size ?: 0) -1)){
                pos += 1
                onItemClick(pos)
                v.findViewById<RecyclerView>(R.id.cardView_shows)?.smoothScrollToPosition(pos)
            }
        }
        v.findViewById<PlayerControlView>(R.id.concerts_player)?.findViewById<ImageView>(R.id.exo_prev)?.setOnClickListener{
            // Stops at the first concert; from pos 0 nothing happens.
            if (urls != null && pos > 0){
                pos -= 1
                onItemClick(pos)
                v.findViewById<RecyclerView>(R.id.cardView_shows)?.smoothScrollToPosition(pos)
            }
        }
        return v
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onItemClick(item: Int) {
        // The full address list is passed so that each player window index equals the concert
        // index used below.
        if (!loaded && requireView().findViewById<PlayerControlView>(R.id.concerts_player) != null && urls != null) {
            MainActivity.loadUrls(
                urls!!,
                requireView().findViewById<PlayerControlView>(R.id.concerts_player),
                context!!
            )
            loaded = true
        }
        pos = item

        concerts?.let {
            setConcert(it[item])
            StreamService.title = it[pos].title
            StreamService.subtitle = ""
        }
        // In ExoPlayer, C.TIME_UNSET seeks to window number item at its default start position, so
        // the order of urls must match concerts.
        MainActivity.simpleAudioService?.player?.seekTo(item, C.TIME_UNSET)
        MainActivity.simpleAudioService?.player?.playWhenReady = true
        adapter?.setRowIndex(pos)
        adapter?.notifyDataSetChanged()
    }

    /**
     * A result that arrives after the fragment has left its activity is dropped, because the views
     * and resources are no longer usable.
     */
    override fun onDownloadedOk(list: ArrayList<Concert>?) {
        if (isAdded) {
            if (list != null) {
                // Appends to the shared list, which was empty when the download started.
                concerts!!.addAll(list)
                setShowsView()
                // Makes the card list visible once there is data to show.
                v.findViewById<RecyclerView>(R.id.cardView_shows)?.visibility = View.VISIBLE
            }
        }
    }

    private fun setShowsView(){
        val lstManager: RecyclerView.LayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        if (concerts != null){
            context?.let {
                adapter = ConcertAdapter(concerts!!, it, this as ConcertAdapter.OnItemClickListener)
                v.findViewById<RecyclerView>(R.id.cardView_shows)?.layoutManager = lstManager
                v.findViewById<RecyclerView>(R.id.cardView_shows)?.adapter = adapter

                // urls mirrors concerts by index, so rebuild it rather than append duplicates; a
                // concert without a recording keeps its place with an empty address
                urls?.clear()
                for (concert in concerts!!) {
                    // Spaces are escaped so the address can be used as a URL.
                    urls!!.add(concert.mp3?.replace(" ", "%20") ?: "")
                }

                // Shows the concert at pos, which is the first one on a new instance; an empty
                // list shows none.
                setConcert(concerts!!.getOrNull(pos))
            }
        }
    }

    private fun setConcert(item: Concert?){
        if (item != null) {
            // The image is scaled to fill the round view and cropped at its centre.
            picasso?.load(item.image)?.fit()?.centerCrop()
                ?.into(v.findViewById(R.id.profile_image) as CircleImageView?)
            v.findViewById<TextView>(R.id.show_name)?.text = item.title
            // The end date arrives in one format and is shown in another, after the text for the
            // string resource until.
            v.findViewById<TextView>(R.id.show_presenter)?.text = getString(R.string.until) + " " + Const.dateFormater.format(Const.dateFormatReceived.parse(item.end_date))
        }
    }

    override fun onError() {
        // The failure can arrive after the user has left the screen.
        if (isAdded) {
            Toast.makeText(getContext(), getString(R.string.error_programs), Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        // Each fragment builds its own Picasso, so its threads end with it.
        picasso?.shutdown()
        super.onDestroy()
    }

    fun onButtonPressed() {

    }
}
