/*
 * Fills a ListView with Transmission rows showing start hour, title and the presenter's name after
 * the par string, each in a font loaded from the app assets. On the main page one row is
 * highlighted as the show on air, judged against a Paris-time Calendar and the start hour of the
 * following row. The list passed in is both the ArrayAdapter's backing list and mlist, which
 * getView and getCount read. Every bind sets all styled fields in both branches, so recycled rows
 * carry no stale highlight.
 */
package com.galvetra.radioclassique.phone.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galvetra.radioclassique.common.model.Transmission
import com.galvetra.radioclassique.phone.R
import java.util.Calendar
import java.util.TimeZone

class ShowsAdapter(private val mContext: Context, list: ArrayList<Transmission?>, mainPage : Boolean) : ArrayAdapter<Transmission>(mContext, R.layout.show_item, list)
{
    /**
     * Set once a row is highlighted and never cleared here, so afterwards the last-row case of the
     * highlight test cannot apply for this adapter.
     */
    private var found : Boolean=false
    private val inflator: LayoutInflater = LayoutInflater.from(mContext)
    private var list: ArrayList<Transmission?>? = null
    private var mlist: ArrayList<Transmission?>? = null
    private var calendar: Calendar? = null
    private var mainPage: Boolean = false

    init {
        this.mainPage=mainPage
        this.list = list
        mlist = list
        // Calendar.getInstance captures the time at construction and is not updated, so the
        // highlight follows the hour the adapter was built in.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"))
    }

    /**
     * Affects only rows bound after the call.
     */
    fun setMainPage(mainpage: Boolean) {
        this.mainPage = mainpage
    }

        override fun getView(position: Int, rowView: View?, parent: ViewGroup): View {
            var rowView = rowView
            if (rowView == null) {
                rowView = inflator.inflate(R.layout.show_item, parent, false)
            }


            // A null element makes this cast throw.
            val transmission = mlist!![position] as Transmission


                    rowView?.findViewById<TextView>(R.id.hour)?.text = transmission.time.toString()
                    // A new Typeface is created from the asset file on every bind of every row.
                    rowView?.findViewById<TextView>(R.id.hour)?.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/GothamBold.ttf"));

                    rowView?.findViewById<TextView>(R.id.text_1)?.text = transmission.title.toString()
                    rowView?.findViewById<TextView>(R.id.text_1)?.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/GothamBold.ttf"));

                    rowView?.findViewById<TextView>(R.id.text_2)?.text =  mContext.getString(R.string.par)+" " +transmission.animator.name.toString()
                    rowView?.findViewById<TextView>(R.id.text_2)?.setTypeface(Typeface.createFromAsset(mContext.getAssets(),"fonts/GothamHTFBookItalic.otf"));

                    // Highlight the show airing at the current hour on the main page
                    if(mainPage && (((position== (mlist!!.size-1)) && !found && calendar!!.get(Calendar.HOUR_OF_DAY)>=transmission.time.toString().split(":")[0].toInt())
                    ||position< (mlist!!.size-1) && (calendar!!.get(Calendar.HOUR_OF_DAY)>=transmission.time.toString().split(":")[0].toInt()) && (calendar!!.get(Calendar.HOUR_OF_DAY)<(mlist!![position+1]?.time.toString().split(":")[0].toInt())))) {
                        // Runs only when mainPage is set. It picks the row where start hour ≤
                        // current Paris hour < next row's start hour, or the last row from its
                        // start hour on, reading each hour from the text before the first ':'.
                        // Example: rows 09:00 and 11:00 at 10:15 highlight the 09:00 row. A
                        // non-numeric hour throws.
                        found=true
                        // Highlight style: red band, currently-playing dot, no delimiter, white
                        // presenter line and black hour.
                        rowView?.findViewById<RelativeLayout>(R.id.relativeLayout)?.setBackgroundColor(mContext.resources.getColor(R.color.red))
                        rowView?.findViewById<ImageView>(R.id.dot)?.setImageResource(R.drawable.currently_playing_dot)
                        rowView?.findViewById<ImageView>(R.id.row_delimitator)?.visibility=View.GONE
                        rowView?.findViewById<TextView>(R.id.text_2)?.setTextColor(Color.WHITE)
                        rowView?.findViewById<TextView>(R.id.hour)?.setTextColor(mContext.resources.getColor(R.color.black))
                    }
                    else {
                        // Restores the default look so a recycled row that was highlighted does
                        // not stay red.
                        rowView?.findViewById<ImageView>(R.id.row_delimitator)?.visibility=View.VISIBLE
                        rowView?.findViewById<RelativeLayout>(R.id.relativeLayout)?.setBackgroundColor(Color.WHITE)
                        rowView?.findViewById<ImageView>(R.id.dot)?.setImageResource(R.drawable.grey_dot)
                        rowView?.findViewById<TextView>(R.id.text_2)?.setTextColor(mContext.resources.getColor(R.color.black))
                        rowView?.findViewById<TextView>(R.id.hour)?.setTextColor(mContext.resources.getColor(R.color.program_group_title_color))
                    }


            return rowView!!
        }


        override fun getCount(): Int {
            return mlist!!.size
        }

        /**
         * Ids are positions, so they change when the list order changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }
