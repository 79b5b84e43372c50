/*
 * Shows the contact list in a RecyclerView and sends user actions onward. The add button goes to
 * AddMemberFragment, and tapping a row opens ContactDetailActivity with that contact's uid. The
 * view model is scoped to the activity, so the filtered list is shared with other fragments of the
 * same activity. On each emission of the list, the adapter's data is replaced and the whole list
 * is redrawn. ButterKnife bindings made in onCreateView are released in onDestroyView.
 */
package com.teldaza.hxb.mobile.ui.contact

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.teldaza.hxb.mobile.ContactDetailActivity
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.entity.Contact

class ContactFragment : Fragment() {
    private lateinit var unbinder: Unbinder

    /**
     * Activity scope keeps the same view model instance when this fragment's view is recreated.
     */
    private val contactViewModel: ContactViewModel by activityViewModels()

    @OnClick(R.id.add_contact)
    fun onAddContactClick(view: View) {
        val action = ContactFragmentDirections.actionNavigationContactToAddMemberFragment()
        findNavController().navigate(action)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_contact, container, false)
        unbinder = ButterKnife.bind(this, rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)

        val recyclerViewAdapter =
            ContactRecyclerAdapter(::openContactDetailActivity)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = recyclerViewAdapter
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not add a second one.
        contactViewModel.contactFilterList().observe(viewLifecycleOwner, Observer<List<Contact>> { list ->
            Log.e("ContactFragment", "list size: " + list.size)
            // If the adapter is not a ContactRecyclerAdapter, the cast gives null and the update
            // is skipped.
            val adapter: ContactRecyclerAdapter? = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? ContactRecyclerAdapter
            adapter?.data = list
            adapter?.notifyDataSetChanged()
        })
    }

    private fun openContactDetailActivity(v: View, contact: Contact) {
        val intent = Intent(context, ContactDetailActivity::class.java)
        // The contact's uid travels under the key "contactId".
        intent.putExtra("contactId", contact.uid)
        startActivity(intent)
    }
}
