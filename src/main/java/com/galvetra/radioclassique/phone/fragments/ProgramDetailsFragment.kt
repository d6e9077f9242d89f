package com.galvetra.radioclassique.phone.fragments

import android.widget.TextView
import com.galvetra.radioclassique.common.model.Podcast
import com.galvetra.radioclassique.phone.adapters.PreviousShowsAdapter
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener
import java.util.Calendar


private const val ARG_PARAM1 = "program"
private const val ARG_PARAM2 = "time"
/**
 * These are file-level variables, so every instance in the process shares them.
 */
private var time: String = ""
private var loaded = false
private var pos: Int = 0
private var adapter : PreviousShowsAdapter? = null
private var urls: ArrayList<String>? = null
private var podcastList: ArrayList<Podcast>? = null
private var dateView : TextView? = null
var cal: Calendar? = null
private var mListener: OnFragmentInteractionListener? = null
