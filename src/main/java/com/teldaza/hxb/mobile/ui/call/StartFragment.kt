/*
 * Acts as the start destination and forwards at once based on extras in the hosting activity's
 * intent. A Call stored under CALL_POJO navigates to the green fragment with that call. Otherwise
 * an InviteNotifyEvent under NOTIFY_INFO navigates to the red fragment. With neither extra, the
 * start layout stays shown.
 */
package com.teldaza.hxb.mobile.ui.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.ui.Call
import com.teldaza.hxb.mobile.util.Log.MyLog
import com.teldaza.hxb.roomclient.event.InviteNotifyEvent

/**
 * A simple [Fragment] subclass as the start destination in the nav graph.
 */
class StartFragment : Fragment() {

	companion object {}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_start, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		MyLog.logD("StartFragment::onViewCreated: javaClass:${this.javaClass.toString()}  ")
		// The call extra takes precedence, and the return keeps the notification extra from
		// causing a second navigation.
		val pojo = activity?.intent?.getSerializableExtra("CALL_POJO") as Call?
		if (pojo !== null) {
			val actionStartFragmentToGreenFragment =
					StartFragmentDirections.actionStartFragmentToGreenFragment(pojo)
			findNavController().navigate(actionStartFragmentToGreenFragment)
			return
		}

		val notifyInfo =
				activity?.intent?.getSerializableExtra("NOTIFY_INFO") as InviteNotifyEvent?

		notifyInfo?.also {
			// This runs only when the notification extra is present.
			val actionStartFragmentToRedFragment =
					StartFragmentDirections.actionStartFragmentToRedFragment(it)
			findNavController().navigate(actionStartFragmentToRedFragment)
		}
	}

}
