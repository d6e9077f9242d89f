/*
 * Shows a list of strings in a RecyclerView, one subscribe_item row per entry, and reports taps on
 * a row's delete icon to an OnItemClickListener. onBindViewHolder writes the entry into the row's
 * title, then hands the row's position and the adapter's listener to ViewHolder.bind, which wires
 * the delete click.
 */
package com.galvetra.radioclassique.phone.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvetra.radioclassique.phone.R

class SubscribeAdapter(val items: ArrayList<String>, val cont: Context, private var listener: OnItemClickListener) : RecyclerView.Adapter<SubscribeAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): SubscribeAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(cont).inflate(R.layout.subscribe_item, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items[position]?.let {
            holder.title?.text = it
            holder.bind(position, listener)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView? = view.findViewById(R.id.title)
        val delete: ImageView = view.findViewById(R.id.delete)

        /**
         * The position is captured when the row is bound, so the listener gets the index the row
         * had at its last bind.
         */
        fun bind(item: Int, listener: OnItemClickListener) {

            delete.setOnClickListener { listener.onItemClick(item) }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: Int)
    }
}
