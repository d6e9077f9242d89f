/*
 * Shows search results in a RecyclerView, one row per SearchResult: the start time cut to hours
 * and minutes, and a four-line text of name, title, singer and tone.
 */
package com.galvetra.radioclassique.phone.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvetra.radioclassique.common.model.SearchResult
import com.galvetra.radioclassique.phone.R
import java.text.SimpleDateFormat

class SearchAdapter(val items : ArrayList<SearchResult>, val cont:Context):RecyclerView.Adapter<SearchAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ViewHolder
    {
        var v : View = LayoutInflater.from(cont).inflate(R.layout.search_item_result, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val searchItem = items[position]

        if (searchItem != null) {
            // A parse failure is printed and swallowed; the description below is then not set for
            // that row.
            try {
                var date:String?= searchItem.begin_ts

                // With no begin_ts the hour text is left as is, so a recycled row keeps its
                // earlier time. Example: 14:05:30 becomes 14:05.
                if(date!=null && holder.hour!=null) {
                    var formater: SimpleDateFormat = SimpleDateFormat("HH:mm")
                    var d: java.util.Date = SimpleDateFormat("HH:mm:ss").parse(date)
                    holder.hour?.text= formater.format(d)
                }
                // Null fields appear as the text null, since Kotlin string concatenation writes
                // them that way.
                holder.description?.text=searchItem.name+System.getProperty("line.separator")+searchItem.title+System.getProperty("line.separator")+searchItem.singer+System.getProperty("line.separator")+searchItem.tone
            }
            catch (e:Exception){e.printStackTrace()}
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val hour: TextView? = view.findViewById(R.id.hour)
        val description: TextView? = view.findViewById(R.id.text_1)
        val row_delimitator: ImageView? = view.findViewById(R.id.row_delimitator)
    }
}
