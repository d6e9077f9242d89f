/*
 * Shows the subscribed titles and two notification switches, all backed by Preferences. The titles
 * are copied into a local list each time the view is built. The adapter reports a delete tap
 * through onItemClick, which removes the title, saves the remaining ones and leaves the title's
 * Firebase topic. The host must be MainActivity, which onResume casts to.
 */
package com.galvetra.radioclassique.phone.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.adapters.SubscribeAdapter
import com.galvetra.radioclassique.phone.utils.Preferences
import com.google.firebase.messaging.FirebaseMessaging
import java.net.URLEncoder

/**
 * The titles the user subscribed to, each with a delete button, and the two notification switches.
 */
class NotificationsFragment : Fragment(), SubscribeAdapter.OnItemClickListener {

    private val titles = ArrayList<String>()
    private var adapter: SubscribeAdapter? = null

    companion object {
        fun newInstance(): NotificationsFragment {
            return NotificationsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_notifications, container, false)
        view.isClickable = true
        AnalyticsApplication.logPageViews()
        val context = requireContext()
        titles.clear()
        // orEmpty turns a null stored list into an empty one.
        titles.addAll(Preferences.getSubscribeList(context).orEmpty())
        adapter = SubscribeAdapter(titles, context, this)
        view.findViewById<RecyclerView>(R.id.subscribed).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        view.findViewById<CompoundButton>(R.id.all_notifications).let {
            // isChecked is set before the listener is attached, so loading the stored value does
            // not write it back.
            it.isChecked = Preferences.checkNotification(context)
            it.setOnCheckedChangeListener { _, checked -> Preferences.allowAllNotif(context, checked) }
        }
        view.findViewById<CompoundButton>(R.id.show_notifications).let {
            it.isChecked = Preferences.checkShowNotification(context)
            it.setOnCheckedChangeListener { _, checked -> Preferences.allowShowNotif(context, checked) }
        }
        return view
    }

    /**
     * Removes the title from the stored subscriptions and unsubscribes from its topic, encoded as
     * the home screen encoded it.
     */
    override fun onItemClick(item: Int) {
        // removeAt returns the removed title, which is still needed for the topic after the list
        // has shrunk.
        val title = titles.removeAt(item)
        // The remaining titles are saved as a HashSet, so their order is not kept and duplicates
        // merge into one.
        Preferences.addSubscribeList(requireContext(), HashSet(titles))
        FirebaseMessaging.getInstance().unsubscribeFromTopic(
            URLEncoder.encode(title, "utf-8").replace(" ", "%20").replace("+", ""))
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        (context as MainActivity).changeActivityTitleAndButtons(resources.getStringArray(R.array.items)[6], R.drawable.direct_btn)
    }
}
