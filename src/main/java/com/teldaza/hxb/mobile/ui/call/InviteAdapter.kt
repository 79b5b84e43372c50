/*
 * Shows contacts as rows with a checkbox so the user can pick people to invite. Each checkbox
 * click records its state in a map keyed by the contact, and binding reads that map back, so
 * choices survive view recycling. Replacing the list or the banned numbers drops selections that
 * no longer belong in the map. Contacts whose number is banned lose their checkbox and show a
 * status text instead.
 */
package com.teldaza.hxb.mobile.ui.call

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

import kotlinx.android.synthetic.main.item_invite.*

class InviteAdapter constructor(private val onClickListener: ((View, Contact) -> Unit)? = null) :
    RecyclerView.Adapter<ItemHolder>() {

    private var mData: List<Contact> = listOf()
    private var mBanTermIds: List<String> = listOf()

    fun setData(list: List<Contact>) {
        this.mData = list
        // Drop selections for contacts that are no longer in the list
        val filterList = mCheckBoxMap.keys.filter {
            list.find { contact -> contact.hxbNumber == it.hxbNumber } == null
        }
        filterList.forEach(mCheckBoxMap::remove)
    }

    fun setBanTermIds(list: List<String>) {
        this.mBanTermIds = list
        // Banned contacts cannot stay selected
        val filterList = mCheckBoxMap.keys.filter {
            mBanTermIds.contains(it.hxbNumber)
        }
        filterList.forEach(mCheckBoxMap::remove)
    }

    // Unchecking stores false rather than removing the entry, so readers must check the value, not
    // just the key.
    private val mCheckBoxMap = mutableMapOf<Contact, Boolean>()

    val selectedContacts: List<Contact>
        get() {
            // The map keeps insertion order, so the result lists contacts in the order they were
            // first clicked.
            val checkedContacts = mutableMapOf<Contact, Boolean>()
            mCheckBoxMap.forEach { (contact: Contact, checked) ->
                if (checked) {
                    checkedContacts[contact] = checked
                }
            }
            return checkedContacts.keys.toList()
        }

    override fun getItemCount(): Int = mData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_invite, parent, false)
        )
    }

    override fun onViewRecycled(holder: ItemHolder) {
        super.onViewRecycled(holder)
        // Resetting here matters because binding sets isChecked only when the map has an entry;
        // otherwise a reused row would show the previous contact's tick.
        holder.check_box.tag = null
        holder.check_box.visibility = View.VISIBLE
        holder.check_box.isChecked = false
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val contact = mData[position]
        holder.name.text = contact.fullName
        holder.number.text = contact.hxbNumber
        // Stores the bound contact for the checkbox listener, which records each click under this
        // key.
        holder.check_box.tag = contact
        val check = mCheckBoxMap[contact]
        if (check != null) {
            Log.e("InviteAdapter", "check_box onBindViewHolder $check ")
            holder.check_box.isChecked = check
        }
        if (mBanTermIds.contains(contact.hxbNumber.toString())) {
            holder.check_box.visibility = View.GONE
            holder.text_status.visibility = View.VISIBLE
        } else {
            holder.check_box.visibility = View.VISIBLE
            holder.text_status.visibility = View.GONE
        }
        holder.check_box.setOnClickListener {
            it as CheckBox
            val tag = it.tag as Contact?
            if (tag != null) {
                mCheckBoxMap[tag] = it.isChecked
            }
            Log.e("InviteAdapter", "check_box setOnClickListener $mCheckBoxMap")
        }
        holder.containerView.setOnClickListener {
            // Tapping the row toggles only a visible checkbox, then callOnClick runs the checkbox
            // listener so the new state reaches the map; the outer listener fires even for banned
            // rows.
            if (holder.check_box.visibility != View.GONE && holder.check_box.visibility != View.INVISIBLE) {
                holder.check_box.isChecked = !holder.check_box.isChecked
                holder.check_box.callOnClick()
            }
            onClickListener?.invoke(it, contact)
        }
    }
}
