/*
 * Lets the user start a call to a typed terminal id, or pick invitees and start a multi-party
 * call. Camera and mic choices are kept in the activity-scoped MeetingViewModel. ButterKnife binds
 * the click handlers when the view is created and unbinds them when it is destroyed. The invite
 * path launches another activity for a result, then passes the returned numbers to the view model
 * and to CallActivityA.
 */
package com.teldaza.hxb.mobile.ui.meeting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.teldaza.hxb.mobile.CallActivityA
import com.teldaza.hxb.mobile.MeetingCallInviteActivity
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.ui.P2PMultiCall
import com.teldaza.hxb3288a.base.hideKeyboard
import com.teldaza.hxb3288a.base.toast

class MeetingFragment : Fragment() {

    /**
     * Scoped to the host activity, so other fragments of that activity see the same camera, mic
     * and inviteIds values.
     */
    private val meetingViewModel: MeetingViewModel by activityViewModels()

    /**
     * Set in onCreateView and released in onDestroyView, so each bind is paired with one unbind.
     */
    private lateinit var unbinder: Unbinder

    companion object {
        /**
         * Tags the invite request so onActivityResult acts only on that activity's answer.
         */
        private const val REQUEST_CODE = 17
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
        val view = inflater.inflate(R.layout.fragment_meeting, container, false)

        unbinder = ButterKnife.bind(this, view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    @OnClick(R.id.button_enter)
    fun onEnterClick(view: View) {
        val edt = requireView().findViewById<EditText>(R.id.edit_text_term_id)
        val termId = edt.text.toString()
        try {
            hideKeyboard()
            // The log entry is written before makeCall, so it is kept even when makeCall throws.
            // Any throwable from these steps becomes a toast of its message, or is dropped
            // silently if it has none.
            meetingViewModel.insertCallLog(termId)
            val call = meetingViewModel.makeCall(termId)
            context?.let { CallActivityA.open(it, call) }
        } catch (e: Throwable) {
            e.message?.let { toast(it) }
        }
    }

    @OnClick(R.id.switch_camera)
    fun onCameraClick(view: Switch) {
        // isChecked is read after the click has toggled the switch, so the view model receives the
        // new state.
        meetingViewModel.camera = view.isChecked
    }

    @OnClick(R.id.switch_mic)
    fun onMicClick(view: Switch) {
        meetingViewModel.mic = view.isChecked
    }

    @OnClick(R.id.button_invite)
    fun onInviteClick(view: View) {
        startActivityForResult(Intent(context, MeetingCallInviteActivity::class.java), REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("MeetingFragment", "onActivityResult: requestCode: $requestCode, resultCode: $resultCode")

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val numbers = data!!.getStringArrayListExtra("numbers")
            Log.e("MeetingFragment", "data: $numbers")
            // inviteIds is updated even for an empty list, but a call opens only when at least one
            // number came back.
            meetingViewModel.inviteIds.value = numbers
            if (!numbers.isNullOrEmpty()) context?.let { CallActivityA.open(it, P2PMultiCall(numbers)) }
        }
    }
}
