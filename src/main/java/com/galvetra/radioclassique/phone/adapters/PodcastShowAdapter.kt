/*
 * Shows a list of Show entries as rows with a round picture, a description, two text slots and a
 * favourite icon. Pictures load through Picasso into the view holders that RecyclerView reuses.
 * One row, chosen by `index`, is drawn with a red border, and every other row is reset to a plain
 * white background. A tap anywhere on a row reports its position to the listener.
 */
package com.galvetra.radioclassique.phone.adapters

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

import com.galvetra.radioclassique.common.model.Show
import com.galvetra.radioclassique.phone.R
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * presenter_screen swaps the two text slots: when true the animator name is the title and titre
 * goes in the date slot, otherwise the reverse.
 */
class PodcastShowAdapter (val items:ArrayList<Show>, val cont:Context,val listener:OnItemClickListener,var presenter_screen: Boolean) : RecyclerView.Adapter<PodcastShowAdapter.ViewHolder>() {

    /**
     * Position of the highlighted row, starting at 0 so the first row is highlighted by default;
     * null turns off highlighting.
     */
    var index: Int? = 0
    var favpodcasts:ArrayList<Show>?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(cont).inflate(R.layout.presenter_item, parent, false)
        return ViewHolder(v)
    }
    /**
     * Only stores the position; the border moves only after rows are bound again, for example
     * after a notify call from the caller.
     */
    fun setRowIndex(pos: Int) {
        index = pos
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(items[position]!=null) {
            // Loads an image only when the URL is neither null nor empty.
            if (items[position].image != null && !items[position].image.equals("") ){
                Picasso.with(cont)
                        .load(items[position].image)
                        .fit()
                        .centerCrop()
                        .into(holder.profile_image)
            } else {
                // Cancels any pending load and clears the picture, so a reused holder does not
                // keep, or later receive, the previous row's image.
                Picasso.with(cont).cancelRequest(holder.profile_image)
                holder.profile_image.setImageDrawable(null)
            }
            if(holder!!.show_details != null) {
                holder!!.show_details!!.text = items[position].description
            }
            if(presenter_screen){
                if(holder!!.show_title != null) {
                    holder!!.show_title!!.text = items[position].animator.name
                }
                if(holder!!.show_date != null) {
                    holder!!.show_date!!.text = items[position].titre
                }
            }else{
                if(holder!!.show_title != null) {
                    holder!!.show_title!!.text = items[position].titre
                }
                if(holder!!.show_date != null) {
                    holder!!.show_date!!.text = items[position].animator.name
                }
            }
            holder.bind(position, listener)

            if (index !=null && index == position) {
                // Every bound row takes one of the two branches, so a recycled holder never keeps
                // a stale border.
                addBorder(holder.relativeLayout);
            } else {
                holder.relativeLayout?.setBackgroundColor(Color.WHITE);
            }
            // A show that is already a favourite gets the remove icon, and any other show gets the
            // add icon.
            if(items[position].isFavorite){
                holder.add_to_favorit?.setImageResource(R.drawable.removefavorite_icon)
            }else{
                holder.add_to_favorit?.setImageResource(R.drawable.addtofavorite_icon)
            }
        }
    }

    /**
     * Draws a white background with a 3-pixel stroke in the red colour resource.
     */
    private fun addBorder(layout: RelativeLayout?) {
        val shape = GradientDrawable()
        shape.setColor(Color.WHITE)
        shape.setStroke(3, cont.getResources().getColor(R.color.red))
        // `setBackground` exists from API 16; older versions use `setBackgroundDrawable` instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout?.setBackground(shape)
        } else {
            layout?.setBackgroundDrawable(shape)
        }
    }

    class ViewHolder( val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Declared non-null, so the layout must contain `profile_image`; the optional views are
         * nullable and are skipped when absent.
         */
        val profile_image: CircleImageView = itemView.findViewById(R.id.profile_image)
        val add_to_favorit: ImageView? = itemView.findViewById(R.id.add_to_favorit)
        val show_title: TextView? = itemView.findViewById(R.id.show_title)
        val show_date: TextView? = itemView.findViewById(R.id.show_date)
        val show_details: TextView? = itemView.findViewById(R.id.show_details)
        val relativeLayout: RelativeLayout? = itemView.findViewById(R.id.relativeLayout)


        fun bind(item: Int, listener: OnItemClickListener) {
            // The whole row is the click target, unlike the icon targets in the other adapters.
            view.setOnClickListener(object : View.OnClickListener {
                override  fun onClick(v: View) {
                    listener.onShowClick(item)
                }
            })
        }
    }

    interface OnItemClickListener {
        fun onShowClick(item: Int)
    }
}
