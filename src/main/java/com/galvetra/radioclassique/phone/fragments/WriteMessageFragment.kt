/*
 * Shows a form that collects five text fields and posts them as a Message to the web service
 * address held in a string resource. The Animator given to newInstance is kept in the arguments
 * bundle and read back in onCreate. Confirm checks that every field is non-empty, starts the HTTP
 * task and registers this fragment as its listener. onResponse then shows a toast and, on success,
 * goes back. The host must implement OnFragmentInteractionListener and be a MainActivity, whose
 * title and buttons are set on each resume.
 */
package com.galvetra.radioclassique.phone.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.galvetra.radioclassique.common.backend.AsyncTaskHttpMessage
import com.galvetra.radioclassique.common.backend.OnResponseMessage
import com.galvetra.radioclassique.common.model.Animator
import com.galvetra.radioclassique.common.model.Message
import com.galvetra.radioclassique.phone.AnalyticsApplication
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.acivities.MainActivity
import com.galvetra.radioclassique.phone.models.OnFragmentInteractionListener

/**
 * Bundle key that newInstance writes and onCreate reads; both sides must use it for the Animator
 * to come back.
 */
private const val ARG_PARAM1 = "animator"

class WriteMessageFragment : Fragment(), OnResponseMessage {
    /**
     * Stays null when the fragment was built without arguments.
     */
    private var animator: Animator? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * The message is shown whether or not the send worked; only success pops back. An answer
     * arriving after the user left the form is dropped.
     */
    override fun onResponse(ok: Boolean, message: String) {
        if (!isAdded) return
        // An empty server message, for example "", is replaced by the error_message resource text.
        Toast.makeText(activity, message.ifEmpty { getString(R.string.error_message) }, Toast.LENGTH_SHORT).show()

        if(ok) {
            activity?.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            animator = it.getParcelable(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_write_message, container, false)
        AnalyticsApplication.logPageViews()

        view.findViewById<Button>(R.id.discard)?.setOnClickListener {
            activity?.onBackPressed()
        }

        view.findViewById<Button>(R.id.confirm)?.setOnClickListener {
            val name = view.findViewById<EditText>(R.id.name).text.toString()
            val firstName = view.findViewById<EditText>(R.id.firstName).text.toString()
            val city = view.findViewById<EditText>(R.id.city).text.toString()
            val email = view.findViewById<EditText>(R.id.email).text.toString()
            val message = view.findViewById<EditText>(R.id.message).text.toString()

            // The check compares exact strings, so a field holding only spaces counts as filled
            // in.
            if(name != ""
                && firstName != ""
                && city != ""
                && email != ""
                && message != "") {

                val async = AsyncTaskHttpMessage(
                    getString(R.string.message_ws),
                    Message(
                        name,
                        firstName,
                        city,
                        email,
                        message
                    )
                ).execute() as AsyncTaskHttpMessage
                // Results come back to this fragment through onResponse.
                async.setAsyncTaskListener(this)
            }
            else {
                Toast.makeText(context, getString(R.string.all_fields_are_mandatory), Toast.LENGTH_LONG).show()
            }
        }

        // A clickable root consumes touch events, so taps on empty parts of the form are not
        // passed to views beneath it.
        view.isClickable = true

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            // Attaching to a host without the interface fails at once rather than later when the
            // listener is needed.
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        val mainActivity = context as MainActivity

        mainActivity.changeActivityTitleAndButtons(
            context?.getString(R.string.messageTitle),
            R.drawable.direct_btn
        )
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment WriteMessageFragment.
         */
        @JvmStatic
        fun newInstance(param1: Animator) =
            WriteMessageFragment().apply {
                // Arguments survive the fragment being recreated, which lets onCreate restore the
                // animator.
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, param1)
                }
            }
    }
}
