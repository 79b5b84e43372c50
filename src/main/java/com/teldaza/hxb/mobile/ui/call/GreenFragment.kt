/*
 * Shows the outgoing-call waiting screen for the group, single or multi-party call passed in the
 * navigation args, sends the invite and plays a local ring while it waits. Three RxBus streams are
 * registered in onViewCreated: the invite response, the accept event and the release event. Their
 * handlers update the activity-shared RoomViewModel and DbyViewModel and then either navigate to
 * call control or hang up. termIds is filled from the call before the invite is sent, and later
 * handlers use it to pair error codes with numbers and to match the accepting terminal. Every
 * hang-up path stops the ring, calls RoomClientRepository.hangup and passes null to
 * dbyViewModel.join.
 */
package com.teldaza.hxb.mobile.ui.call

import android.annotation.SuppressLint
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
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.module.BusyMulInviteRequestBody
import com.teldaza.hxb.mobile.module.UserState
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.ui.Call
import com.teldaza.hxb.mobile.ui.GroupCall
import com.teldaza.hxb.mobile.ui.P2PMultiCall
import com.teldaza.hxb.mobile.ui.P2PSingleCall
import com.teldaza.hxb.mobile.util.ErrorTextUtils
import com.teldaza.hxb.mobile.util.Log.FileLog
import com.teldaza.hxb.mobile.util.Log.MyLog
import com.teldaza.hxb.mobile.util.RingtoneManagement.LocalRingManagement
import com.teldaza.hxb.mobile.util.RxBus.RxBus
import com.teldaza.hxb.mobile.util.RxBus.RxSchedulersHelper
import com.teldaza.hxb.mobile.util.Utils
import com.teldaza.hxb.roomclient.JsonBean
import com.teldaza.hxb.roomclient.action.InviteResp
import com.teldaza.hxb.roomclient.event.InviteAcceptEvent
import com.teldaza.hxb.roomclient.event.ReleaseEvent
import com.teldaza.hxb3288a.base.toast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GreenFragment : Fragment() {
    /**
     * Set from args in onViewCreated; observerSessionsJoin and respInvite read it, so neither may
     * run before that point.
     */
    private lateinit var call: Call
    private var groupId: String? = null
    /**
     * These three are kept as fields so that onDestroy unregisters the same instances that were
     * registered.
     */
    private lateinit var inviteRespObservable: Observable<InviteResp>
    private lateinit var inviteAcceptEventObservable: Observable<InviteAcceptEvent>
    private lateinit var releaseBeanObservable: Observable<ReleaseEvent>

    /**
     * bindToLifecycle ends each subscription at the lifecycle event that matches the one it was
     * bound in.
     */
    private val provider = AndroidLifecycle.createLifecycleProvider(this)
    /**
     * The view models are activity-scoped, so groupId, sessions and the join state outlive this
     * fragment's navigation to call control.
     */
    private val dbyViewModel: DbyViewModel by activityViewModels()
    private val roomViewModel: RoomViewModel by activityViewModels()
    private val args: GreenFragmentArgs by navArgs()
    /**
     * Order matters, because respInvite pairs resp.errorcodes[i] with termIds[i].
     */
    private val termIds = ArrayList<String>()
    private lateinit var unbinder: Unbinder
    private val logger = FileLog.getLogger(GreenFragment::class.java)
    /**
     * Holds the ring start and the delayed error hang-up; onDestroy clears both.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }

    override fun onResume() {
        super.onResume()
        // interval(30, 1) with take(1) emits once, after 30 s. It is bound in onResume, so it ends
        // at onPause, and each return to the screen restarts the 30 s wait.
        Observable.interval(30, 1, TimeUnit.SECONDS)
            .compose(provider.bindToLifecycle())
            .take(1)
            .compose(RxSchedulersHelper.io_main())
            .subscribe {
                val format = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.CHINA
                ).format(Date())
                Log.d(TAG, "AutoHangup-----30s hangup $format")
                reqHangup();
                dbyViewModel.join(null)
            }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_green, container, false)
        // This binding is what wires the @OnClick handler onRejectClick to the view.
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "Recall-----onViewCreated ")
        // The runtime type of the call picks the branch; each branch fills termIds and sets the
        // header image and texts.
        call = args.call
        if (call is GroupCall) {
            val groupCall = call as GroupCall
            // Stores the group number that reqInvite later reads from roomViewModel.groupId;
            // termIds stays empty for group calls.
            roomViewModel.setGroupId(groupCall.groupNumber)
            val headPortrait = requireView().findViewById<ImageView>(
                R.id.head_portrait
            )
            headPortrait.setImageResource(R.drawable.if_icon_user)
            val userName = requireView().findViewById<TextView>(R.id.user_name)
            userName.text = ""
            val phoneState = requireView().findViewById<TextView>(R.id.phone_state)
            phoneState.text = "正在进入会议..."
        } else if (call is P2PSingleCall) {
            val p2PSingleCall = call as P2PSingleCall
            termIds.add(p2PSingleCall.number)
            val headPortrait = requireView().findViewById<ImageView>(
                R.id.head_portrait
            )
            headPortrait.setImageResource(R.drawable.if_icon_user)
            val userName = requireView().findViewById<TextView>(R.id.user_name)
            // Leading zeros are trimmed for display only, so "00123" shows as "123" while termIds
            // keeps "00123".
            userName.text = p2PSingleCall.number.trimStart('0')
            val phoneState = requireView().findViewById<TextView>(R.id.phone_state)
            phoneState.text = getString(R.string.waiting_for_answer)
        } else if (call is P2PMultiCall) {
            val p2PMultiCall = call as P2PMultiCall
            // All invite numbers are added in their given order, which respInvite relies on when
            // it indexes errorcodes.
            termIds.addAll(p2PMultiCall.inviteNumbers)
            val headPortrait = requireView().findViewById<ImageView>(
                R.id.head_portrait
            )
            headPortrait.setImageResource(R.drawable.if_icon_group_filled)
            val userName = requireView().findViewById<TextView>(R.id.user_name)
            userName.text = getString(R.string.initiating_multi_person_meeting)
            val phoneState = requireView().findViewById<TextView>(R.id.phone_state)
            phoneState.text = (getString(R.string.other_participants)
                    + p2PMultiCall.inviteNumbers.joinToString(","){it.trimStart('0')})
        }else {
            Log.e(TAG, "call pojo is not right")
        }
        Log.e(TAG, "termIds: $termIds")

        requireView().findViewById<ImageButton>(R.id.button_hangup).setOnClickListener {
            val format = SimpleDateFormat(
                "yyyy-MM-dd-HH:mm:ss",
                Locale.CHINA
            ).format(Date())
            logger.info("$format button_hangup.setOnClickListener")
            reqHangup()
            dbyViewModel.join(null)
        }
        // Hang up automatically when nobody has answered within 30 seconds
        lifecycleScope.launch {
            delay(30000)
            val format = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.CHINA
            ).format(Date())
            logger.info("$format AutoHangup-----30s hangup ")
            reqHangup()
            dbyViewModel.join(null)
        }

        // The streams are subscribed before reqInvite runs, so a reply that arrives right after
        // the request already has a handler.
        inviteRespObservable = RxBus.get().register(InviteResp::class.java)
        inviteRespObservable.compose(provider.bindToLifecycle())
            .compose(RxSchedulersHelper.io_main())
            .subscribe(this::respInvite, Throwable::printStackTrace)

        inviteAcceptEventObservable = RxBus.get().register(InviteAcceptEvent::class.java)
        inviteAcceptEventObservable.compose(provider.bindToLifecycle())
            .compose(RxSchedulersHelper.io_main())
            .subscribe(this::respInviteAccept, Throwable::printStackTrace)

        // The release stream uses a string key, and onDestroy unregisters it with the same key.
        releaseBeanObservable = RxBus.get().register("release_observable", ReleaseEvent::class.java)
        releaseBeanObservable.compose(provider.bindToLifecycle())
            .compose(RxSchedulersHelper.io_main())
            .subscribe(this::respRelease, Throwable::printStackTrace)

        // Group calls pass the id set above. P2P calls pass whatever value the shared view model
        // currently holds.
        reqInvite(termIds.toTypedArray(), roomViewModel.groupId.value)
        startPlayLocalRing()
    }

    /**
     * Registered only in respInvite and ignored for group calls. When the joined-session set
     * becomes empty, it waits 2 s, then hangs up.
     */
    private val observerSessionsJoin = Observer<Set<String>> { sessions ->
        if (call is GroupCall) {
            return@Observer
        }
        if (sessions.isEmpty()) {
            lifecycleScope.launch {
                delay(2 * 1000);
                Log.d(TAG, "AutoHangup----- SessionsJoin is empty ")
                reqHangup();
                dbyViewModel.join(null)
            };
        }
    }

    @SuppressLint("CheckResult")
    override fun onDestroy() {
        super.onDestroy()
        // The ring is stopped before unregistering, in case no handler has stopped it yet.
        stopPlayLocalRing()

        RxBus.get().unregister(InviteResp::class.java, inviteRespObservable)
        RxBus.get().unregister(InviteAcceptEvent::class.java, inviteAcceptEventObservable)
        RxBus.get().unregister("release_observable", releaseBeanObservable)
        compositeDisposable.clear()
    }

    private fun startPlayLocalRing() {
        // interval(0, 0) with take(1) emits once, immediately, on the io scheduler, so playMusic
        // runs off the main thread.
        compositeDisposable.add(Observable.interval(0, 0, TimeUnit.MILLISECONDS)
            .compose(RxSchedulersHelper.io())
            .take(1)
            .subscribe {
                LocalRingManagement.getInstance().playMusic(R.raw.called)
            }
        )
    }

    private fun stopPlayLocalRing() {
        if (LocalRingManagement.getInstance().isPlaying) {
            LocalRingManagement.getInstance().stop()
        }
    }

    @OnClick(R.id.button_hangup)
    fun onRejectClick(v: View) {
        reqHangup()
        dbyViewModel.join(null)
    }

    /**
     * Stops the ring and asks the repository to hang up; callers add the join(null) themselves.
     */
    private fun reqHangup() {
        Log.e(TAG, "Appli.getServerState(): ")
        stopPlayLocalRing()
        RoomClientRepository.hangup()
    }

    private fun respHangup(aBoolean: Boolean) {
        Log.e(TAG, "respHangup: $aBoolean")
    }

    private fun reqInvite(termIds: Array<String>, groupId: String?) {
        RoomClientRepository.makeCall(groupId, termIds)
    }

    /**
     * Copies the room's sessions and video devices into roomViewModel, then starts observing
     * sessionsJoin. A group call joins the room and, after 3 s, sets BUSY and navigates; a P2P
     * call checks the per-number error codes first.
     */
    private fun respInvite(resp: InviteResp) {
        Log.e(TAG, "respInvite: $resp")
        val room = resp.room
        val roomId = room.id
        room.sessionsJoin?.forEach(roomViewModel::onJoinRoom)
        room.sessionsCall?.forEach(roomViewModel::onStartCallRoom)
        room.videoDevices?.let { roomViewModel.videoDevices(it) }

        // Observing starts only here, so the empty-session hang-up cannot fire before an invite
        // response arrives.
        roomViewModel.sessionsJoin.observe(viewLifecycleOwner, observerSessionsJoin)

        if (call is GroupCall) { // 群组
            dbyViewModel.join(roomId)

            lifecycleScope.launch {
                delay(3000);
                RoomClientRepository.setState(RoomClientRepository.State.BUSY)
                dbyViewModel.enterAfterJoined()
                val action =
                    GreenFragmentDirections.actionGreenFragmentToCallControlFragment();
                findNavController().navigate(action)
            }
        } else {
            val requestBody = BusyMulInviteRequestBody()
            val userStates = ArrayList<UserState>()
            // Example: termIds ["A","B"] with errorcodes [success, X] gives suc=["A"] and err=["B"
            // followed by the message for X].
            for (i in resp.errorcodes.indices) {
                val userState = UserState()
                userState.userId = termIds[i]
                userState.errorCode = resp.errorcodes[i]
                userStates.add(userState)
            }
            requestBody.userState = userStates;
            val userStateList: MutableList<UserState> = requestBody.userState
            val suc = mutableListOf<String>()
            val err = mutableListOf<String>()

            for (userState in userStateList) {
                // Success is judged by string equality with the success_code resource; any other
                // value counts as a failure.
                if (userState.errorCode == Utils.getString(R.string.success_code)) {
                    suc.add(userState.userId)
                } else {
                    err.add(userState.userId + ErrorTextUtils.getErrorMsg(userState.errorCode))
                }
            }
            // When every number fails, handleErrorCode shows the toast and schedules the hang-up,
            // and the room is never joined.
            if (suc.size <= 0) {//全失败
                handleErrorCode(err)
                return;
            }
            // On partial failure the failed numbers are shown, but the call still joins the room
            // with the numbers that succeeded.
            if (err.size > 0) { // 部分失败
                busyMulInviteRequestErrorHandle(err)
            }
            suc.forEach {
                MyLog.logD("CallControlFragment::busyAddMemberView termId:" + it)
            }
            dbyViewModel.join(roomId)
        }
    }

    /**
     * 忙态成员添加错误回调处理
     */
    private fun busyMulInviteRequestErrorHandle(errorReq: List<String>) {
        // 文本框弹窗在UI解决
        activity?.runOnUiThread(Runnable {
            val sb = StringBuilder()
            for (i in errorReq.indices) {
                var tmp = errorReq[i]
                //错误, 告诉前端 去01 去区号
                if (tmp.substring(0, 8) == Utils.getAreaCode()) {
                    tmp = tmp.substring(8)
                }
                sb.append(tmp)
                sb.append("\n")
            }
            toast(sb.toString())
        })
    }

    private fun handleErrorCode(errorReq: List<String>) {
        val sb = StringBuilder()
        for (i in errorReq.indices) {
            var tmp = errorReq[i]
            //去01 去区号
            if (tmp.length > 8) {
                tmp = tmp.substring(8)
            } else {
                tmp = ""
            }
            sb.append(tmp)
            sb.append("\n")
        }
        toast(sb.toString())
        Log.d(TAG, "AutoHangup-----sb.toString():$sb ")
        // The 3000 ms delay lets the toast stay on screen before the hang-up.
        errorConditions(3000)
    }

    /**
     * The ring stops at once, but the hang-up waits delayMillis ms on the main thread so the toast
     * stays readable. The caller passes 3000, i.e. 3 s.
     */
    private fun errorConditions(delayMillis: Int) {
        LocalRingManagement.getInstance().stop()
        // The timer is held in compositeDisposable, so destroying the fragment cancels a hang-up
        // that is still pending.
        compositeDisposable.add(Observable.timer(delayMillis.toLong(), TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val format = SimpleDateFormat(
                    "yyyy-MM-dd-HH:mm:ss",
                    Locale.CHINA
                ).format(Date())
                logger.info("$format errorConditions")
                RoomClientRepository.hangup()
                dbyViewModel.join(null)
            }
        )
    }

    private fun respInviteAccept(bean: InviteAcceptEvent) {
        Log.e(TAG, "respInviteAccept: $bean")
        Log.e(TAG, "bean.errorcode: ${bean.errorcode}")

        // A null or empty errorcode is treated the same as the success code.
        if(bean.errorcode == JsonBean.RESPONSE_CODE_SUCCESS || bean.errorcode.isNullOrEmpty()) {
            roomViewModel.onStartCallRoom(bean.otherSessionId)
        }else {
            // On failure the session is removed and the method returns; it neither navigates nor
            // stops the ring.
            roomViewModel.onLeaveRoom(bean.otherSessionId)
            return
        }

        Log.e(TAG, "otherPeerId: ${bean.otherPeerId}")

        // Navigation happens only when the accepting terminal is one this call invited. Group
        // calls have an empty termIds, so for them this branch never runs.
        if (termIds.contains(bean.otherTermId)) {
            RoomClientRepository.setState(RoomClientRepository.State.BUSY)
            dbyViewModel.enterAfterJoined()
            val action =
                GreenFragmentDirections.actionGreenFragmentToCallControlFragment();
            stopPlayLocalRing()
            findNavController().navigate(action)
        }
    }

    /**
     * Stops the ring and removes the released session; if that empties sessionsJoin,
     * observerSessionsJoin hangs up 2 s later.
     */
    private fun respRelease(bean: ReleaseEvent) {
        Log.e(TAG, "respRelease: $bean")
        stopPlayLocalRing()

        roomViewModel.onLeaveRoom(bean.otherSessionId)

    }

    companion object {

        private const val TAG = "GreenFragment"
    }
}
