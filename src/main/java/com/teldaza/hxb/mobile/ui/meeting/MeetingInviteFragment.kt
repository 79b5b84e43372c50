/*
 * Shows the contact list with a checkbox per row and returns the chosen contacts' numbers to the
 * calling activity. The contact view model's filtered list is observed and pushed into a
 * MeetingInviteRecyclerAdapter, which holds the selection. The OK button reads that selection and
 * finishes the host activity with it.
 */
package com.teldaza.hxb.mobile.ui.meeting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.entity.Contact
import com.teldaza.hxb.mobile.ui.contact.ContactViewModel

class MeetingInviteFragment : Fragment() {

    /**
     * Scoped to this fragment, so its state is not shared with other fragments.
     */
    private val contactViewModel: ContactViewModel by viewModels()
    private lateinit var unbinder: Unbinder

    override fun onDestroyView() {
        super.onDestroyView()

        unbinder.unbind()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_meeting_invite, container, false)

        unbinder = ButterKnife.bind(this, view)

        // Lowers the root view's Z by one, so it draws below sibling views whose Z is zero or
        // higher.
        ViewCompat.setTranslationZ(view, -1.0F)

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@MeetingInviteFragment.context)
            // Created without a click listener and with an empty list; rows arrive through the
            // observer below.
            adapter = MeetingInviteRecyclerAdapter()
        }

        contactViewModel.contactFilterList().observe(viewLifecycleOwner, object : Observer<List<Contact>> {

            override fun onChanged(list: List<Contact>) {
                Log.e("ContactFragment", "list size: ${list.size}")
                requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter?.apply {
                    if (this is MeetingInviteRecyclerAdapter) {
                        // Each change replaces the whole list and redraws every row. The adapter's
                        // selection is kept, so a contact filtered out stays selected and is still
                        // returned on OK.
                        data = list
                        notifyDataSetChanged()
                    }
                }
            }
        })
    }

    @OnClick(R.id.button_ok)
    fun onOKClick(view: View) {
        val intent = Intent()

        val numbers = ArrayList<String>()
        (requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as? MeetingInviteRecyclerAdapter)?.let {
            // Contacts without an hxbNumber are dropped, and numbers keep the order in which their
            // boxes were ticked. The list stays empty if nothing is selected or the adapter is not
            // the expected type.
            numbers.addAll(it.selected
                .mapNotNull { it.hxbNumber })
        }
        // This is the same key that MeetingFragment.onActivityResult reads.
        intent.putStringArrayListExtra("numbers", numbers)
        activity?.apply {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
