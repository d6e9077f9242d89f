/*
 * Shows radio frequency rows in a RecyclerView and narrows them with a text query. The constructor
 * list is kept twice: `list` is the full source and `contactListFiltered` is what is displayed,
 * and both start as the same instance. The `filter` builds a subset of `list` off the UI thread.
 * Its publish step then swaps `contactListFiltered` and redraws every row. The positions that
 * binding and click callbacks use are indexes into the displayed list, not into `items`.
 */
package com.galvetra.radioclassique.phone.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galvetra.radioclassique.common.model.Frequence
import com.galvetra.radioclassique.phone.R

import java.util.ArrayList

class FrequenciesAdapter (val items:ArrayList<Frequence>, val cont:Activity,private var listener:OnItemClickListener) : RecyclerView.Adapter<FrequenciesAdapter.ViewHolder>() {
     /**
      * Full source list that every query is matched against; filtering never changes it.
      */
     private var list: ArrayList<Frequence> = ArrayList();
     /**
      * Rows currently shown; row count and binding read only this list, so it must be replaced,
      * not edited, when a filter result arrives.
      */
     private var contactListFiltered: List<Frequence> = ArrayList()
    private var context: Context
    init {
        list = items
        contactListFiltered = items
        context=cont
    }

    override fun getItemCount(): Int {
        // Counts the filtered rows, so this drops to 0 when a query matches nothing.
        return contactListFiltered!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contact = contactListFiltered!![position]
        if (contact != null) {
            if(holder!!.frequence_description != null) {
                // For example, department "Paris", postal code "75001" and name "Centre" give
                // "Paris - (75001) - Centre".
                holder!!.frequence_description!!.text = contact.department +" - ("+contact.postal_code+") - "+contact.name
            }
            if(holder!!.frequence != null) {
                holder!!.frequence!!.text = contact.frequence+" "+cont.getString(R.string.fm)
            }
            // Passes the position in the filtered list, so the listener must look it up in that
            // list rather than in `items`.
            holder.bind(position, listener)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_frequencies, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder( view: View) : RecyclerView.ViewHolder(view) {
        val share: ImageView = itemView.findViewById(R.id.share)
        val frequence: TextView? = itemView.findViewById(R.id.frequence)
        val frequence_description: TextView? = itemView.findViewById(R.id.frequence_description)
        val view:View=view


        /**
         * Sets a new click listener on each bind, replacing the one from the row this recycled
         * holder showed before.
         */
        fun bind(item: Int, listener: OnItemClickListener) {

            share.setOnClickListener(object : View.OnClickListener {
                override  fun onClick(v: View) {
                    listener.onItemClick(item)
                }
            })

        }
    }

    val filter: Filter
        get() = object : Filter() {
             // An empty query returns the `list` instance itself, so clearing the search shows
             // every row again.
             override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()

                 val filtered = if (charString.isEmpty()) {
                    list
                } else {
                    val filteredList = ArrayList<Frequence>()
                    for (row in list) {

                        // match on postal code or name, case-insensitive
                        if (row.postal_code.toLowerCase().contains(charString.toLowerCase()) || row.name.toLowerCase().contains(charString.toLowerCase())) {
                            // A query of "75" keeps rows whose postal code contains it, such as
                            // "75001", and also rows whose name contains "75".
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }

                val filterResults = FilterResults()
                // This runs on a background thread; the rows change only in publishResults, on
                // the UI thread.
                filterResults.values = filtered
                return filterResults

            }

             override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // The cast holds for both branches, because `list` and `filteredList` are both
                // ArrayLists.
                contactListFiltered = filterResults.values as ArrayList<Frequence>
                notifyDataSetChanged()
            }
        }


    /**
     * Receives the tapped row's position within the displayed, possibly filtered, list.
     */
    interface OnItemClickListener {
        fun onItemClick(item: Int)
    }
}
