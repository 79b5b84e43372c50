/*
 * Holds the state of one call room for the UI: the device list, the room type and the sets of
 * session strings that have joined or are in a call. The device list is held by RoomRepository,
 * which is referenced directly rather than constructed. The group id and both session sets are
 * plain LiveData written only through setGroupId and the onJoinRoom, onStartCallRoom and
 * onLeaveRoom events. Three MediatorLiveData values (room type, all sessions, terminal ids) are
 * recomputed from them whenever a source is set. Because values are assigned with the value
 * setter, these calls belong on the main thread.
 */
package com.teldaza.hxb.mobile.ui.call

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.teldaza.hxb.mobile.state.SystemData

class RoomViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * RoomRepository is referenced as an object, not built per instance, so every RoomViewModel
     * shares its device LiveData and edits.
     */
    private val roomRepository: RoomRepository = RoomRepository

    // 设备列表
    val avDevices: MutableLiveData<List<AVDevice>> = roomRepository.avDevices

    /**
     * Has no initial value, so roomType stays unset until setGroupId is first called.
     */
    private val mGroupId = MutableLiveData<String>()
    val groupId: LiveData<String> get() = mGroupId

    /**
     * Like the other mediators here, it only follows its sources while it has active observers.
     */
    private val mRoomType = MediatorLiveData<RoomType>()

    enum class RoomType {
        GROUP, P2P
    }

    /**
     * 是否是群聊
     */
    val roomType: LiveData<RoomType>
        get() = mRoomType


    private val mIsMyselfTheOnlyOneLeft = MutableLiveData<Boolean>(false)
    /**
     * 自己是否是唯一留在群聊的人了
     */
    val isMyselfTheOnlyOneLeft: LiveData<Boolean>
        get() = mIsMyselfTheOnlyOneLeft
    private val mIsSessionsCallEmpty = MutableLiveData<Boolean>(false)
    /**
     * 已通话 session 集合是否为空了
     */
    val isSessionsCallEmpty: LiveData<Boolean>
        get() = mIsSessionsCallEmpty

    fun addAVDevice(device: AVDevice) {
        roomRepository.addAVDevice(device)
    }

    private fun replaceAVDevice(devices: List<AVDevice>) {
        roomRepository.replaceAVDevice(devices)
    }

    fun removeAVDevice(uid: String, deviceName: String) {
        roomRepository.removeAVDevice(uid, deviceName)
    }

    /**
     * Ignores the emitted value and rebuilds the id set from both session sets.
     */
    private val termIdsAllObserver = Observer<Any> {
        mTermIdsAll.value = getTermIdsAll()
    }

    /**
     * Builds the union of both sets, joined entries first; a session present in both appears once,
     * e.g. join {a_1} and call {a_1, b_2} give {a_1, b_2}.
     */
    private val sessionsAllObserver = Observer<Any> {
        val sessionsAll = mutableSetOf<String>()
        mSessionsJoin.value?.let(sessionsAll::addAll)
        mSessionsCall.value?.let(sessionsAll::addAll)
        mSessionsAll.value = sessionsAll
    }

    /**
     * A null, empty or whitespace-only group id yields P2P; any other text yields GROUP.
     */
    private val roomTypeObserver = Observer<Any> {
        if (mGroupId.value.isNullOrBlank()) {
            mRoomType.value = RoomType.P2P
        } else {
            mRoomType.value = RoomType.GROUP
        }

    }

    fun onJoinRoom(session: String) {
        Log.e("RoomViewModel", "onJoinRoom $session")
        addSessionsJoin(session)
        Log.e("RoomViewModel", "onJoinRoom sessionsJoin ${mSessionsJoin.value?.toTypedArray()?.contentToString()}")
        Log.e("RoomViewModel", "onJoinRoom sessionsCall ${mSessionsCall.value?.toTypedArray()?.contentToString()}")
    }

    /**
     * Moves the session from joined to calling; each helper assigns a value, so the mediators
     * recompute after each step.
     */
    fun onStartCallRoom(session: String) {
        Log.e("RoomViewModel", "onStartCallRoom $session")
        removeSessionsJoin(session)
        addSessionsCall(session)
        Log.e("RoomViewModel", "onStartCallRoom sessionsJoin ${mSessionsJoin.value?.toTypedArray()?.contentToString()}")
        Log.e("RoomViewModel", "onStartCallRoom sessionsCall ${mSessionsCall.value?.toTypedArray()?.contentToString()}")
    }

    fun onLeaveRoom(session: String) {
        Log.e("RoomViewModel", "onLeaveRoom $session")
        Log.e("RoomViewModel", "onLeaveRoom sessionsJoin ${mSessionsJoin.value?.toTypedArray()?.contentToString()}")
        Log.e("RoomViewModel", "onLeaveRoom sessionsCall ${mSessionsCall.value?.toTypedArray()?.contentToString()}")
        removeSessionsJoin(session)
        removeSessionsCall(session)
        // Computes the union locally, so the check does not depend on whether mSessionsAll
        // currently has observers.
        val sessionsAll = mutableSetOf<String>()
        mSessionsJoin.value?.let(sessionsAll::addAll)
        mSessionsCall.value?.let(sessionsAll::addAll)
        Log.e("RoomViewModel", "onLeaveRoom sessionsAll ${sessionsAll.toTypedArray().contentToString()}")
        // E.g. sessions {a_1, b_2} and b_2 leaving leaves one entry, so the flag becomes true;
        // this flag is never set back to false here.
        if (sessionsAll.size <= 1) {
            mIsMyselfTheOnlyOneLeft.value = true
        }
        // A null call set makes this flag null rather than false.
        mIsSessionsCallEmpty.value = sessionsCall.value?.isEmpty()
    }

    fun setGroupId(groupId: String?) {
        mGroupId.value = groupId
    }

    private val mTermIdsAll = MediatorLiveData<Set<String>>().apply { value = LinkedHashSet() }
    val termIdsAll: LiveData<Set<String>>
        get() = mTermIdsAll

    /**
     * Starts as a LinkedHashSet, the type the add and remove helpers require to mutate in place.
     */
    private val mSessionsJoin = MutableLiveData<Set<String>>(LinkedHashSet()) // 群聊已加入
    private val mSessionsCall = MutableLiveData<Set<String>>(LinkedHashSet()) // 群聊已通话
    private val mSessionsAll = MediatorLiveData<Set<String>>().apply { value = LinkedHashSet() } // 群聊所有人员
    val sessionsJoin: LiveData<Set<String>>
        get() = mSessionsJoin
    val sessionsCall: LiveData<Set<String>>
        get() = mSessionsCall
    val sessionsAll: LiveData<Set<String>>
        get() = mSessionsAll

    /**
     * Must stay below the property declarations above, because Kotlin runs initializers in text
     * order and the mediators would otherwise still be null here.
     */
    init {
        mSessionsAll.addSource(mSessionsJoin, sessionsAllObserver)
        mSessionsAll.addSource(mSessionsCall, sessionsAllObserver)

        mTermIdsAll.addSource(mSessionsJoin, termIdsAllObserver)
        mTermIdsAll.addSource(mSessionsCall, termIdsAllObserver)

        mRoomType.addSource(mGroupId, roomTypeObserver)
    }

    /**
     * 获取多人咨询， 终端id集合
     */
    @JvmName("getTermIdsAll_2")
    fun getTermIdsAll(): Set<String> {
        // A terminal id is the text before the first underscore, or the whole string if there is
        // none; "t1_a" and "t1_b" both give "t1", which is stored once.
        val termIds = mutableSetOf<String>()
        Log.e("RoomViewModel", "getTermIdsAll")
        mSessionsJoin.value?.forEach {
            Log.e("RoomViewModel", "getTermIdsAll mSessionsJoin ${mSessionsJoin.value?.toTypedArray()?.contentToString()}")
            it.split("_").let { split ->
                if (split.isNotEmpty()) {
                    termIds.add(split[0])
                }
            }
        }
        mSessionsCall.value?.forEach {
            Log.e("RoomViewModel", "getTermIdsAll mSessionsCall ${mSessionsCall.value?.toTypedArray()?.contentToString()}")
            it.split("_").let { split ->
                if (split.isNotEmpty()) {
                    termIds.add(split[0])
                }
            }
        }
        return termIds
    }

    /** 群聊 sessionsJoin 增加 */
    private fun addSessionsJoin(session: String) {
        // Mutates the current set in place and reassigns the same instance, which still notifies
        // observers; a duplicate or a null set returns with no notification.
        val sessions = mSessionsJoin.value ?: return
        if (sessions.contains(session)) return
        if (sessions is LinkedHashSet<String>) {
            sessions.add(session)
        }
        mSessionsJoin.value = sessions
    }

    /** 群聊 sessionsJoin 移除 */
    private fun removeSessionsJoin(session: String) {
        val sessions = mSessionsJoin.value ?: return
        if (!sessions.contains(session)) return
        if (sessions is LinkedHashSet<String>) {
            sessions.remove(session)
        }
        mSessionsJoin.value = sessions
    }

    /** 群聊 sessionsCall 增加 */
    private fun addSessionsCall(session: String) {
        val sessions = mSessionsCall.value ?: return
        if (sessions.contains(session)) return
        if (sessions is LinkedHashSet<String>) {
            sessions.add(session)
        }
        mSessionsCall.value = sessions
    }

    /** 群聊 sessionsCall 移除 */
    private fun removeSessionsCall(session: String) {
        val sessions = mSessionsCall.value ?: return
        if (!sessions.contains(session)) return
        if (sessions is LinkedHashSet<String>) {
            sessions.remove(session)
        }
        mSessionsCall.value = sessions
    }

    /**
     * Each entry must contain an underscore, or split[1] throws; "u7_cam_0" gives user "u7" and
     * device "cam". Entries for the current user are skipped, and the result replaces the whole
     * list.
     */
    fun videoDevices(videoDevices: Array<String>) {
        val devices = mutableListOf<AVDevice>()
        videoDevices.forEach {
            it.split("_").let { split ->
                if (split[0] != SystemData.userId) {
                    devices.add(AVDevice(split[0], split[1]))
                }
            }
        }
        replaceAVDevice(devices)
    }

    fun audioDevices(audioDevices: Array<String>) {
    }


}
