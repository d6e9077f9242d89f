/*
 * Shows frequency entries downloaded over HTTP in a two-column grid, filtered by the text typed in
 * the search field and reloadable for the device's position. On view creation it prepares a
 * network-location listener and starts a download from the base frequencies URL. The result
 * arrives through onDownload or onFailure, which hide the progress bar and then either fill the
 * list or show a toast. The geolocation button walks through permission, location-service and
 * settings checks, and both the permission result and the activity's CheckRequest callback
 * re-click it to resume that flow. A received position triggers a second download with lat and lng
 * query parameters appended, and location updates are removed after the first fix or when the
 * fragment is destroyed.
 */
package com.galvetra.radioclassique.phone.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvetra.radioclassique.common.backend.AsyncTaskHTTPFrequencies
import com.galvetra.radioclassique.common.backend.OnFrequenciesDownloaded
import com.galvetra.radioclassique.common.model.Frequence
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.adapters.FrequenciesAdapter
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import com.galvetra.radioclassique.phone.utils.Utils

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [FrequenciesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FrequenciesFragment : Fragment(), OnFrequenciesDownloaded,
    FrequenciesAdapter.OnItemClickListener, MainActivity.Companion.CheckRequest {

    /**
     * Set in onAttach from the host, which must implement the interface, and cleared in onDetach.
     */
    private var listener: OnFragmentInteractionListener? = null

    // Methode de telechargement des frequences via http
    private fun getFrequencies(url: String) {
        // Tints the spinner gray with MULTIPLY before making it visible; the bar stays shown until
        // onDownload or onFailure hides it.
        view?.findViewById<ProgressBar>(R.id.progressBar)?.let {
            val color = Color.GRAY
            it.indeterminateDrawable?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        (AsyncTaskHTTPFrequencies(url).execute() as AsyncTaskHTTPFrequencies).setAsyncTaskListener(this)
    }

    /**
     * A null list only hides the progress bar; the previous adapter and its items stay on screen.
     */
    override fun onDownload(list: ArrayList<Frequence>?) {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        if(list != null) {
            view?.findViewById<RecyclerView>(R.id.frequenciesView)?.adapter =
                FrequenciesAdapter(list, activity!!, this)
            view?.findViewById<RecyclerView>(R.id.frequenciesView)?.layoutManager =
                GridLayoutManager(context, numberOfColumns)
        }
    }

    override fun onFailure() {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        // The failure can arrive after the user has left the screen.
        if (isAdded) {
            Toast.makeText(context, getString(R.string.error_programs), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Throws when the host doesn't implement OnFragmentInteractionListener. When the host is
     * MainActivity, this fragment also registers as its CheckRequest listener so that response()
     * can be called back.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        (activity as? MainActivity)?.setCheckRequestListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroy() {
        // A position still awaited is no longer wanted.
        mLocationListener?.let { mLocationManager?.removeUpdates(it) }
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_frequencies, container, false)

        // A clickable root consumes touches on its empty areas, so they don't fall through to
        // views beneath it.
        view.isClickable = true

        // Logged each time the view is created.
        AnalyticsApplication.logPageViews()
        // Initialise une variable location pour recuperer la longitude latitude
        initializeLocation()
        // Loads the list at once, before any position is known; a located reload later replaces
        // the adapter.
        getFrequencies(getString(R.string.frequencies))

        view.findViewById<Button>(R.id.search_geolocation)?.setOnClickListener {

            // When the fragment is detached, activity is null and the click does nothing.
            activity?.let {
                // Only the coarse permission gates the flow, though fine location is requested
                // alongside it below.
                if (ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {

                    // With services off, a dialog offers to open the system location settings.
                    // That request is started on the activity with code 2, so any result goes to
                    // the activity, not to this fragment.
                    if (Utils.isLocationServiceActivated(it)) {
                        requestLocation()
                    }
                    else{
                        val builder = AlertDialog.Builder(activity)
                        builder.setMessage(getString(R.string.allow_gps))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener { dialog, id ->
                                activity?.startActivityForResult(
                                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    MY_PERMISSIONS_REQUEST_ENABLE_LOCATION
                                )
                            })
                            .setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { dialog, id ->
                                dialog.cancel()
                            })
                        val alert = builder.create()
                        alert.show()
                    }

                } else {
                    // Calls the fragment's own requestPermissions, so the answer comes back to
                    // onRequestPermissionsResult below with code 1.
                    requestPermissions(
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                        MY_PERMISSIONS_REQUEST_READ_LOCATION)

                }
            }


        }

        // Each keystroke passes the whole current text to the adapter's filter. Until the first
        // download has set a FrequenciesAdapter, the safe cast yields null and the text is
        // ignored.
        view.findViewById<EditText>(R.id.search_zip_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (requireView().findViewById<RecyclerView>(R.id.frequenciesView)?.adapter as? FrequenciesAdapter)?.filter?.filter(s)
            }
        })

        return view
    }

    /**
     * Reads the permission state again instead of grantResults. When coarse location is now
     * granted, it re-clicks the geolocation button, which then takes the granted branch; a refusal
     * leaves the button waiting for the next tap.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_LOCATION) {
            val activity = activity
            if (activity != null && ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                view?.findViewById<Button>(R.id.search_geolocation)?.callOnClick()
            }
        }
    }

    /**
     * Created by initializeLocation during onCreateView; requestLocation and onDestroy use them
     * and skip their work while they are null.
     */
    protected var mLocationManager: LocationManager? = null
    protected var mLocationListener: LocationListener? = null
    protected lateinit var locationCriteria: Criteria
    protected var mHandler: Handler? = null
    protected var locationRunnable: Runnable? = null


    /**
     * Does nothing unless initializeLocation has set the listener.
     */
    protected open fun requestLocation() {
        // Copied into a local val so the null check smart-casts and the runnable keeps this same
        // listener even if the property changes later.
        val mLocationListener = this.mLocationListener
        if (mLocationListener != null) {
            if (this.mLocationManager != null) {
                // Listens on the network provider with 0 ms and 0 m thresholds, so the first fix
                // is delivered at once to onLocationChanged, which then stops listening.
                this.mLocationManager!!.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0f,
                    mLocationListener
                )
            }
            // Stops listening and reports a failure when run
            this.locationRunnable = Runnable {
                if (this.mLocationManager != null) {
                    this.mLocationManager!!.removeUpdates(mLocationListener)
                }

                this.onLocationNotFound()
            }
            // The fallback is queued only when both the runnable and a handler exist.
            if (this.locationRunnable != null && this.mHandler != null) {
                this.mHandler!!.postDelayed(this.locationRunnable!!, 0.toLong())
            }
        }
    }

    /**
     * Shows a long toast; getString requires the fragment to be attached.
     */
    internal fun onLocationNotFound() {
        Toast.makeText(context, getString(R.string.error_location), Toast.LENGTH_LONG).show()
    }

    /**
     * Builds the manager and a listener but requests nothing; listening starts only in
     * requestLocation.
     */
    protected open fun initializeLocation() {
        // get a reference to the LocationManager object.
        this.mLocationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        mLocationListener = object : LocationListener {
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                Log.w("", "")
            }

            override fun onProviderEnabled(provider: String) {
                Log.w("", "")
            }

            override fun onProviderDisabled(provider: String) {
                Log.w("", "")
            }

            override fun onLocationChanged(location: Location) {
                // One position is enough to reload the list.
                mLocationManager?.removeUpdates(this)
                // Printed to standard output, for example "Location Accuracy = 20.0 and provider
                // is = network".
                val msg = "Location Accuracy = " + location.accuracy + " and provider is = " + location.provider
                println(msg)
                onLocationFound(
                    location
                )
            }
        }
    }

    /**
     * Ignores positions arriving after the fragment is detached. Otherwise it reloads with the
     * coordinates appended, so latitude 48.85 and longitude 2.35 request the base URL followed by
     * "?lat=48.85&lng=2.35".
     */
    fun onLocationFound(location: Location) {
        if (isAdded) {
            getFrequencies(getString(R.string.frequencies) + "?lat=" + location.latitude + "&lng=" + location.longitude)
        }
    }

    /**
     * Casts context to MainActivity, so the host must be that activity; each resume sets the title
     * from item_menu_3 and the direct_btn drawable.
     */
    override fun onResume() {
        super.onResume()
        (context as MainActivity).changeActivityTitleAndButtons(context?.getString(R.string.item_menu_3), R.drawable.direct_btn)
    }

    // On click sur une radio trouver par localisation
    override fun onItemClick(item: Int) {
        activity?.let {
            Utils.sharelink(it)
        }
    }

    /**
     * Ignores allowed and re-clicks the geolocation button, whose handler checks permission and
     * the location service again itself.
     */
    override fun response(allowed: Boolean) {
        activity?.let {
            view?.findViewById<Button>(R.id.search_geolocation)?.callOnClick()
        }
    }

    companion object {

        @JvmStatic
        fun newInstance() = FrequenciesFragment()

        /**
         * Column count for the GridLayoutManager built in onDownload.
         */
        val numberOfColumns = 2

        /**
         * Matched in onRequestPermissionsResult to resume the geolocation flow.
         */
        val MY_PERMISSIONS_REQUEST_READ_LOCATION = 1
        /**
         * Passed to the activity's startActivityForResult when opening location settings; this
         * fragment does not read it back.
         */
        val MY_PERMISSIONS_REQUEST_ENABLE_LOCATION = 2
    }
}
