/*
 * Binds call log entries to rows that show the number and start time. The type icon is shown only
 * for entries whose type is "2", which is the value RecentViewModel.insertCallLog writes. The
 * owner sets data and calls notifyDataSetChanged itself, and the adapter never changes data.
 */
package com.teldaza.hxb.mobile.ui.recent

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.entity.CallLog
import com.teldaza.hxb.mobile.ui.ItemHolder

class RecentRecyclerAdapter(private val onClickListener: ((view: View, callLog: CallLog) -> Unit)? = null) :
    RecyclerView.Adapter<ItemHolder>() {
    /**
     * Starts empty, so the list shows no rows until the first assignment.
     */
    var data: List<CallLog> = listOf();
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_calllog, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val callLog = data[position]
        holder.containerView.findViewById<TextView>(R.id.text_name).text = callLog.number
        holder.containerView.findViewById<TextView>(R.id.text_sub).text = callLog.startTime.toString()
        if (callLog.type == "2")
            holder.containerView.findViewById<ImageView>(R.id.icon_type).visibility = View.VISIBLE
        else
            holder.containerView.findViewById<ImageView>(R.id.icon_type).visibility = View.GONE
        // The click reads data at the bound position when the row is tapped, from whatever list
        // data holds at that moment. With no listener, a tap does nothing.
        holder.containerView.setOnClickListener { v ->
            onClickListener?.invoke(v, this.data[position])
        }

    }
}
