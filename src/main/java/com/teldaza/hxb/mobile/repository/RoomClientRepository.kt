/*
 * Wraps one socket client as a process-wide singleton and tracks this terminal's call state in
 * LiveData, alongside a volatile online/offline flag for the server. Each public call method
 * checks the current state, sends a request, and on the ack may move the state and forward the
 * response on RxBus under a string key or by type. A private callback, added when the object is
 * first used and added again after destroy, turns socket events into state changes: login triggers
 * register, a disconnect sets OFFLINE, and invite, resource and release events are forwarded only
 * in certain states. The expected order is init(userId), then connect(); the login callback then
 * registers, and the register ack moves the state to IDLE, from which calls can be made or
 * received.
 */
package com.teldaza.hxb.mobile.repository

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.teldaza.hxb.mobile.module.BusyMulInviteRequestBody
import com.teldaza.hxb.mobile.module.UserState
import com.teldaza.hxb.mobile.state.SystemData
import com.teldaza.hxb.mobile.util.Log.FileLog
import com.teldaza.hxb.mobile.util.RxBus.RxBus
import com.teldaza.hxb.roomclient.AbsMeetingSocketCallback
import com.teldaza.hxb.roomclient.AckResponseListener
import com.teldaza.hxb.roomclient.JsonBean
import com.teldaza.hxb.roomclient.MeetingSocketCallback
import com.teldaza.hxb.roomclient.MeetingSocketClient
import com.teldaza.hxb.roomclient.action.HangupResp
import com.teldaza.hxb.roomclient.action.InviteNotifyResp
import com.teldaza.hxb.roomclient.action.InviteResp
import com.teldaza.hxb.roomclient.action.RegisterResp
import com.teldaza.hxb.roomclient.action.SyncResp
import com.teldaza.hxb.roomclient.event.InviteAcceptEvent
import com.teldaza.hxb.roomclient.event.InviteNotifyEvent
import com.teldaza.hxb.roomclient.event.InviteNotifyNewEvent
import com.teldaza.hxb.roomclient.event.ReleaseEvent
import com.teldaza.hxb.roomclient.event.ResNotifyEvent
import io.socket.client.Ack
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object RoomClientRepository {

    private const val TAG = "RoomClientRepository"

    @Volatile
    private var mServerState = ServerState.offline

    //服务器状态 online offline
    enum class ServerState {
        online,
        offline;
    }

    //终端状态 OFFLINE IDLE CALLING BE_CALLED BUSY
    enum class State {
        /**
         * 连接断开时的状态
         */
        OFFLINE,

        /**
         * 登录成功或挂断时的状态
         */
        IDLE,

        /**
         * 主动方主动呼叫时的状态
         */
        CALLING,

        /**
         * 被邀方收到邀请时的状态
         */
        BE_CALLED,

        /**
         * 建立连接时(通话中)的状态
         */
        BUSY;
    }

    /**
     * Starts as OFFLINE and only becomes IDLE after a register ack. Every call method below reads
     * this value as a gate, and the value returned does not yet include a postValue that has not
     * been delivered to the main thread.
     */
    private val stateLiveData: MutableLiveData<State> =
        MutableLiveData<State>(State.OFFLINE)

    private val socketClient: MeetingSocketClient =
        MeetingSocketClient()


    private val logger = FileLog.getLogger(this::class.java)

    val state: LiveData<State>
        get() {
            return stateLiveData
        }

    val serverState: ServerState
        get() {
            return mServerState
        }

    /**
     * Uses setValue, so this must be called on the main thread; the other transitions use
     * postValue, or setValue in a main-thread post, and may come from socket threads.
     */
    fun setState(state: State) {
        this.stateLiveData.value = state
    }

    /**
     * Must run before connect(), since it hands the user id to the socket client.
     */
    fun init(userId: String) {
        socketClient.init(userId)
    }

    fun connect() {
        socketClient.connect()
    }

    fun disconnect() {
        socketClient.disconnect()
    }
    fun connected(): Boolean = socketClient.connected()

    /**
     * Sends the register request. Its ack first marks the server online and posts IDLE, and only
     * then branches on the terminal status the server reports.
     */
    fun register(userId: String) {
        socketClient.register(userId,
            object : AckResponseListener<RegisterResp> {
                override fun onResponse(response: RegisterResp?) {
                    mServerState = ServerState.online
                    stateLiveData.postValue(State.IDLE)
                    logger.info(
                        "${
                            SimpleDateFormat(
                                "yyyy-MM-dd-HH:mm:ss",
                                Locale.CHINA
                            ).format(Date())
                        } register resp:$response"
                    )
                    // For example, termStat 3 or 2 calls hangup(), which posts IDLE again when
                    // connected. termStat 1 announces a successful registration. Any other value
                    // is only logged.
                    when (response!!.termStat) {
                        3, 2 -> {
                            logger.info(
                                "${
                                    SimpleDateFormat(
                                        "yyyy-MM-dd-HH:mm:ss",
                                        Locale.CHINA
                                    ).format(Date())
                                } resp.termStat:${response.termStat}"
                            )
                            hangup()
                        }
                        1 -> {
                            logger.info(
                                "${
                                    SimpleDateFormat(
                                        "yyyy-MM-dd-HH:mm:ss",
                                        Locale.CHINA
                                    ).format(Date())
                                } send RxConstant.REGISTER_SUCCESS_NOTIFY_MAIN_ACTIVITY: true"
                            )
                            RxBus.get().post("register_success_notify_main_activity", true)
                        }
                        else -> {
                            logger.info(
                                "${
                                    SimpleDateFormat(
                                        "yyyy-MM-dd-HH:mm:ss",
                                        Locale.CHINA
                                    ).format(Date())
                                } execute: error state from server,check server code !!!"
                            )
                        }
                    }
                }

            })
    }

    //重置挂断
    fun hangup() {
        // When connected, this sends the hangup and posts IDLE at once, without waiting for the
        // ack, which is only logged. When not connected, nothing is sent and the state becomes
        // OFFLINE.
        if (connected()) {
            socketClient.hangup(
                object : AckResponseListener<HangupResp> {
                    override fun onResponse(response: HangupResp?) {
                        logger.info(
                            "${
                                SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA).format(
                                    Date()
                                )
                            } hangup $response"
                        )
                    }
                })
            stateLiveData.postValue(State.IDLE)
        } else {
            stateLiveData.postValue(State.OFFLINE)
        }
    }

    fun makeCall(groupId: String?, termIds: Array<String> = arrayOf()) {
        // Outgoing calls start only from IDLE; in any other state the request is silently not
        // sent.
        if (stateLiveData.value != State.IDLE) return
        socketClient.inviteRequest(
            groupId,
            termIds,
            object : AckResponseListener<InviteResp> {
                override fun onResponse(response: InviteResp?) {
                    logger.info(
                        "${
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(
                                Date()
                            )
                        } makeCall ack:$response"
                    )
                    // CALLING is set only once the server acks. The response is then posted on
                    // RxBus by type, with no string key.
                    stateLiveData.postValue(State.CALLING)
                    RxBus.get().post(response)
                }
            })
    }


    fun invite(groupId: String?, termIds: Array<String>) {
        // Adding terminals to a call is allowed only while BUSY, and the state stays BUSY whatever
        // the ack says.
        if (stateLiveData.value != State.BUSY) return
        socketClient.inviteRequest(
            groupId,
            termIds,
            object :
                AckResponseListener<InviteResp> {
                override fun onResponse(response: InviteResp?) {
                    val userStates = mutableListOf<UserState>()
                    val busyMulInviteRequestBody = BusyMulInviteRequestBody()
                    // Session ids the server returned for the invited terminals; they are matched
                    // to users by prefix below.
                    val ids = response?.sessionIdsInvitedToJoin

                    logger.info(
                        "${
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(
                                Date()
                            )
                        } BusyMulInviteRequestAckAction ack:${response}"
                    )
                    // Each error code is paired with the termId at the same index, so termIds must
                    // have at least as many entries as errorcodes. A null response posts no states.
                    response?.errorcodes?.forEachIndexed { index, errcode ->
                        val userId = termIds[index]
                        val userState = UserState()
                        userState.userId = userId
                        userState.errorCode = errcode
                        // 取第一个以该用户 id 开头的 sessionId
                        if (ids != null) {
                            // Worked example: userId "a1" with ids ["b2-x", "a1-y"] gets "a1-y".
                            // Because the match is by prefix, an earlier "a10-z" would also match
                            // "a1".
                            for (sessionId in ids) {
                                if (sessionId.startsWith(userId)) {
                                    userState.sessionId = sessionId
                                    break
                                }
                            }
                        }
                        // A user is added even if no session id matched, in which case sessionId
                        // keeps whatever value UserState starts with.
                        userStates.add(userState)
                    }
                    // The body is posted even when the list is empty, for example when the ack
                    // carries no errorcodes.
                    busyMulInviteRequestBody.userState = userStates
                    RxBus.get().post(
                        "busy_mul_invite_request",
                        busyMulInviteRequestBody
                    )
                }

            })
    }

    /***
     * reason: "200" 成功  "408" 超时  "487" 手动取消
     */
    fun acceptCall(sessionId: String) {
        // Accepts only while BE_CALLED, sending "0" with the success code. BUSY is posted only in
        // the ack, so the state stays BE_CALLED until the server answers.
        if (stateLiveData.value != State.BE_CALLED) return
        socketClient.inviteNotifyAck(
            "0",
            sessionId,
            JsonBean.RESPONSE_CODE_SUCCESS,
            object : AckResponseListener<InviteNotifyResp> {
                override fun onResponse(response: InviteNotifyResp?) {
                    logger.info(
                        "${
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(
                                Date()
                            )
                        } acceptCall ack:$response"
                    )
                    stateLiveData.postValue(State.BUSY)
                    RxBus.get().post("invite_notify_ack_notify_call_activity", response)
                }
            })
    }

    /***
     * reason: "200" 成功  "408" 超时  "487" 手动取消
     */
    fun rejectCall(sessionId: String) {
        // Rejects only while BE_CALLED, sending "1" with the refusal code. Unlike acceptCall, the
        // state is moved without waiting for the ack.
        if (stateLiveData.value != State.BE_CALLED) return
        socketClient.inviteNotifyAck(
            "1",
            sessionId,
            JsonBean.RESPONSE_CODE_REFUSING_ANSWER,
            object : AckResponseListener<InviteNotifyResp> {
                override fun onResponse(response: InviteNotifyResp?) {
                    logger.info(
                        "${
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(
                                Date()
                            )
                        } BeCalledInviteNotifyNackAction  rejectCall ack:$response"
                    )
                }
            })
        // Moves to IDLE unless the state reads OFFLINE, so an OFFLINE state is not overwritten
        // here.
        if (stateLiveData.value != State.OFFLINE) {
            stateLiveData.postValue(State.IDLE)
        }
    }

    /***
     * reason: "200" 成功  "408" 超时  "487" 手动取消
     */
    fun timeoutCall(sessionId: String) {
        // Works like rejectCall, but sends the time-out code; the ack is only logged, and the
        // state moves to IDLE at once.
        if (stateLiveData.value != State.BE_CALLED) return
        socketClient.inviteNotifyAck("1",
            sessionId,
            JsonBean.RESPONSE_CODE_TIME_OUT,
            object : AckResponseListener<InviteNotifyResp> {
                override fun onResponse(response: InviteNotifyResp?) {
                    logger.info(
                        "${
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(
                                Date()
                            )
                        } BeCalledInviteNotifyNackAction timeoutCall ack:$response"
                    )
                }
            })
        if (stateLiveData.value != State.OFFLINE) {
            stateLiveData.postValue(State.IDLE)
        }
    }

    /**
     * Sent without an ack listener and with no state check. An empty array is the default for
     * deviceNames.
     */
    fun videoDeviceOpen(roomId: String, deviceNames: Array<String> = arrayOf()) {
        socketClient.videoDeviceOpen(roomId, deviceNames, null)
    }

    fun videoDeviceClose(roomId: String, deviceNames: Array<String> = arrayOf()) {
        socketClient.videoDeviceClose(roomId, deviceNames, null)
    }

    /**
     * Does nothing while disconnected, so action is never invoked then. A null action sends the
     * sync with no listener.
     */
    fun sync(action: ((SyncResp) -> Unit)?) {
        if (connected()) {
            socketClient.sync(if (action != null) AckResponseListener<SyncResp> { response ->
                action(response)
            } else null)
        }
    }
    fun test(body: Any) {
        socketClient.newTest(body, Ack { })
    }

    /**
     * Handlers added here receive socket events alongside this object's own callback, which is
     * kept separately.
     */
    fun addCallbackHandler(callback: MeetingSocketCallback) {
        socketClient.addCallbackHandler(callback)
    }

    fun removeCallbackHandler(callback: MeetingSocketCallback) {
        socketClient.removeCallbackHandler(callback)
    }

    fun destroy() {
        socketClient.destroy()
        // destroy() clears every handler, this object's own too: it must stay for the next init()
        socketClient.addCallbackHandler(callback)
    }

    /**
     * Property initializers and init blocks run in textual order, so this callback already exists
     * when the init block below adds it.
     */
    private val callback = object : AbsMeetingSocketCallback() {

        // Registers with SystemData.userId, not with the id passed to init().
        override fun onLoginSuccess() {
            //登录成功后上线
            register(SystemData.userId)
        }

        // A disconnect marks the server offline and the terminal OFFLINE. That state blocks
        // makeCall and accept until a new login and register ack bring it back to IDLE.
        override fun onDisconnect() {
            Log.e(TAG, "onDisconnect")
            mServerState = ServerState.offline
            stateLiveData.postValue(State.OFFLINE)
        }

        // Treated exactly like a disconnect, so both flags end up offline.
        override fun onReConnectError() {
            Log.e(TAG, "onDisconnect")
            mServerState = ServerState.offline
            stateLiveData.postValue(State.OFFLINE)
        }


        // Only forwards the accept event by type. The state is not changed here, so it stays
        // CALLING until something else sets it.
        override fun onInviteAccept(response: InviteAcceptEvent) {
            Log.e(
                TAG,
                "${
                    SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.CHINA
                    ).format(Date())
                } InviteAcceptEvent result:${response}"
            )
            RxBus.get().post(response)
        }

        override fun onInviteNotify(response: InviteNotifyEvent) {
            Log.e(TAG, "被叫方得到邀请通知: $response")
            // An invite arriving while not IDLE is ignored, so a second incoming call during
            // CALLING, BE_CALLED or BUSY is dropped. The state is read on the main thread, after
            // the states already posted there, such as the IDLE of a register ack just before.
            Handler(Looper.getMainLooper()).post {
                if (stateLiveData.value != State.IDLE) return@post
                // setValue is used directly because this block runs on the main looper; the next
                // invite check then already sees BE_CALLED.
                stateLiveData.value = State.BE_CALLED
                RxBus.get().post("invitation_to_notice_observable", response)
            }
        }

        // A notice that others were invited is forwarded only during a call, that is, while BUSY.
        override fun onInviteNotifyNew(response: InviteNotifyNewEvent) {
            if (stateLiveData.value != State.BUSY) return
            RxBus.get().post("busy_other_invited", response)
        }

        // Resource notices are forwarded only while BUSY and dropped in every other state.
        override fun onResNotify(response: ResNotifyEvent) {
            if (stateLiveData.value != State.BUSY) return
            RxBus.get().post("res_notify_observable", response)
        }

        // A release is forwarded in every state except IDLE. This handler does not change the
        // state itself; that is left to whoever handles the release event.
        override fun onRelease(response: ReleaseEvent) {
            if (stateLiveData.value != State.IDLE)
                RxBus.get().post("release_observable", response)
        }

    }

    /**
     * Runs once, on first access to the object, so the internal callback is in place before init()
     * or connect() can be called.
     */
    init {
        socketClient.addCallbackHandler(callback)
    }

}
