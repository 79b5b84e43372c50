/*
 * Shows each contact's full name in a row inflated from list_item_contact, and passes the tapped
 * row's view and contact to the optional click callback.
 */
package com.teldaza.hxb.mobile.ui.contact

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.entity.Contact
import com.teldaza.hxb.mobile.ui.ItemHolder

/**
 * @description 联系人适配器。
 */
class ContactRecyclerAdapter(private val onClickListener: ((view: View, data: Contact) -> Unit)? = null) : RecyclerView.Adapter<ItemHolder>() {

    /**
     * Replaced as a whole list; the setter does not notify the adapter, so callers must refresh it
     * after assigning.
     */
    var data = listOf<Contact>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_contact, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.containerView.findViewById<TextView>(R.id.text_name).text = data[position].fullName
        // The contact is looked up from the current list when the row is tapped, using the
        // position from binding; with no callback, taps do nothing.
        holder.containerView.setOnClickListener { onClickListener?.invoke(it, data[position]) }
    }
}
