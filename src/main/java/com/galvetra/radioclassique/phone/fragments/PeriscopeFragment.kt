/*
 * Shows a web page from R.string.url_videos in a WebView, with JavaScript, DOM storage and file
 * access turned on and zoom turned off. onCreateView builds and shows a progress dialog, sets up
 * the WebView, starts the load and then installs the client that dismisses the dialog when a page
 * finishes. onDestroyView dismisses the dialog as well, so a dialog opened for a load that never
 * ends does not outlive the view. onAttach requires the host to implement
 * OnFragmentInteractionListener, and each time the view is built the host is sent false through
 * it.
 */
package com.galvetra.radioclassique.phone.fragments

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.galvetra.radioclassique.phone.utils.Utils

/**
 * A [Fragment] subclass.
 * Use the [PeriscopeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PeriscopeFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach. onCreateView calls it through ?., so a null
     * listener is skipped.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Created in onCreateView. onPageFinished and onDestroyView both read it, and the Fragment
     * lifecycle runs both only after onCreateView has assigned it.
     */
    private lateinit var dialog: ProgressDialog



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_periscope, container, false)
        // A clickable root consumes taps, so they do not reach views behind this fragment.
        view.isClickable = true
        // Sent each time the view is built; what false means is up to the host.
        listener?.onFragmentInteraction(false)
        AnalyticsApplication.logPageViews()
        view.findViewById<WebView>(R.id.webView).webViewClient = object  : WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                view?.loadUrl(url)
                return true
            }
        }

        // context!! cannot fail here, because onCreateView runs only while the fragment is
        // attached. The dialog is shown before loadUrl, so it covers the whole first load.
        dialog =  Utils.createDialog(context!!)
        dialog.show()

        view?.findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        view?.findViewById<WebView>(R.id.webView)?.settings?.javaScriptCanOpenWindowsAutomatically = true
        view?.findViewById<WebView>(R.id.webView)?.webChromeClient = WebChromeClient()
        view?.findViewById<WebView>(R.id.webView)?.settings?.builtInZoomControls = false
        view?.findViewById<WebView>(R.id.webView)?.settings?.setSupportZoom(false)
        view?.findViewById<WebView>(R.id.webView)?.settings?.javaScriptCanOpenWindowsAutomatically = true
        view?.findViewById<WebView>(R.id.webView)?.settings?.allowFileAccess = true
        view?.findViewById<WebView>(R.id.webView)?.settings?.domStorageEnabled = true
        view?.findViewById<WebView>(R.id.webView)?.loadUrl(getString(R.string.url_videos))
        // Any further navigation reloads the videos page instead of following the link
        view?.findViewById<WebView>(R.id.webView)?.webViewClient = object  : WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                view?.findViewById<WebView>(R.id.webView)?.loadUrl(getString(R.string.url_videos))
                return true
            }

            // Runs for every finished page, including the reloads forced by
            // shouldOverrideUrlLoading, not only the first load.
            override fun onPageFinished(view: WebView, url: String) {
                Utils.dismissDialog(dialog)
                super.onPageFinished(view, url)

            }
        }

        return view
    }
    companion object {


        /**
         * Takes no arguments, and the fragment reads no arguments Bundle.
         */
        @JvmStatic
        fun newInstance() = PeriscopeFragment()


    }
    fun onButtonPressed() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; any other host fails at once with a
        // RuntimeException.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // A page still loading leaves no dialog behind.
        Utils.dismissDialog(dialog)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference means the fragment keeps no link to the host after detaching.
        listener = null
    }




}
