/*
 * Inflates a share screen whose three buttons each send the app's share_url string out: through
 * the Facebook SDK share dialog, through an email-only SENDTO intent, or through a Twitter tweet
 * link opened with ACTION_VIEW. onAttach requires the host to implement
 * OnFragmentInteractionListener and keeps it until onDetach clears it. onResume casts the context
 * to MainActivity to set the title and header button, so the fragment expects MainActivity as its
 * host.
 */
package com.galvetra.radioclassique.phone.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

/**
 * This fragment allows to share the radio to other social networks like
 * Facebook, Twitter or through Email application
 */

class ShareFragment : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var listener: OnFragmentInteractionListener? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_share, container, false)
        // Runs on every view creation, so coming back from the back stack logs the page again.
        AnalyticsApplication.logPageViews()

        // A clickable root consumes taps on empty areas instead of letting them reach views behind
        // it.
        view.isClickable = true
        // With the safe call, a layout without this button simply leaves it unwired.
        view.findViewById<Button>(R.id.share_facebook)?.let { button ->
            button.setOnClickListener {
                // Only the link is sent, and the dialog builds its preview from that page.
                val content = ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(getString(R.string.share_url)))
                    .build()

                ShareDialog(this).show(content)
            }
        }

        view.findViewById<Button>(R.id.share_email)?.let { button ->
            button.setOnClickListener {
                // The mailto: scheme with ACTION_SENDTO limits the choice to apps that handle
                // mailto links, and the URL goes into the message body.
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url))

                // only email apps should handle this
                val packageManager = this.activity?.packageManager
                // This is null when no app can handle the intent, or when the fragment has no
                // activity.
                val componentName = packageManager?.let { pm ->
                    intent.resolveActivity(pm)
                }

                // Verify that the intent will resolve to an activity
                if (componentName != null) {
                    // Guarded because startActivity throws ActivityNotFoundException when nothing
                    // resolves, and in that case the tap does nothing.
                    activity?.startActivity(intent);
                }
            }
        }

        view.findViewById<Button>(R.id.share_twitter)?.let { button ->
                button.setOnClickListener {
                // The https link opens in whichever browser or app claims it.
                val tweetUrl = Uri.parse(
                    "https://twitter.com/intent/tweet?text=${getString(R.string.share_url)}")
                val intent = Intent(Intent.ACTION_VIEW, tweetUrl)
                activity?.startActivity(intent)
            }
        }

        return view
    }

    override
    fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            this.listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override
    fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override
    fun onResume() {
        super.onResume()

        (context as MainActivity).changeActivityTitleAndButtons(
            context?.getString(R.string.item_menu_9), R.drawable.direct_btn)
    }

    companion object {
        /**
         * Makes newInstance callable from Java as a static method.
         */
        @JvmStatic
        fun newInstance() = ShareFragment()
    }
}
