/*
 * Builds the side menu rows from the items string array, one row per entry, and adds a section
 * header above the rows at positions 0, 3 and 5. A header's text comes from the sections array at
 * that position's index in SECTIONS_POSITION, so position 3 shows sections[1]; sections must hold
 * at least three entries.
 */
package com.galvetra.radioclassique.phone.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.galvetra.radioclassique.phone.R

class SlidingMenuAdapter(private val mContext: Context) : BaseAdapter()
{

    private var titles: Array<String>? = null
    private val inflator: LayoutInflater = LayoutInflater.from(mContext)
    private var sections: Array<String>? = null
    val SECTIONS_POSITION=intArrayOf(0,3,5)
    init {
        titles = mContext.getResources().getStringArray(R.array.items)
        sections = mContext.getResources().getStringArray(R.array.sections)
    }

    override fun getView(position: Int, rowView: View?, parent: ViewGroup): View {
            var rowView = rowView
            if (rowView == null) {
                rowView = inflator.inflate(R.layout.slidingmenu_item, parent, false);
            }
            if(SECTIONS_POSITION.contains(position)){
                rowView?.findViewById<TextView>(R.id.section)?.visibility=View.VISIBLE
                rowView?.findViewById<TextView>(R.id.section)?.text=sections!![SECTIONS_POSITION.indexOf(position)]
            }
            else{
                // Hiding the header matters for recycled rows that showed one before.
                rowView?.findViewById<TextView>(R.id.section)?.visibility=View.GONE
            }
            rowView?.findViewById<TextView>(R.id.title)?.text = titles!![position]

            return rowView!!
        }

        override fun getCount(): Int {
            return titles!!.size
        }

        override fun getItem(position: Int): Any {
            // Returns the position itself, not a menu entry.
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
}
