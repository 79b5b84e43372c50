/*
 * Runs the in-call control screen: mic and camera buttons mirror LiveData from a shared view
 * model, toolbar visibility follows another view model, and ButterKnife wires the button clicks.
 * Signalling events arrive two ways. RxBus subscriptions, created in onCreate and removed in
 * onDestroy, handle invite results, releases and resource-stream notices. A socket callback, live
 * only while the view exists, forwards device lists. Two view-scoped coroutines form a health
 * check: one calls sync every 3 seconds and timestamps each request in a deque of at most five
 * packets; the other reads that deque every 20 seconds and may end the call. Every hangup path
 * pairs reqHangup with dbyViewModel.join(null).
 */
package com.teldaza.hxb.mobile.ui.call

import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle3.LifecycleProvider
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.module.BusyMulInviteRequestBody
import com.teldaza.hxb.mobile.module.UserState
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.state.StreamMode
import com.teldaza.hxb.mobile.state.SystemData
import com.teldaza.hxb.mobile.util.ErrorTextUtils
import com.teldaza.hxb.mobile.util.Log.FileLog
import com.teldaza.hxb.mobile.util.Log.MyLog
import com.teldaza.hxb.mobile.util.RxBus.RxBus
import com.teldaza.hxb.mobile.util.RxBus.RxSchedulersHelper
import com.teldaza.hxb.mobile.util.Utils
import com.teldaza.hxb.roomclient.AbsMeetingSocketCallback
import com.teldaza.hxb.roomclient.JsonBean
import com.teldaza.hxb.roomclient.action.SyncResp
import com.teldaza.hxb.roomclient.event.InviteAcceptEvent
import com.teldaza.hxb.roomclient.event.InviteNotifyNewEvent
import com.teldaza.hxb.roomclient.event.ReleaseEvent
import com.teldaza.hxb.roomclient.event.ResNotifyEvent
import com.teldaza.hxb.roomclient.event.VideoDeviceCloseEvent
import com.teldaza.hxb.roomclient.event.VideoDeviceOpenEvent
import com.teldaza.hxb3288a.base.toast
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedDeque
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Work is split across two lifecycles: RxBus subscriptions and device opening follow the fragment
 * (onCreate/onDestroy), while the socket callback, LiveData observers and sync loops follow the
 * view (onViewCreated/onDestroyView).
 */
class CallControlFragment : Fragment() {

    private val provider: LifecycleProvider<Lifecycle.Event> =
        AndroidLifecycle.createLifecycleProvider(this)

    private val dbyViewModel: DbyViewModel by activityViewModels()
    private val callControlViewModel: CallControlViewModel by activityViewModels()
    private val roomViewModel: RoomViewModel by activityViewModels()

    /**
     * Set in handleResNotify from the part of resStreamId after the first underscore; cleared when
     * the stream mode falls back to single.
     */
    var hdmiName //当前展示的hdmiName
            : String? = null
    /**
     * Holds the last notice passed to respResNotify, including null; handleResNotify reads it with
     * !! and relies on respResNotify having returned early for null.
     */
    var resNotifyEvent
            : ResNotifyEvent? = null


    /**
     * Registered in onViewCreated and removed in onDestroyView; it only forwards a room's
     * videoDevices list to roomViewModel, so events without a room or device list are just logged.
     */
    private val callback = object : AbsMeetingSocketCallback() {
        override fun onVideoDeviceOpen(event: VideoDeviceOpenEvent) {
            event.room?.videoDevices?.let {
                roomViewModel.videoDevices(it)
            }
            Log.e("CallControlFragment", "onVideoDeviceOpen $event")
        }

        override fun onVideoDeviceClose(event: VideoDeviceCloseEvent) {
            event.room?.videoDevices?.let {
                roomViewModel.videoDevices(it)
            }
            Log.e("CallControlFragment", "onVideoDeviceClose $event")
        }
    }

    private val logger = FileLog.getLogger(CallControlFragment::class.java)

    /**
     * Called from onCreate, so mic and camera are requested on as soon as the call screen is
     * created; the observers in onViewCreated then bring the buttons in line.
     */
    fun openDevices() {
        dbyViewModel.mic(true)
        dbyViewModel.camera(true)
    }


    private lateinit var unbinder: Unbinder

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_call_control, container, false)
        // Binding here is what makes the @OnClick methods below respond; the Unbinder is released
        // in onDestroyView.
        unbinder = ButterKnife.bind(this, root)
        // A negative translation Z draws this root beneath sibling views that have a higher Z.
        ViewCompat.setTranslationZ(root, -1f)
        return root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with removeCallbackHandler in onDestroyView, so device events only reach
        // roomViewModel while this view exists.
        RoomClientRepository.addCallbackHandler(callback)
        // isSelected true marks the off state; the label names the action a tap would take, so an
        // open camera shows the close text.
        dbyViewModel.camera.observe(viewLifecycleOwner, Observer { isOpen ->
            if (isOpen) {
                requireView().findViewById<ImageButton>(R.id.button_camera).isSelected = false
                requireView().findViewById<ImageButton>(R.id.button_camera)
                    .setImageResource(R.drawable.icon_incall_camera_button)
                requireView().findViewById<TextView>(R.id.text_camera).text =
                    this.getString(R.string.close_camera)
            } else {
                requireView().findViewById<ImageButton>(R.id.button_camera).isSelected = true
                requireView().findViewById<ImageButton>(R.id.button_camera)
                    .setImageResource(R.drawable.icon_incall_camera_off_button)
                requireView().findViewById<TextView>(R.id.text_camera).text =
                    this.getString(R.string.open_camera)
            }
        })

        // Same pattern as the camera with the branches in reverse order: a closed mic is selected,
        // shows the off icon and offers the open action.
        dbyViewModel.mic.observe(viewLifecycleOwner, Observer { isOpen ->
            if (!isOpen) {
                requireView().findViewById<ImageButton>(R.id.button_mic).isSelected = true
                requireView().findViewById<ImageButton>(R.id.button_mic)
                    .setImageResource(R.drawable.icon_incall_mic_off_button)
                requireView().findViewById<TextView>(R.id.text_mic).text =
                    this.getString(R.string.open_mic)
            } else {
                requireView().findViewById<ImageButton>(R.id.button_mic).isSelected = false
                requireView().findViewById<ImageButton>(R.id.button_mic)
                    .setImageResource(R.drawable.icon_incall_mic_button)
                requireView().findViewById<TextView>(R.id.text_mic).text =
                    this.getString(R.string.clse_mic)
            }

        })

        roomViewModel.isMyselfTheOnlyOneLeft.observe(viewLifecycleOwner, Observer {
            // Comparing with true treats a null value like false, so only an explicit true ends
            // the call.
            if (it == true) {
                logger.info(
                    SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.CHINA
                    ).format(
                        Date()
                    ) + " CallControlFragment" + " hangup sessionsCall size <= 1" + "----" + ">"
                )
                reqHangup()
                dbyViewModel.join(null)
            }
        })


        callControlViewModel.isShow().observe(viewLifecycleOwner, Observer {
            with(requireView().findViewById<Group>(R.id.group_toolbar)) {
                // INVISIBLE rather than GONE keeps the toolbar's space in the layout while it is
                // hidden.
                visibility = if (!it) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                requestLayout()
            }
        })


        // Calling the click handler directly runs callControlViewModel.touched() once at creation,
        // just as a tap on the root would.
        onRootContainerClick(view)

        // This loop starts first and calls sync() before its first delay, so the packet list is
        // filled before the checker below reads it. Both loops live as long as the view.
        viewLifecycleOwner.lifecycleScope.launch {
            while (true) {
                sync()
                delay(3000L)
            }
        }

        // Worked example with five packets whose response delays are 120, 900, 0 (no reply), 850
        // and 300 ms: three count as bad, so only the poor-quality toast shows; a fourth bad one
        // would end the call. The packet just sent by the other loop may still have respTime 0 and
        // counts as bad.
        viewLifecycleOwner.lifecycleScope.launch {
            while (true) {
                Log.e("CallControlFragment", "syncList: ${syncPackets.toTypedArray().contentToString()}")
                // 检查是否有错误的数据包
                // 根据 reqTime 计算每次请求的响应时间，未响应或超过 800 毫秒的视为坏包。
                val copy = syncPackets.toTypedArray()
                val badPackets = copy.filter {
                    Log.e("CallControlFragment", "syncData: ${(it.respTime - it.reqTime)}")
                    it.respTime == 0L || (it.respTime - it.reqTime) >= 800
                }
                // Four or more bad packets out of at most five end the call; two or three only
                // warn.
                if (badPackets.size >= 4) {
                    Log.e("CallControlFragment", "bad packets >= 4")
                    toast("当前网络状况差，通话即将结束...")

                    logger.info(
                        SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            Locale.CHINA
                        ).format(
                            Date()
                        ) + " CallControlFragment" + "::syncData bad packets >= 4 -----信令挂断"
                    )
                    reqHangup()
                    dbyViewModel.join(null)
                } else if (badPackets.size >= 2) {
                    toast("当前通话质量不佳...")
                }


                // 只剩自己且不在群组中时挂断。
                val termIdsCall = syncPackets.first.resp?.termIdsCall
                if (termIdsCall != null && termIdsCall.size <= 1) {
                    // A call left with one terminal is ended only when no group id is set; inside
                    // a group the call continues.
                    if (roomViewModel.groupId.value.isNullOrEmpty()) {
                        toast("其他参会人员已离开，通话即将结束...")
                        logger.info(
                            SimpleDateFormat(
                                "yyyy-MM-dd-HH:mm:ss",
                                Locale.CHINA
                            ).format(
                                Date()
                            ) + " termIdsCall.size <= 1 reqHangup"
                        )
                        reqHangup()
                        dbyViewModel.join(null)
                    }
                }
                // The checker runs at once and then every 20 seconds, while sync adds a packet
                // every 3 seconds, so each check sees roughly the last 12 to 15 seconds.
                delay(20000L)
            }
        }
    }

    /**
     * Subscribing here rather than in onViewCreated keeps RxBus handlers alive across view
     * recreation; onDestroy unregisters them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initRxBus()

        // 打开设备
        openDevices()
    }


    /**
     * Each Observable is kept because unregistering needs the same instance that register returned
     * for its tag or class.
     */
    private lateinit var releaseBeanObservable: Observable<ReleaseEvent>
    private lateinit var busyMulInviteRequestObservable: Observable<BusyMulInviteRequestBody>
    private lateinit var busyOtherInvitedObservable: Observable<InviteNotifyNewEvent>
    private lateinit var resNotifyObservable: Observable<ResNotifyEvent>
    private lateinit var inviteAcceptEventObservable: Observable<InviteAcceptEvent>

    /**
     * Four streams are registered under string tags and one, InviteAcceptEvent, by class;
     * onDestroy must unregister each with the same key. Errors are printed and not rethrown.
     */
    private fun initRxBus() {
        busyMulInviteRequestObservable = RxBus.get()
            .register("busy_mul_invite_request", BusyMulInviteRequestBody::class.java)

        busyMulInviteRequestObservable.compose(RxSchedulersHelper.io_main())
            .subscribe({
                respBusyMulInviteRequest(it)
            }, {
                it.printStackTrace()
            })

        busyOtherInvitedObservable =
            RxBus.get().register("busy_other_invited", InviteNotifyNewEvent::class.java)

        busyOtherInvitedObservable.compose(RxSchedulersHelper.io_main())
            .subscribe({
                handleBusyInvitationNotify(it)
            }, {
                it.printStackTrace()
            })


        releaseBeanObservable = RxBus.get().register("release_observable", ReleaseEvent::class.java)

        releaseBeanObservable.compose(RxSchedulersHelper.io_main())
            .subscribe({
                respRelease(it)
            }, {
                it.printStackTrace()
            })

        resNotifyObservable =
            RxBus.get().register("res_notify_observable", ResNotifyEvent::class.java)

        resNotifyObservable.compose(RxSchedulersHelper.io_main())
            .subscribe({
                respResNotify(it)
            }, {
                MyLog.logD("CallControlFragment::initRxBus inviteAcceptBeanObservable")
                it.printStackTrace()
            })


        inviteAcceptEventObservable = RxBus.get().register(InviteAcceptEvent::class.java)

        inviteAcceptEventObservable.compose(RxSchedulersHelper.io_main())
            .subscribe({
                respInviteAccept(it)
            }, {
                it.printStackTrace()
            })


    }


    @OnClick(R.id.button_mic)
    fun onMicClick(view: View) {
        // The new state is the inverse of the current LiveData value, so that value must already
        // be set when the button is tapped.
        dbyViewModel.mic(!dbyViewModel.mic.value!!)
    }

    @OnClick(R.id.button_camera)
    fun onCameraClick(view: View) {
        dbyViewModel.camera(!dbyViewModel.camera.value!!)
    }

    @OnClick(R.id.button_hangup)
    fun onHangupClick(view: View) {
        // Same pair as every other hangup path: the signalling hangup first, then join(null) on
        // the view model.
        reqHangup()
        dbyViewModel.join(null)
    }


    override fun onDestroy() {
        super.onDestroy()

        RoomClientRepository.sync(null)

        // Keys match initRxBus exactly, including the class key for InviteAcceptEvent.
        RxBus.get().unregister("release_observable", releaseBeanObservable)
        RxBus.get().unregister("busy_mul_invite_request", busyMulInviteRequestObservable)
        RxBus.get().unregister("busy_other_invited", busyOtherInvitedObservable)
        RxBus.get().unregister("res_notify_observable", resNotifyObservable)
        RxBus.get().unregister(InviteAcceptEvent::class.java, inviteAcceptEventObservable)
    }


    @OnClick(R.id.root_container)
    fun onRootContainerClick(view: View) {
        callControlViewModel.touched()
    }


    @OnClick(R.id.button_invite)
    fun onInviteClick(view: View) {
        // Opens the invite dialog; its results come back through the busy_mul_invite_request and
        // busy_other_invited RxBus streams.
        findNavController().navigate(R.id.action_callControlFragment_to_inviteDialogFragment)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The view is gone at this point, so click bindings and the socket callback are released
        // together with it.
        unbinder.unbind()

        RoomClientRepository.removeCallbackHandler(callback)
    }

    private fun respInviteAccept(event: InviteAcceptEvent) {
        Log.e("GreenFragment", "respInviteAccept: $event")

        Log.e("GreenFragment", "bean.errorcode: " + event.errorcode)
        // Only a non-empty code that differs from success counts as a failed invite and removes
        // that session; a null or empty code is treated as accepted and starts the call room.
        if (event.errorcode != JsonBean.RESPONSE_CODE_SUCCESS && !event.errorcode.isNullOrEmpty()) {

            // 邀请未被接听，移除对方。
            MyLog.logD("CallControlFragment::respInviteAccept clearSomeOne")
            MyLog.logD("signaling server respInviteAccept removeTermId(bean):" + event + " ---->")
            roomViewModel.onLeaveRoom(event.otherSessionId)
        } else {
            roomViewModel.onStartCallRoom(event.otherSessionId)
        }
    }


    /**
     * Records whether a resource stream is offered (resStreamId not null) in SystemData; the
     * change is applied now only if mediaCodecReadyState is true, otherwise the state waits in
     * SystemData.
     */
    private fun respResNotify(bean: ResNotifyEvent?) {
        Log.e("TestResNotify", "resNotifyObservable: $bean")

        logger.info(
            SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.CHINA
            ).format(
                Date()
            ) + " CallControlFragment" + "::receive hdmi step -3 "
        )

        resNotifyEvent = bean
        if (bean == null) {
            toast(getString(R.string.error_argument))
            return
        }

        // 每次执行之前已经判断为空
        var receiveWifiResState: Boolean = bean.resStreamId != null


        SystemData.getInstance().receiveWifiResState = receiveWifiResState

        if (SystemData.getInstance().mediaCodecReadyState) {
            handleResNotify(SystemData.getInstance().receiveWifiResState);
        }
    }


    private fun handleResNotify(receiveWifiResState: Boolean) {
        // mediaCodecReadyState stays false for the whole body, so a respResNotify arriving
        // meanwhile only stores its state and does not apply it again.
        SystemData.getInstance().mediaCodecReadyState = false


        if (receiveWifiResState) {
            // 接收资料流


            val streamId = resNotifyEvent!!.resStreamId
            // Takes the second underscore-separated part: for a stream id "a_b_c" the name becomes
            // "b".
            val hName = streamId.split("_").toTypedArray()[1]
            MyLog.logD(
                ("CallConst::handleResNotify: hdmiName:" + hName
                        + " resNotifyBean.getResStreamId():" + resNotifyEvent!!.resStreamId)
            )
            hdmiName = hName
            SystemData.getInstance().streamMode = StreamMode.RECEIVE_DOUBLE
            changeDisplayFromMsg()
        } else {
            SystemData.getInstance().streamMode = StreamMode.SINGLE
            // 更改界面
            changeDisplayFromMsg()
            if (!TextUtils.isEmpty(hdmiName)) {
                // 停止接收
                hdmiName = null
            }
        }

        SystemData.getInstance().mediaCodecReadyState = true
    }


    /**
     * RECEIVE_DOUBLE shows the remote resource view and SINGLE hides it; any other mode leaves the
     * view as it is.
     */
    private fun changeDisplayFromMsg() {
        if (SystemData.getInstance().streamMode == StreamMode.RECEIVE_DOUBLE) {
            dbyViewModel.showRemoteResView(true)
        } else if (SystemData.getInstance().streamMode == StreamMode.SINGLE) {
            dbyViewModel.showRemoteResView(false)
        }
    }



    /**
     * 处理批量邀请结果：成功的成员加入房间，失败的提示错误信息。
     *
     * @param requestBody
     */
    private fun respBusyMulInviteRequest(requestBody: BusyMulInviteRequestBody) {
        // Each user's errorCode is compared with the success_code string resource. For two users
        // where one succeeds and one fails, the failure becomes a toast line of userId plus error
        // text, and the success session is joined through onJoinRoom.
        var userInviteStates = requestBody.userState
        val errorreq: MutableList<String> = ArrayList()
        val inviteState: MutableList<UserState> = ArrayList()
        val userInviteStatesSize = userInviteStates.size
        for (i in 0 until userInviteStatesSize) {
            val invitedUser = userInviteStates[i]
            if (invitedUser.errorCode == Utils.getString(R.string.success_code)) {
                inviteState.add(invitedUser)
            } else {
                errorreq.add(
                    invitedUser.userId + ErrorTextUtils.getErrorMsg(
                        invitedUser.errorCode
                    )
                )
            }
        }
        if (errorreq.size > 0) {
            // 执行的方法切回主线程
            busyMulInviteRequestErrorHandle(errorreq)
        }
        if (inviteState.size > 0) {
            val invitedUsersText = StringBuilder()
            for (i in inviteState.indices) {
                invitedUsersText.append(inviteState[i].toString())
            }
            MyLog.logD("class name:CallControlFragment method name:busyMulInviteRequestObservable ")

            val needAddUserSessionId =
                inviteState.map { invitedUser -> invitedUser.sessionId }

            busyAddMemberView(needAddUserSessionId)
        }
    }


    /**
     * 将给定的会话加入房间。
     *
     * @param needAddUserSessionId
     */
    private fun busyAddMemberView(needAddUserSessionId: List<String>) {
        // Joins sessions in list order; an empty list does nothing and a duplicate id is passed to
        // onJoinRoom twice.
        for (sessionId in needAddUserSessionId) {
            MyLog.logD("class name:CallControlFragment method name:busyAddMemberView sessionId:" + sessionId)

            roomViewModel.onJoinRoom(sessionId)
        }
    }


    /**
     * Posts to the UI thread; when the first 8 characters of an entry equal Utils.getAreaCode()
     * they are dropped, each entry ends with a newline, and all entries share one toast.
     */
    private fun busyMulInviteRequestErrorHandle(errorReq: List<String>) {
        activity!!.runOnUiThread {
            val errorString = java.lang.StringBuilder()
            for (i in errorReq.indices) {
                var errorStr = errorReq[i]
                // 去掉开头的区号
                if (errorStr.substring(0, 8) == Utils.getAreaCode()) {
                    errorStr = errorStr.substring(8)
                }
                errorString.append(errorStr).append("\n")
            }
            toast(errorString.toString())
        }
    }


    private fun handleBusyInvitationNotify(bean: InviteNotifyNewEvent) {
        logger.info(
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(
                Date()
            ) + " busyAddMemberView NotifyEventNewBean:" + bean
        )
        // Every session id in the notice is joined through the same path used for successful batch
        // invites.
        busyAddMemberView(bean.otherSessionIds)
    }

    private fun respRelease(it: ReleaseEvent) {
        Log.e("CallControlFragment", "respRelease: $it")
        MyLog.logD("CallControlFragment::respRelease clearSomeOne")
        MyLog.logD("signaling server respRelease removeTermId(bean):" + it + " ---->")

        // A release removes the released session from the room view model and nothing else.
        roomViewModel.onLeaveRoom(it.otherSessionId)
    }


    /**
     * Resolved on the first volume tap; if there is no context then, the lazy value is null for
     * good and taps do nothing.
     */
    private val audioManager by lazy {
        context?.let { ContextCompat.getSystemService(it, AudioManager::class.java) }
    }

    @OnClick(R.id.button_volume)
    fun onVolumeClick(view: View) {
        // ADJUST_SAME leaves the voice-call volume as it is, while FLAG_SHOW_UI brings up the
        // system volume panel so the user can change it.
        audioManager?.adjustStreamVolume(
            AudioManager.STREAM_VOICE_CALL,
            AudioManager.ADJUST_SAME,
            AudioManager.FLAG_SHOW_UI
        )
    }

    /**
     * Only logs and sends the signalling hangup; each caller clears the join state itself
     * afterwards.
     */
    internal fun reqHangup() {
        logger.info(
            SimpleDateFormat(
                "yyyy-MM-dd-HH:mm:ss",
                Locale.CHINA
            ).format(
                Date()
            ) + " Event.hungupBtnClick reqHangup"
        )
        RoomClientRepository.hangup()
    }

    /**
     * The newest packet is at the head (push) and the oldest at the tail (pollLast). The sync
     * loop, the response callbacks and the checker all share this deque.
     */
    val syncPackets: ConcurrentLinkedDeque<SyncPacket> = ConcurrentLinkedDeque()


    data class SyncPacket(
        val reqTime: Long = Date().time,
        @Volatile var respTime: Long = 0,
        @Volatile var resp: SyncResp? = null
    )

    private fun sync() {
        // 保持 5 个
        val packet = SyncPacket()
        // Dropping the oldest before the push caps the deque at five: with five stored, one is
        // removed and the new one makes five again.
        if (syncPackets.size >= 5) {
            syncPackets.pollLast()
        }
        syncPackets.push(packet)

        // The reply stamps respTime and resp into the packet it belongs to, forwards device lists,
        // and ends the call when the reply carries no room; join(null) is posted to the UI thread.
        RoomClientRepository.sync {
            packet.respTime = Date().time
            packet.resp = it
            MyLog.logD("CallControlFragment::sync: it.room:" + it.room + "  ")
            it.room?.videoDevices?.let {
                roomViewModel.videoDevices(it)
            }
            it.room?.audioDevices?.let {
                roomViewModel.audioDevices(it)
            }

            if (it.room == null) {
                logger.info(
                    SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.CHINA
                    ).format(
                        Date()
                    ) + " it.room == null RoomClientRepository.sync reqHangup"
                )
                reqHangup()
                activity!!.runOnUiThread(Runnable { dbyViewModel.join(null) })
            }

            Log.e("CallControlFragment", "sync ack: $it ${syncPackets.toString()}")
        }
    }


}
