/*
 * Shows an incoming-call screen for an invitation passed in as a navigation argument. It copies
 * the invitation's sessions into the activity-scoped room state, plays a local ring and lets the
 * user accept or reject. Accept, reject, timeout and hangup requests all go through
 * RoomClientRepository. The dbyViewModel join is set to the room id on entry and cleared to null
 * on reject, timeout and auto-hangup. Two RxBus topics drive the rest: an invite-notify
 * acknowledgement moves on to the call-control screen, and a release event drops the other session
 * from the room. The bus registrations are undone and the ring stopped in onDestroy.
 */
package com.teldaza.hxb.mobile.ui.call

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import butterknife.ButterKnife
import butterknife.Unbinder
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle3.LifecycleProvider
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.util.Log.FileLog
import com.teldaza.hxb.mobile.util.RingtoneManagement.LocalRingManagement
import com.teldaza.hxb.mobile.util.RxBus.RxBus
import com.teldaza.hxb.mobile.util.RxBus.RxSchedulersHelper
import com.teldaza.hxb.roomclient.action.InviteNotifyResp
import com.teldaza.hxb.roomclient.event.InviteNotifyEvent
import com.teldaza.hxb.roomclient.event.ReleaseEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class RedFragment : Fragment() {

    private lateinit var unbinder: Unbinder

    /**
     * RxLifecycle provider: bindToLifecycle disposes a stream at the lifecycle event that mirrors
     * the one current when it was subscribed.
     */
    private val provider: LifecycleProvider<Lifecycle.Event> = AndroidLifecycle.createLifecycleProvider(this)
    /**
     * Activity-scoped, so these view models outlive this fragment and are shared with other
     * fragments of the same activity; redViewModel lives only as long as this fragment.
     */
    private val dbyViewModel: DbyViewModel by activityViewModels()
    private val roomViewModel: RoomViewModel by activityViewModels()
    private val redViewModel: RedViewModel by viewModels()
    private val args: RedFragmentArgs by navArgs()

    /**
     * Holds the ring-start subscription so onDestroy can clear it.
     */
    private val compositeDisposable = CompositeDisposable()

    private lateinit var inviteNotifyEvent: InviteNotifyEvent
    private var hangupBeanObservable: Observable<Boolean>? = null
    private lateinit var releaseBeanObservable: Observable<ReleaseEvent>
    private lateinit var inviteNotifyRespObservable: Observable<InviteNotifyResp>

    private val logger = FileLog.getLogger(RedFragment::class.java)
    /**
     * Set by the first timeout that acts, so the coroutine timer and the Rx timer cannot both time
     * out the same call.
     */
    private var timedOut = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_red, container, false)
        // The binding is released in onDestroyView through unbinder.
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inviteNotifyEvent = args.inviteNotifyEvent

        // The topic key must match the posting side, and onDestroy unregisters with the same key
        // and observable.
        inviteNotifyRespObservable = RxBus.get().register("invite_notify_ack_notify_call_activity", InviteNotifyResp::class.java)
        inviteNotifyRespObservable.compose(provider.bindToLifecycle())
            .compose(RxSchedulersHelper.io_main())
            .subscribe({ t -> this.respInviteNotify(t) }, { error: Throwable ->
                error.printStackTrace()
            })
        releaseBeanObservable =
            RxBus.get().register("release_observable", ReleaseEvent::class.java)
        releaseBeanObservable.compose(provider.bindToLifecycle())
            .compose(RxSchedulersHelper.io_main())
            .subscribe({ t -> this.respRelease(t) }, { error: Throwable ->
                error.printStackTrace()
            })

        Log.e(TAG, "inviteNotifyBean $inviteNotifyEvent")
        // The invitation's sessions are replayed into roomViewModel before sessionsJoin is read
        // below, so the single or group choice sees them.
        val room = inviteNotifyEvent.room
        val roomId = room.id
        room.sessionsJoin?.let {
            for (s in it) {
                roomViewModel.onJoinRoom(s)
            }
        }
        room.sessionsCall?.let {
            for (s in it) {
                roomViewModel.onStartCallRoom(s)
            }
        }
        room.videoDevices?.let {
            roomViewModel.videoDevices(it)
        }
        Log.e(
            TAG,
            "roomViewModel.sessionsCall: ${roomViewModel.sessionsCall.value?.toTypedArray()?.contentToString()}"
        )

        // A null list of accepting terminals leaves the caller name, and the number logged below,
        // as "".
        val accName = inviteNotifyEvent.otherAcceptTermIds?.get(0) ?: ""

        val sessionsJoin = roomViewModel.sessionsJoin.value

        // More than one join session selects the group layout, which lists every term id with its
        // leading zeros stripped, e.g. "0012" becomes "12" and "000" becomes "".
        if (!sessionsJoin.isNullOrEmpty() && sessionsJoin.size > 1) {
            requireView().findViewById<ImageView>(R.id.head_portrait).setImageResource(R.drawable.if_icon_group_filled)
            requireView().findViewById<TextView>(R.id.user_name).text = getString(R.string.invite_you_meetings).format(accName.trimStart('0'))
            val otherParticipants = roomViewModel.getTermIdsAll().joinToString(separator = ",") { it.trimStart('0') }
            requireView().findViewById<TextView>(R.id.phone_state).text = getString(R.string.other_participants) + otherParticipants
        } else {
            requireView().findViewById<ImageView>(R.id.head_portrait).setImageResource(R.drawable.if_icon_user)
            requireView().findViewById<TextView>(R.id.user_name).text = "%s".format(accName.trimStart('0'))
            requireView().findViewById<TextView>(R.id.phone_state).text = getString(R.string.invite_you_meeting)
        }
        // Bound to the view lifecycle. Once the call sessions report empty, the invitation is hung
        // up and the join is cleared.
        roomViewModel.isSessionsCallEmpty.observe(viewLifecycleOwner) {
            Log.e(TAG, "isSessionsCallEmpty: $it")
            if (it == true) {
                logger.info("${SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA).format(Date())} AutoHangup-----isSessionsCallEmpty true")
                reqHangup()
                dbyViewModel.join(null)
            }
        }
        // Joins the room before ringing starts; each exit path except accept resets the join to
        // null.
        dbyViewModel.join(roomId)
        startPlayLocalRing()
        requireView().findViewById<ImageButton>(R.id.button_accept).setOnClickListener {
            // A tap is honoured only while the state is BE_CALLED. Accept logs with type "1",
            // while reject, timeout and release log with "3".
            if (RoomClientRepository.state.value == RoomClientRepository.State.BE_CALLED) {
                redViewModel.insertCallLog(inviteNotifyEvent.otherAcceptTermIds?.get(0) ?: "", "1")
                reqAccept()
            }
        }
        requireView().findViewById<ImageButton>(R.id.button_reject).setOnClickListener {
            Log.e(TAG, "onRejectClick")
            redViewModel.insertCallLog(inviteNotifyEvent.otherAcceptTermIds?.get(0) ?: "", "3")
            stopPlayLocalRing()
            reqReject()
            // reqReject also clears the join, so it is set to null twice on this path.
            dbyViewModel.join(null)
        }
        // First timer: tied to the fragment's lifecycleScope, it calls timeout(0) after 30000 ms
        // unless the fragment is destroyed first.
        lifecycleScope.launch {
            delay(30000)
            timeout(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Second timer: take(1) keeps only the first tick, value 0, after 30 s. It is subscribed
        // in onResume, so it is disposed at ON_PAUSE, and each resume starts a fresh 30 s wait.
        Observable.interval(30, 1, TimeUnit.SECONDS)
            .compose(provider.bindToLifecycle())
            .take(1)
            .compose(RxSchedulersHelper.io_main())
            .subscribe { t: Long -> this.timeout(t) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the ring for exits that did not stop it themselves, such as timeout, release or
        // navigation.
        stopPlayLocalRing()
        RxBus.get().unregister("invite_notify_ack_notify_call_activity", inviteNotifyRespObservable)
        RxBus.get().unregister("release_observable", releaseBeanObservable)
        compositeDisposable.clear()
    }

    private fun startPlayLocalRing() {
        // interval(0, 0, ms) with take(1) emits once right away on the io scheduler, so playMusic
        // runs off the main thread.
        val disposable = Observable.interval(0, 0, TimeUnit.MILLISECONDS)
            .compose(RxSchedulersHelper.io())
            .take(1)
            .subscribe { LocalRingManagement.getInstance().playMusic(R.raw.called) }
        compositeDisposable.add(disposable)
    }

    private fun stopPlayLocalRing() {
        // Stops only when the ring is playing, so calling this again or before the ring starts
        // does nothing.
        if (LocalRingManagement.getInstance().isPlaying) {
            LocalRingManagement.getInstance().stop()
        }
    }

    private fun timeout(time: Long) {
        Log.e(TAG, "timeout $time")
        // A call still in BE_CALLED when the timer fires counts as unanswered. An offline server
        // also ends it, whatever the state. Of the two timers, only the first ends it.
        if (!timedOut && (RoomClientRepository.serverState == RoomClientRepository.ServerState.offline
            || RoomClientRepository.state.value == RoomClientRepository.State.BE_CALLED)
        ) {
            timedOut = true
            // Logs the missed call before the timeout request is sent.
            redViewModel.insertCallLog(inviteNotifyEvent.otherAcceptTermIds?.get(0) ?: "", "3")
            reqTimeout()
        }
    }

    /**
     * Only stops the ring and sends the accept; moving to the call screen waits for
     * respInviteNotify.
     */
    private fun reqAccept() {
        stopPlayLocalRing()
        val sessionId = inviteNotifyEvent.sessionId
        RoomClientRepository.acceptCall(sessionId)
    }

    private fun reqReject() {
        val sessionId = inviteNotifyEvent.sessionId
        RoomClientRepository.rejectCall(sessionId)
        // Clears the join right after the reject request is sent.
        dbyViewModel.join(null)
    }

    private fun reqTimeout() {
        Log.e(TAG, "reqTimeout")
        val sessionId = inviteNotifyEvent.sessionId
        RoomClientRepository.timeoutCall(sessionId)
        // Clears the join after the timeout request, as reject does.
        dbyViewModel.join(null)
    }

    private fun reqHangup() {
        RoomClientRepository.hangup()
    }

    /**
     * Records a type "3" log entry and removes the other party's session from roomViewModel
     * through onLeaveRoom.
     */
    private fun respRelease(bean: ReleaseEvent) {
        Log.e(TAG, "respRelease: $bean")
        redViewModel.insertCallLog(inviteNotifyEvent.otherAcceptTermIds?.get(0) ?: "", "3")
        roomViewModel.onLeaveRoom(bean.otherSessionId)
    }

    /**
     * The response body is only logged. dbyViewModel.enterAfterJoined runs before the navigation
     * to the call-control screen.
     */
    private fun respInviteNotify(resp: InviteNotifyResp) {
        Log.e(TAG, "respInviteNotify: $resp")
        dbyViewModel.enterAfterJoined()
        findNavController().navigate(
            RedFragmentDirections.actionRedFragmentToCallControlFragment()
        )
    }

    companion object {
        private const val TAG = "RedFragment"
    }
}
