/*
 * Shows one stored contact, picked by the hosting activity's contactId extra, and lets the user
 * edit it, delete it or call it. The view model loads the contact before its LiveData is observed.
 * The observer then fills the fields and hides the mobile rows when there is no mobile number. The
 * click handlers read the same loaded contact, so they expect it to have arrived.
 */
package com.teldaza.hxb.mobile.ui.contactdetail

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.teldaza.hxb.mobile.CallActivityA
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.ui.GroupCall
import com.teldaza.hxb.mobile.ui.P2PSingleCall
import com.teldaza.hxb3288a.base.toast

class ContactDetailFragment: Fragment(){
    private lateinit var unbinder: Unbinder
    private val contactDetailViewModel: ContactDetailViewModel by viewModels()

    @OnClick(R.id.button_edit)
    fun onEditClick(view: View) {
        // Passes the loaded contact's uid, hxbNumber and fullName as navigation arguments. uid is
        // asserted non-null, so a tap before the contact has loaded throws.
        val action = ContactDetailFragmentDirections.actionContactDetailFragmentToAddMemberFragment()
        action.id = contactDetailViewModel.contact.value?.uid!!
        action.number = contactDetailViewModel.contact.value?.hxbNumber
        action.name = contactDetailViewModel.contact.value?.fullName
        findNavController().navigate(action)

    }

    @OnClick(R.id.button_delete)
    fun onDeleteClick(view: View) {
        contactDetailViewModel.deleteContact()
        toast(this, "删除成功")
        // Finishes the hosting activity right after the delete is launched, without waiting for
        // the database write to complete.
        activity?.finish()
    }

    @OnClick(R.id.text_mobile_number)
    fun onMobileNumberClick(view: View){

    }

    @OnClick(R.id.text_hxb_number)
    fun onHxbNumberClick(view: View){
        // makeCall picks a single or group call from the number's length and throws for blank, own
        // or wrongly sized numbers. The call log row is queued before the call screen opens.
        val call = contactDetailViewModel.makeCall(contactDetailViewModel.contact.value?.hxbNumber!!)
        val calledNumber = when(call) {
            is P2PSingleCall -> call.number
            is GroupCall -> call.groupNumber
            else -> throw IllegalStateException("call is Unknow type")
        }
        contactDetailViewModel.insertCallLog()
        context?.let {
            CallActivityA.open(it,call)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view bindings made in onCreateView, since the view is gone while the
        // fragment instance may live on.
        unbinder.unbind()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(R.layout.fragment_contact_detail, container, false)

        unbinder = ButterKnife.bind(this, root)

        ViewCompat.setTranslationZ(root, -1f)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to -1 when the activity carries no contactId extra.
        val contactId = requireActivity().intent.getLongExtra("contactId", -1)
        // This must come before observe, because loadContact swaps the contact LiveData object. An
        // observer attached earlier would stay on the empty placeholder and never receive data.
        contactDetailViewModel.loadContact(contactId)
        contactDetailViewModel.contact.observe(viewLifecycleOwner, Observer {
            // Skips null emissions, such as when no row matches the id.
            if (it == null) {
                return@Observer
            }
            requireView().findViewById<TextView>(R.id.text_name).text = it.fullName
            requireView().findViewById<TextView>(R.id.text_hxb_number).text = it.hxbNumber
            requireView().findViewById<TextView>(R.id.text_mobile_number).text = it.mobileNumber
            requireView().findViewById<TextView>(R.id.text_mobile_type).text = "手机"
            // An 8-character number gets the first label and an 11-character one the second. Any
            // other length, or a null number, gets the fallback label.
            if (it.hxbNumber?.length == 8) {
                requireView().findViewById<TextView>(R.id.text_hxb_type).text = "会小宝终端"
            } else if (it.hxbNumber?.length == 11) {
                requireView().findViewById<TextView>(R.id.text_hxb_type).text = "会小宝移动端"
            } else {
                requireView().findViewById<TextView>(R.id.text_hxb_type).text = "未知设备"
            }
            Log.e("Test", "it.mobileNumber: "+it.mobileNumber)
            val group = requireView().findViewById<Group>(R.id.group_phone_number)
            // A null, empty or whitespace-only mobile number hides the whole phone-number group.
            if (it.mobileNumber.isNullOrBlank()){
                group.visibility= View.GONE
            }else{
                group.visibility= View.VISIBLE
            }
        })
    }
}
