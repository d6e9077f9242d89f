/*
 * Binds a list of Podcast entries into RecyclerView rows that show the weekday name, in French,
 * and a reformatted date, and lets the caller outline one row. Each row's play image reports its
 * adapter position to the OnItemClickListener given to the constructor. setRowIndex stores the
 * position to outline; binding then draws a red border on that row and a plain light gray
 * background on every other row.
 */
package com.galvetra.radioclassique.phone.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvetra.radioclassique.common.model.Podcast
import com.galvetra.radioclassique.phone.R
import com.galvetra.radioclassique.phone.utils.Const
import java.util.Calendar
import java.util.Locale

class PreviousShowsAdapter(val items : ArrayList<Podcast>, val cont:Context, private val listener: OnItemClickListener):RecyclerView.Adapter<PreviousShowsAdapter.ViewHolder>(){

    private var context : Context? = null
    private var list : ArrayList<Podcast> = ArrayList()
    /**
     * Shared by every bind: each call overwrites its time with the current row's date before
     * reading the weekday.
     */
    var cal: Calendar = Calendar.getInstance()

    init{
        this.list =items
        this.context = cont
    }
    /**
     * Position of the outlined row, or null for no outline.
     */
    var index:Int?=null

    interface OnItemClickListener {
        fun onItemClick(item: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder
    {
        var v : View = LayoutInflater.from(parent.context).inflate(R.layout.previous_show_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val podcast = list[position]
        if (podcast != null) {
            holder.date?.text = Const.dateFormat2.format(Const.dateFormatReceived.parse(podcast.date))

            var date: java.util.Date = Const.dateFormatReceived.parse(podcast.date)
            cal.time=date
            holder.day?.text = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRANCE)
            holder.bind(position,listener)
            // Both branches set the background, so a recycled row that once carried the border
            // loses it.
            if(index!= null && position== index){
                addBorder(holder.layout)
            }
            else {
                holder.layout?.setBackgroundColor(cont.resources.getColor(R.color.light_gray))
            }
        }
    }


    /**
     * Draws a light gray fill with a 3-pixel red stroke; setBackgroundDrawable is used below Jelly
     * Bean.
     */
    private fun addBorder(layout: FrameLayout?) {
        val sd = GradientDrawable()
        sd.setColor(cont.resources.getColor(R.color.light_gray)) // Changes this drawbale to use a single color instead of a gradient
        sd.setStroke(3, cont.resources.getColor(R.color.red))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layout?.setBackgroundDrawable(sd)
        } else
            layout?.background = sd
    }




    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val play_image:ImageView=view.findViewById(R.id.play_image)
        val day: TextView? = view.findViewById(R.id.day)
        val date: TextView? = view.findViewById(R.id.date)
        val layout:FrameLayout?=view.findViewById(R.id.layout)


        fun bind(item : Int, listener : OnItemClickListener)
        {
            // Replaced on every bind, so a recycled holder reports its new position.
            play_image.setOnClickListener { listener.onItemClick(item) }


        }
    }


    /**
     * Only stores the position; rows already on screen keep their look until they are bound again.
     */
    fun setRowIndex(pos:Int){
        index=pos
    }

}
