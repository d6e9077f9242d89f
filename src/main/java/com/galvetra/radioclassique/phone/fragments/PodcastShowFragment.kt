/*
 * Shows a horizontal row of radio shows of one category and, for the selected show, a second row
 * of its podcast episodes above a player control. The category comes from the arguments that
 * newInstance sets and onCreate reads. onCreateView either reuses showsList, reads favourites from
 * Preferences, or starts an AsyncTaskHTTPShows download whose result arrives in onDownloadedOk or
 * onError. Selecting a show through setShow starts an AsyncTaskHttpPodcast for it, and onDownload
 * fills podcasts and urls in the same index order. The stream URLs go to MainActivity.loadUrls
 * only on the first playback action after a download or a pause, guarded by loaded, so that player
 * item i is podcasts[i].
 */
package com.galvetra.radioclassique.phone.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvetra.radioclassique.common.backend.AsyncTaskHTTPShows
import com.galvetra.radioclassique.common.backend.AsyncTaskHttpPodcast
import com.galvetra.radioclassique.common.backend.OnPodcastsDownloadCallback
import com.galvetra.radioclassique.common.backend.OnShowsDownloaded
import com.galvetra.radioclassique.common.model.Podcast
import com.galvetra.radioclassique.common.model.Show
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.adapters.PodcastShowAdapter
import com.galvetra.radioclassique.phone.adapters.PreviousShowsAdapter
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.galvetra.radioclassique.phone.utils.Const
import com.galvetra.radioclassique.phone.utils.Preferences
import com.galvetra.radioclassique.phone.utils.StreamService
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.PlayerControlView
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Calendar
import java.util.Collections
import java.util.Locale

/**
 * Serves as listener for both download tasks and both adapters: onShowClick indexes showsList,
 * while onItemClick indexes podcasts and the player's item list.
 */
class PodcastShowFragment : Fragment(), OnShowsDownloaded, PodcastShowAdapter.OnItemClickListener, OnPodcastsDownloadCallback, PreviousShowsAdapter.OnItemClickListener {


    /**
     * Root view from onCreateView; lookups use it rather than view because setShowsView and
     * setShow run inside onCreateView, before view is set.
     */
    private lateinit var v: View
    /**
     * Control view handed to MainActivity.loadUrls; its next and previous buttons are rewired in
     * onCreateView.
     */
    private lateinit var player: PlayerControlView
    /**
     * Set only in onCreate from the arguments, so the fragment must be created through newInstance
     * or any read throws UninitializedPropertyAccessException.
     */
    private lateinit var type: Const.Companion.Podcasts_type

    /**
     * Shows in the top row; pos is the selected index. For FAVORITE the list is replaced by the
     * one read from Preferences.
     */
    private var showsList = arrayListOf<Show>()
    private var listener: OnFragmentInteractionListener? = null
    /**
     * True once urls have been given to the player; cleared by each podcast download and by
     * onPause.
     */
    private var loaded = false
    /**
     * Stream URL per episode, parallel to podcasts by index.
     */
    var urls = arrayListOf<String>()
    var podcasts = arrayListOf<Podcast>()

    /**
     * Reused to turn a podcast date into its weekday name; created in onCreateView.
     */
    var cal: Calendar? = null
    /**
     * Latest podcast download, cancelled before a new one starts.
     */
    private var podcastsTask: AsyncTaskHttpPodcast? = null

    var adapter: PreviousShowsAdapter? = null
    var adapterPodcast: PodcastShowAdapter? = null

    /**
     * Index into showsList; pos_podcasts indexes both podcasts and the player's items.
     */
    private var pos = 0
    var pos_podcasts = 0


    /**
     * Selects the tapped show: setShow updates the header and starts its podcast download, then
     * the row is redrawn to move the highlight.
     */
    override fun onShowClick(item: Int) {
        pos = item
        setShow(showsList[item])
        adapterPodcast?.setRowIndex(pos)
        adapterPodcast?.notifyDataSetChanged()
    }

    /**
     * Podcast download failed; the isAdded check matters because the task can finish after the
     * fragment is detached, when getString would throw.
     */
    override fun onFailure() {
        if (isAdded) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            Toast.makeText(context, getString(R.string.error_programs), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Replaces the episode list with the downloaded one and shows the first episode; loaded is
     * reset so the next playback action reloads the player with the new urls.
     */
    override fun onDownload(downloadedPodcasts: ArrayList<Podcast>?) {
        if (isAdded && downloadedPodcasts != null && activity != null) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

            listener?.onFragmentInteraction(false)
            loaded = false
            urls.clear()
            podcasts.clear()
            pos_podcasts = 0

            podcasts.addAll(downloadedPodcasts)

            // pos_podcasts was just reset, so the header shows the first episode's guest.
            v.findViewById<TextView>(R.id.show_invite)?.text = downloadedPodcasts[pos_podcasts].invite


            v.findViewById<TextView>(R.id.show_date)?.also {
                // The weekday is the podcast's own, as when a podcast is tapped.
                cal?.time = Const.dateFormatReceived.parse(downloadedPodcasts[pos_podcasts].date)
                it.text = "${cal?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE)} ${Const.dateFormatPresenter.format(
                    Const.dateFormatReceived.parse(
                        downloadedPodcasts[pos_podcasts]?.date
                    )
                )}"
            }


            // A fresh adapter and layout manager are attached on every download, so the row always
            // shows the list just received.
            val layoutManager = LinearLayoutManager(activity!!)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            adapter = PreviousShowsAdapter(downloadedPodcasts, context!!, this)

            requireView().findViewById<RecyclerView>(R.id.cardView_podcasts)?.adapter = adapter

            requireView().findViewById<RecyclerView>(R.id.cardView_podcasts)?.layoutManager = layoutManager

            // Same order as podcasts, so seeking the player to item i plays podcasts[i].
            for (podcast in downloadedPodcasts){
                urls.add(podcast.stream)
            }

        }
    }

    /**
     * Plays episode item: checkLoaded ensures the player holds urls, then it seeks to that item at
     * its default position (C.TIME_UNSET) and starts playback. Highlight, StreamService.subtitle
     * and header follow.
     */
    override fun onItemClick(item: Int) {
        checkLoaded()
        try {
            MainActivity.simpleAudioService?.player?.seekTo(item, C.TIME_UNSET)
            MainActivity.simpleAudioService?.player?.playWhenReady = true

            pos_podcasts = item
            adapter?.setRowIndex(pos_podcasts)
            adapter?.notifyDataSetChanged()

            // A null or empty guest clears both the label and StreamService.subtitle, so an
            // earlier episode's guest does not linger.
            if (podcasts[pos_podcasts].invite != null && podcasts[pos_podcasts].invite != ""){
                StreamService.subtitle = podcasts[pos_podcasts].invite
                v.findViewById<TextView>(R.id.show_invite)?.text = podcasts[pos_podcasts].invite
            }else{
                v.findViewById<TextView>(R.id.show_invite)?.text = ""
                StreamService.subtitle = ""
            }

            // The weekday is named in French whatever the device locale; the date after it uses
            // dateFormatPresenter.
            cal?.time = Const.dateFormatReceived.parse(podcasts[pos_podcasts].date)
            requireView().findViewById<TextView>(R.id.show_date)?.also {
                it.text = "${cal?.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE)} ${Const.dateFormatPresenter.format(
                    Const.dateFormatReceived.parse(
                        podcasts[pos_podcasts]?.date
                    )
                )}"
            }
        }catch (e: Exception){

        }

    }

    /**
     * Sets StreamService.title from the selected show, then loads the whole urls list at once;
     * repeated calls do nothing until loaded is cleared.
     */
    private fun checkLoaded(){
        if (!loaded){
            if (player != null && urls != null){
                showsList[pos]?.also {
                    StreamService.title = it.titre
                }
                MainActivity.loadUrls(urls, player, context!!)
                loaded = true
            }
        }
    }

    /**
     * Appends the received shows, flags those whose id matches a stored favourite, sorts by type
     * and builds the row. A null or empty result only hides the spinner.
     */
    override fun onDownloadedOk(showsReceived: ArrayList<Show>?) {
        if (isAdded && context != null){
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            if (showsReceived != null && showsReceived.size > 0){

                val downloadedFavs = Preferences.getFavPodcasts(context!!)

                showsList.addAll(showsReceived)

                // Every show is compared with every favourite: 3 shows and 2 favourites make 6 id
                // checks.
                for (i in 0 .. showsList.size - 1){
                    downloadedFavs?.forEach {
                        if (it.id == showsList[i].id){
                            showsList[i].isFavorite = true
                        }
                    }
                }

                // NEW_PODCASTS uses Show's natural order, and PRESENTERS sorts by animator name.
                // Other types keep server order.
                if (type == Const.Companion.Podcasts_type.NEW_PODCASTS){
                    showsList.sort()
                }else if (type == Const.Companion.Podcasts_type.PRESENTERS){
                    Collections.sort(showsList, Show.getAnimatorNameComparator())
                }

                setShowsView()
            }
        }
    }

    /**
     * The shows download failed; same guard as onFailure.
     */
    override fun onError() {
        if (isAdded) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            Toast.makeText(context, getString(R.string.error_programs), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reads the category written by newInstance under ARG_PARAM1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getSerializable(ARG_PARAM1) as Const.Companion.Podcasts_type
        }
    }

    /**
     * Rebuilds the show row, passing whether presenters are listed, then selects showsList[pos],
     * which starts its podcast download. Callers first check that showsList is non-empty, since
     * the index would fail otherwise.
     */
    fun setShowsView(){
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapterPodcast = PodcastShowAdapter(
            showsList,
            context!!,
            this, type == Const.Companion.Podcasts_type.PRESENTERS
        )
        if (v != null){
           v.findViewById<RecyclerView>(R.id.cardView_shows)?.layoutManager = mLayoutManager
        }

        if (v != null){
            v.findViewById<RecyclerView>(R.id.cardView_shows)?.adapter = adapterPodcast
        }

        setShow(showsList[pos])

        adapterPodcast?.notifyDataSetChanged()

    }

    /**
     * Inflates the layout and chooses the data source: shows kept from an earlier view, stored
     * favourites, or a network download. Then it wires the player and favourite buttons.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_podcast_show, container, false)

        player = v.findViewById(R.id.player_view)
        // A timeout of 0 keeps the player controls visible instead of hiding them.
        player.showTimeoutMs = 0

        v.findViewById<TextView>(R.id.no_items)?.visibility = View.GONE

        cal = Calendar.getInstance()

        v.findViewById<ImageView>(R.id.add_to_favorit)?.setImageResource(R.drawable.addtofavorite_icon)

        v.isClickable = true


        // The fragment instance outlives its view, so a recreated view reuses the shows already
        // loaded without downloading again.
        if (showsList != null && showsList.size > 0){
            setShowsView()
        }else{
            // Favourites come only from Preferences; an empty list shows no_items and hides the
            // content.
            if (type == Const.Companion.Podcasts_type.FAVORITE){
                v.findViewById<ImageView>(R.id.add_to_favorit)?.setImageResource(R.drawable.removefavorite_icon)
                val downloadedFavs = Preferences.getFavPodcasts(context!!)

                if (downloadedFavs != null){
                    if (downloadedFavs.size > 0){
                        v.findViewById<LinearLayout>(R.id.linearLayout)?.visibility = View.VISIBLE
                        showsList = downloadedFavs
                        setShowsView()
                    }else{
                        v.findViewById<TextView>(R.id.no_items)?.visibility = View.VISIBLE
                        v.findViewById<LinearLayout>(R.id.linearLayout)?.visibility = View.INVISIBLE
                    }
                }

            }else{
                // Registering the listener just after execute still works because the result is
                // delivered on the main thread, which cannot happen before this method returns.
                val asyncTask = AsyncTaskHTTPShows(getString(R.string.url_shows)).execute() as AsyncTaskHTTPShows
                asyncTask.setAsyncTaskListener(this)

                v.findViewById<ProgressBar>(R.id.progressBar)?.indeterminateDrawable?.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                v.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            }
        }


        // Next wraps around: with 5 episodes, index 4 goes to 0. Scrolling the row and then
        // onItemClick keep list and player in step.
        player.findViewById<ImageView>(R.id.exo_next)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                checkLoaded()
                if (podcasts != null){
                    if (pos_podcasts < podcasts.size - 1){
                        pos_podcasts ++
                    }else{
                        pos_podcasts = 0
                    }
                    v.findViewById<RecyclerView>(R.id.cardView_podcasts)?.smoothScrollToPosition(pos_podcasts);
                    onItemClick(pos_podcasts)
                }
            }
        })


        // Previous wraps the other way: with 5 episodes, index 0 goes to 4.
        player.findViewById<ImageView>(R.id.exo_prev)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                checkLoaded()
                if (podcasts != null){
                    if (pos_podcasts > 0){
                        pos_podcasts --
                    }else{
                        pos_podcasts = podcasts.size - 1
                    }

                    v.findViewById<RecyclerView>(R.id.cardView_podcasts)?.smoothScrollToPosition(pos_podcasts);
                    onItemClick(pos_podcasts)
                }
            }
        })


        // Toggles the selected show's favourite state in memory and in Preferences, and swaps the
        // icon between add and remove.
        v.findViewById<ImageView>(R.id.add_to_favorit)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (showsList[pos].isFavorite){
                    v.findViewById<ImageView>(R.id.add_to_favorit)?.setImageResource(R.drawable.addtofavorite_icon)
                    showsList[pos].isFavorite = false
                    removeToFavorite(showsList[pos])

                    // On the favourites screen an unstarred show leaves the row; unstarring the
                    // last one clears the episodes and shows no_items.
                    if (type == Const.Companion.Podcasts_type.FAVORITE){
                        if (showsList.size > 1){
                            showsList.removeAt(pos)

                            if (pos > showsList.size - 1){
                                pos -= 1
                            }else{
                                pos = 0
                            }
                            onShowClick(pos)
                            adapterPodcast?.notifyDataSetChanged()
                        }else{
                            v.findViewById<TextView>(R.id.no_items)?.visibility = View.VISIBLE
                            showsList.removeAt(pos)
                            podcasts.clear()
                            pos_podcasts = 0
                            adapter?.notifyDataSetChanged()
                            requireView().findViewById<LinearLayout>(R.id.linearLayout).visibility = View.INVISIBLE
                        }
                    }

                    Toast.makeText(context, getString(R.string.removed_from_favorite), Toast.LENGTH_SHORT).show()

                }else{
                    showsList[pos].isFavorite = true
                    addToFavorite(showsList[pos])
                    v.findViewById<ImageView>(R.id.add_to_favorit)?.setImageResource(R.drawable.removefavorite_icon)
                    Toast.makeText(context, getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show()
                }

                adapterPodcast?.notifyDataSetChanged()
            }
        })

        return v
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * For PRESENTERS the presenter's photo and name are the headline with the show title below;
     * other types show the show image and title with "with" and the presenter's name. It then
     * loads episodes and syncs the star.
     */
    private fun setShow(show: Show?){
        show?.also {
            if (type == Const.Companion.Podcasts_type.PRESENTERS){
                Picasso.with(context)
                    .load(show.animator.urlPhoto)
                    .fit()
                    .centerCrop()
                    .into(v.findViewById<CircleImageView>(R.id.profile_image))

                v.findViewById<TextView>(R.id.show_name)?.also {
                    it.text = show.animator.name
                }
                v.findViewById<TextView>(R.id.show_presenter)?.also {
                    it.text = show.titre
                }
            }else{
                Picasso.with(context)
                    .load(show.image)
                    .fit()
                    .centerCrop()
                    .into(v.findViewById<CircleImageView>(R.id.profile_image))

                v.findViewById<TextView>(R.id.show_name)?.also {
                    it.text = show.titre
                }
                v.findViewById<TextView>(R.id.show_presenter)?.also {
                    it.text = "${getString(R.string.with)} ${show.animator.name}"
                }
            }
            loadPodcasts(show.id)

            checkStar(show)
        }
    }

    /**
     * Starts the episode download for the given show id and shows the spinner, which onDownload or
     * onFailure hide.
     */
    private fun loadPodcasts(id: Int){
        if (urls.size > 0){
            var urls = arrayListOf<String>()
            MainActivity.loadUrls(urls, player, context!!)
        }
        // The show id is appended to the podcasts URL. The result arrives in onDownload or
        // onFailure.
        // Only the last show tapped gets its podcasts listed.
        podcastsTask?.cancel(true)
        val asyncTask = AsyncTaskHttpPodcast().execute(getString(R.string.url_podcasts) + id) as AsyncTaskHttpPodcast
        asyncTask.setAsyncTaskListener(this)
        podcastsTask = asyncTask

        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    /**
     * Sets the icon from the show's own flag: remove when favourite, add otherwise.
     */
    private fun checkStar(show: Show){
        if (show.isFavorite){
            v.findViewById<ImageView>(R.id.add_to_favorit)?.setImageResource(R.drawable.removefavorite_icon)
        }else{
            v.findViewById<ImageView>(R.id.add_to_favorit)?.setImageResource(R.drawable.addtofavorite_icon)
        }
    }

    /**
     * Reads the stored list, appends the show and saves it back; when Preferences returns null,
     * nothing is saved.
     */
    private fun addToFavorite(show: Show){
        val downloadedFavs = Preferences.getFavPodcasts(context!!)

        downloadedFavs?.also {
            downloadedFavs.add(show)
            Preferences.setFavPodcasts(context!!, downloadedFavs)
        }
    }


    /**
     * Removes the first stored entry with the same id and saves. The break both stops after one
     * match and keeps the loop from indexing past the shortened list.
     */
    private fun removeToFavorite(show: Show){
        val downloadedFavs = Preferences.getFavPodcasts(context!!)

        if (downloadedFavs != null){
            for (i in 0 .. downloadedFavs.size - 1){
                if (show.id == downloadedFavs[i].id){
                    downloadedFavs.removeAt(i)
                    Preferences.setFavPodcasts(context!!, downloadedFavs)
                    break
                }
            }
        }
    }

    /**
     * ARG_PARAM1 is the bundle key shared by newInstance and onCreate.
     */
    companion object {
        private const val ARG_PARAM1 = "program"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment PodcastShowFragment.
         */
        @JvmStatic
        fun newInstance(program: Const.Companion.Podcasts_type) =
                PodcastShowFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(ARG_PARAM1, program)
                    }
                }
    }

    /**
     * Clearing loaded makes the next playback action after returning send urls to the player
     * again.
     */
    override fun onPause() {
        super.onPause()
        loaded = false
    }

    /**
     * Redraws both rows from their current lists, including favourite flags, when the fragment
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        adapter?.notifyDataSetChanged()
        adapterPodcast?.notifyDataSetChanged()
    }
}
