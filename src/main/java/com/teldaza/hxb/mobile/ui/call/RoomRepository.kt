/*
 * Holds app-wide call-room state as LiveData: room and group ids, the sessions that have joined or
 * are in the call, two flags derived from them, and an AV device list. init subscribes to
 * InviteResp events from RxBus. Each response resets the sets and flags for the new room, then
 * replays its sessions through onJoinRoom and onStartCallRoom. Later membership events go through
 * the same methods, and onLeaveRoom recomputes the flags. Most updates use setValue, so they must
 * run on the main thread.
 */
package com.teldaza.hxb.mobile.ui.call

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.util.RxBus.RxBus
import com.teldaza.hxb.mobile.util.RxBus.RxSchedulersHelper
import com.teldaza.hxb.roomclient.action.InviteResp
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.Arrays

object RoomRepository {
    /**
     * Holds the subscription made in init; clear disposes it but leaves the container usable, so
     * init can subscribe again.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var inviteRespObservable: Observable<InviteResp>
    private val mGroupId: MutableLiveData<String> = MutableLiveData()
    private val mRoomId: MutableLiveData<String> = MutableLiveData()

    // 跟踪 join
    private val mSessionsJoin = MutableLiveData<Set<String>>(LinkedHashSet())
    /**
     * The same LinkedHashSet instance is mutated and re-set, so observers receive one object in
     * insertion order; a session moves from here to sessionsCall in onStartCallRoom.
     */
    val sessionsJoin: LiveData<Set<String>>
        get() = mSessionsJoin

    // 跟踪 call
    private val mSessionsCall = MutableLiveData<Set<String>>(LinkedHashSet())
    val sessionsCall: LiveData<Set<String>>
        get() = mSessionsCall

    // 房间ID
    val roomId: LiveData<String>
        get() = mRoomId

    // 群组ID
    val groupId: LiveData<String>
        get() = mGroupId

    // 我自己是否是房间内唯一的人
    private val mIsMyselfTheOnlyOneLeft = MutableLiveData(false)
    val isMyselfTheOnlyOneLeft: LiveData<Boolean>
        get() = mIsMyselfTheOnlyOneLeft

    // 通话中的人数是否为0
    private val mIsSessionsCallEmpty = MutableLiveData(false)
    val isSessionsCallEmpty: LiveData<Boolean>
        get() = mIsSessionsCallEmpty

    /**
     * addAVDevice mutates the current list in place, while removeAVDevice and replaceAVDevice set
     * a new list.
     */
    val avDevices = MutableLiveData<List<AVDevice>>(ArrayList())
    fun replaceAVDevice(devices: List<AVDevice>) {
        // postValue is applied later on the main thread, so an addAVDevice called right after may
        // still read the previous list.
        avDevices.postValue(devices)
    }

    fun addAVDevice(device: AVDevice) {
        // The add happens only when the current list is an ArrayList; otherwise the list is re-set
        // unchanged.
        val value = avDevices.value
        (value as? ArrayList<AVDevice>)?.add(device)
        avDevices.value = value
    }

    fun removeAVDevice(uid: String, deviceName: String) {
        // Drops every entry matching both uid and deviceName: removing (a, cam) from [(a, cam),
        // (a, mic)] leaves [(a, mic)].
        val newAVDevices = avDevices.value?.filterNot { uid == it.uid && deviceName == it.deviceName }
        avDevices.value = newAVDevices
    }

    fun init() {
        // The scheduled copy delivers responses on the main thread, which respInvite's setValue
        // calls need; an error is only printed and ends the subscription.
        inviteRespObservable = RxBus.get().register(InviteResp::class.java).apply {
            compose(RxSchedulersHelper.io_main())
                .subscribe({
                    respInvite(it)
                }, {
                    it.printStackTrace()
                })
                .let {
                    compositeDisposable.add(it)
                }
        }
    }

    fun clear() {
        compositeDisposable.clear()
    }

    fun setGroupId(groupId: String?) {
        mGroupId.value = groupId
    }

    // 请求邀请
    fun reqInvite(termIds: Array<String>, groupId: String?) {
        // Only sends the request; room state changes when the InviteResp arrives through init's
        // subscription.
        RoomClientRepository.makeCall(groupId, termIds)
    }

    // 处理邀请回复
    private fun respInvite(response: InviteResp) {
        Log.e("RoomRepository", "respInvite: $response")

        response.room.apply {
            mRoomId.value = this.id
            // A new room starts a new call: nothing is left over from the last one.
            mSessionsJoin.value = LinkedHashSet()
            mSessionsCall.value = LinkedHashSet()
            mIsMyselfTheOnlyOneLeft.value = false
            mIsSessionsCallEmpty.value = false

            // Joined sessions are replayed first so calling ones are then moved out: join [a, b]
            // and call [b] end as join {a}, call {b}.
            this.sessionsJoin?.forEach {
                onJoinRoom(it)
            }

            this.sessionsCall?.indices?.forEach {
                onStartCallRoom(this.sessionsCall[it])
            }
        }
    }

    fun onJoinRoom(session: String) {
        Log.e("RoomViewModel", "onJoinRoom $session")
        // Does not check sessionsCall, so a session already in the call is also added here.
        addSessionsJoin(session)
        Log.e("RoomViewModel", "onJoinRoom sessionsJoin ${mSessionsJoin.value?.toList()?.toTypedArray()?.let { Arrays.toString(it) }}")
        Log.e("RoomViewModel", "onJoinRoom sessionsCall ${mSessionsCall.value?.toList()?.toTypedArray()?.let { Arrays.toString(it) }}")
    }

    fun onStartCallRoom(session: String) {
        Log.e("RoomViewModel", "onStartCallRoom $session")
        // Removal is a no-op if the session never joined.
        removeSessionsJoin(session)
        addSessionsCall(session)
        Log.e("RoomViewModel", "onStartCallRoom sessionsJoin ${mSessionsJoin.value?.toList()?.toTypedArray()?.let { Arrays.toString(it) }}")
        Log.e("RoomViewModel", "onStartCallRoom sessionsCall ${mSessionsCall.value?.toList()?.toTypedArray()?.let { Arrays.toString(it) }}")
    }

    fun onLeaveRoom(session: String) {
        Log.e("RoomViewModel", "onLeaveRoom $session")
        Log.e("RoomViewModel", "onLeaveRoom sessionsJoin ${mSessionsJoin.value?.toList()?.toTypedArray()?.let { Arrays.toString(it) }}")
        Log.e("RoomViewModel", "onLeaveRoom sessionsCall ${mSessionsCall.value?.toList()?.toTypedArray()?.let { Arrays.toString(it) }}")
        removeSessionsJoin(session)
        removeSessionsCall(session)
        // 判断对方离开后，房间内是否还有人
        val allMember = mutableSetOf<String>().apply {
            mSessionsJoin.value?.let { addAll(it) }
            mSessionsCall.value?.let { addAll(it) }
        }
        Log.e("RoomViewModel", "onLeaveRoom sessionsAll ${allMember.toTypedArray().let { Arrays.toString(it) }}")
        // The threshold 1 is taken as the local user alone; an empty room also sets true. Only the
        // next room sets the flag back to false.
        if (allMember.size <= 1) {
            mIsMyselfTheOnlyOneLeft.value = true
        }

        // Not recomputed when a session starts the call, so a true value lasts until the next
        // leave or room.
        mIsSessionsCallEmpty.value = mSessionsCall.value?.isEmpty()
    }

    /**
     * The early return skips re-setting, so observers are notified only on a real change.
     */
    private fun addSessionsJoin(session: String) {
        mSessionsJoin.value?.apply {
            if (this.contains(session)) return
            (this as? LinkedHashSet<String>)?.add(session)
            mSessionsJoin.value = this
        }
    }

    private fun removeSessionsJoin(session: String) {
        mSessionsJoin.value?.apply {
            if (!this.contains(session)) return
            (this as? LinkedHashSet<String>)?.remove(session)
            mSessionsJoin.value = this
        }
    }

    private fun addSessionsCall(session: String) {
        mSessionsCall.value?.apply {
            if (this.contains(session)) return
            (this as? LinkedHashSet<String>)?.add(session)
            mSessionsCall.value = this
        }
    }

    private fun removeSessionsCall(session: String) {
        mSessionsCall.value?.apply {
            if (!this.contains(session)) return
            (this as? LinkedHashSet<String>)?.remove(session)
            mSessionsCall.value = this
        }
    }
}
