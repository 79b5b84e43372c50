/*
 * Shows the logged-in user's call history as a list and redials an entry when it is tapped.
 * onCreateView inflates and binds the view, and onViewCreated sets the list's layout manager and
 * adapter. Each change in the activity-scoped RecentViewModel's callLogs is pushed into the
 * adapter. A tap goes through redial, which records a new log entry, asks the ViewModel to build a
 * call and opens the call screen with it.
 */
package com.teldaza.hxb.mobile.ui.recent

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.teldaza.hxb.mobile.CallActivityA
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.entity.CallLog
import com.teldaza.hxb3288a.base.toast

class RecentFragment : Fragment() {

    /**
     * The ViewModel is scoped to the host activity, so it and its callLogs outlive this fragment's
     * view.
     */
    private val recentViewModel: RecentViewModel by activityViewModels<RecentViewModel>()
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
        val view = inflater.inflate(R.layout.fragment_rencent, container, false)
        // The Unbinder is kept so onDestroyView can release the bindings, and onDestroyView needs
        // this line to have run first.
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().let {
            it.findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(this@RecentFragment.context)
                adapter = RecentRecyclerAdapter(::redial)
            }
            // Observing with viewLifecycleOwner stops updates once the view is destroyed. Each
            // emission replaces the whole adapter list and redraws every row.
            recentViewModel.callLogs.observe(viewLifecycleOwner) { callLogs: List<CallLog> ->
                Log.d("RecentFragment", "" + callLogs)
                with(requireView().findViewById<RecyclerView>(R.id.recyclerView)) {
                    (adapter as? RecentRecyclerAdapter)?.also {
                        it.data = callLogs
                        it.notifyDataSetChanged()
                    }

                }
            }
        }
    }

    private fun redial(view: View, callLog: CallLog) {
        val number = callLog.number ?: return
        // The call is logged before makeCall validates the number, so a number that makeCall
        // rejects is still recorded; the rejection is shown as a toast.
        recentViewModel.insertCallLog(number)
        // makeCall reports a bad number by throwing. Its message, if it has one, is toasted and
        // redial returns without opening a call.
        val call = runCatching { recentViewModel.makeCall(number) }
            .onFailure { e -> e.message?.let { toast(it) } }.getOrNull() ?: return
        context ?: return
        CallActivityA.open(context!!, call)
    }
}
