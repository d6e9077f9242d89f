/*
 * Shows the privacy policy page in a WebView and, on resume, sets MainActivity's title to the
 * eighth entry of the items array along with the direct_btn drawable.
 */
package com.galvetra.radioclassique.phone.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.constant.Constants

/**
 * The privacy policy page, in a WebView.
 */
class PrivacyPolicyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_privacy_policy, container, false)
        // The clickable root consumes touches so they don't reach views beneath the fragment.
        view.isClickable = true
        AnalyticsApplication.logPageViews()
        view.findViewById<WebView>(R.id.webView).let {
            // With a WebViewClient set, links followed in the page load inside this WebView and
            // are not handed to another app.
            it.webViewClient = WebViewClient()
            it.loadUrl(Constants.PRIVACY_POLICY_URL)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        (context as MainActivity).changeActivityTitleAndButtons(resources.getStringArray(R.array.items)[7], R.drawable.direct_btn)
    }
}
