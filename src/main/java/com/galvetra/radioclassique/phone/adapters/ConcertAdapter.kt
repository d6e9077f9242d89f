/*
 * Fills presenter_item rows with a Concert's image (loaded by Picasso), title, description and end
 * date, and hides the favourite icon. One row, chosen by index, gets a white background with a red
 * border, while every other row is reset to plain white. Clicking a row passes its position to
 * OnItemClickListener.
 */
package com.galvetra.radioclassique.phone.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galvetra.radioclassique.common.model.Concert
import com.galvetra.radioclassique.phone.R
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class ConcertAdapter(val items: ArrayList<Concert>, val cont: Context, val listener: OnItemClickListener) : RecyclerView.Adapter<ConcertAdapter.ViewHolder>() {
    /**
     * A null value means no row is highlighted.
     */
    var index: Int? = null

    class ViewHolder(val view: View)  : RecyclerView.ViewHolder(view) {
        val profile_image = view.findViewById<CircleImageView?>(R.id.profile_image)
        val add_to_favorit = view.findViewById<ImageView?>(R.id.add_to_favorit)
        val show_title = view.findViewById<TextView?>(R.id.show_title)
        val show_date = view.findViewById<TextView?>(R.id.show_date)
        val show_details = view.findViewById<TextView?>(R.id.show_details)
        val relativeLayout = view.findViewById<RelativeLayout?>(R.id.relativeLayout)

        /**
         * The click reports the position given at bind time, not the Concert itself.
         */
        fun bind(item: Int, listener: OnItemClickListener) {
            view.setOnClickListener {
                listener.onItemClick(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(cont).inflate(
                R.layout.presenter_item,
                parent, false);
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * This only stores the position, so rows show the new highlight only when they are next bound.
     */
    fun setRowIndex(pos: Int){
        this.index = pos
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, listener)
        items[position]?.also {
            Picasso.with(cont).load(items[position]?.image).into(holder?.profile_image)
            holder?.show_details?.also {
                it.setText(items[position]?.description)
            }
            holder?.show_date?.also {
                // The end date is shown after the localized "until" string and a space.
                it.setText(cont.getString(R.string.until)+" "+items[position]?.end_date)
            }
            holder?.show_title?.also {
                it.setText(items[position]?.title)
            }
            holder?.add_to_favorit?.also {
                it.visibility = View.GONE
            }
            // Every bind must set a background one way or the other, or a recycled row could keep
            // an old border.
            if (index != null && position == index){
                addBorder(holder?.relativeLayout)
            } else {
                holder?.relativeLayout?.also {
                    it.setBackgroundColor(Color.WHITE)
                }
            }
        }
    }

    /**
     * Builds a white fill with a 3-pixel red stroke. API 16 and above set it through the
     * background property, and older versions use setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    private fun addBorder(layout: RelativeLayout?) {
        val drawable = GradientDrawable()
        drawable.setColor(Color.WHITE)
        drawable.setStroke(3, cont.resources.getColor(R.color.red))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout?.also {
                it.background = drawable
            }
        } else {
            layout?.also {
                it.setBackgroundDrawable(drawable)
            }
        }
    }
    /**
     * Receives the clicked row's adapter position.
     */
    interface OnItemClickListener {
        fun onItemClick(item: Int)
    }
}
