/*
 * Lists Podcast episodes as rows showing a reformatted date and the French weekday name, with a
 * play icon that reports the row's position. Each date string is parsed with
 * `Const.dateFormatReceived` twice: once for the displayed date and once to set the shared `cal`.
 * The weekday is then read from `cal`. Rows are not filtered, so positions match `items`.
 */
package com.galvetra.radioclassique.phone.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galvetra.radioclassique.common.model.Podcast
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.utils.Const

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class PresenterAdapter (val items:ArrayList<Podcast>, val cont:Context,private var listener:OnItemClickListener) : RecyclerView.Adapter<PresenterAdapter.ViewHolder>() {
    private var list: ArrayList<Podcast> = ArrayList();
    private var context: Context
    /**
     * A single Calendar shared by all binds; each bind overwrites its time, so its value is only
     * meaningful during that bind.
     */
    var cal: Calendar = Calendar.getInstance()
    init {
        list = items
        context=cont
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val contact = list!![position]
            if (contact != null) {
                if(holder!!.date != null) {
                    // Converts the received date text to the presenter display format through a
                    // parsed Date.
                    holder!!.date!!.text = Const.dateFormatPresenter.format(Const.dateFormatReceived.parse(contact.date))
                }
                cal.time=Const.dateFormatReceived.parse(contact.date)

                if(holder!!.day != null) {
                // With `Locale.FRANCE` and `LONG`, a date falling on a Monday shows "lundi".
                holder!!.day!!.text = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE)
                }
                holder.bind(position, listener)

            }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.previous_show_item, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder( view: View) : RecyclerView.ViewHolder(view) {
        val play_image: ImageView = itemView.findViewById(R.id.play_image)
        val day: TextView? = itemView.findViewById(R.id.day)
        val date: TextView? = itemView.findViewById(R.id.date)


        fun bind(item: Int, listener: OnItemClickListener) {

            // Only the play icon reports clicks, and it passes the adapter position as an index
            // into `items`.
            play_image.setOnClickListener(object : View.OnClickListener {
                override  fun onClick(v: View) {
                    listener.onItemClick(item)
                }
            })

        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: Int)
    }
}
