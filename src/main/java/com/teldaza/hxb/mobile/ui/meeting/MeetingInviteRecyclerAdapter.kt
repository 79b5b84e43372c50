/*
 * Binds contacts to checkbox rows and records which ones the user has ticked. Row taps and direct
 * checkbox changes both flow into one checked-change listener that updates the selection list.
 * Callers read that list through selected once the user is done.
 */
package com.teldaza.hxb.mobile.ui.meeting

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.entity.Contact
import com.teldaza.hxb.mobile.ui.ItemHolder

class MeetingInviteRecyclerAdapter(
    private val onClickListener: ((View, Contact) -> Unit)? = null
) : RecyclerView.Adapter<ItemHolder>() {

    /**
     * Replaced wholesale by the caller, who must then notify the adapter; the selection is not
     * cleared when it changes.
     */
    var data = emptyList<Contact>()
    private val _selected = mutableListOf<Contact>()
    /**
     * Returns the backing list itself under a read-only type, so it reflects later ticks rather
     * than a snapshot.
     */
    val selected: List<Contact>
        get() = _selected

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_meeting_invite, parent, false)
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val bean = data[position]

        holder.containerView.findViewById<TextView>(R.id.name).apply {
            text = bean.fullName
        }
        holder.containerView.findViewById<TextView>(R.id.number).apply {
            // Leading zeros are removed for display only, e.g. 00123 shows as 123; the selection
            // still holds the full number.
            text = bean.hxbNumber?.trimStart('0')
        }
        holder.containerView.findViewById<CheckBox>(R.id.check_box)
            .apply {
                // A recycled row shows this contact's selection; the old listener is dropped first
                // so it does not see the change.
                setOnCheckedChangeListener(null)
                isChecked = _selected.contains(bean)
                setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isClickable) {
                        if (isChecked) {
                            _selected.add(bean)
                        } else {
                            // Removal matches by hxbNumber rather than by equality, so every
                            // selected contact with the same number, including a null one, is
                            // dropped.
                            _selected.removeAll { it.hxbNumber == bean.hxbNumber }
                        }
                        Log.e("MeetingInviteRecyclerAdapter", "selected $_selected")
                    }
                }
            }

        holder.containerView.setOnClickListener {
            // Flipping the box fires the checked-change listener above, so a row tap updates the
            // selection before the optional listener runs.
            holder.containerView.findViewById<CheckBox>(R.id.check_box).isChecked =
                !holder.containerView.findViewById<CheckBox>(R.id.check_box).isChecked
            onClickListener?.let { listener ->
                listener(it, bean)
            }
        }
    }
}
