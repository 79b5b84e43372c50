/*
 * Keeps the call's joined user ids, mic user ids and devices as shared LiveData and hides them
 * until the user has entered. Each add or remove method edits a "joined" list, and a
 * MediatorLiveData copies that list into the public view only while mIsEnter is true, otherwise
 * showing an empty list. enterAfterJoined opens the views and clear resets the gate and the joined
 * lists. The streaming device set is kept apart and is never gated by mIsEnter.
 */
package com.teldaza.hxb.mobile.ui.call

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.teldaza.hxb.mobile.util.Log.MyLog

/**
 *   AV仓库
 * ----------
 *   大多数情况下，需要过滤音视频用户的时候不可以直接操作（添加移除）livedata，应该在这里添加
 */
object AVRepository {

    /**
     * Gate for the three filtered views: set true only by enterAfterJoined and false by clear.
     */
    private val mIsEnter = MutableLiveData<Boolean>(false)

    //所有加入会议的用户 的 uuid
    private val mJoinedUserIds = MutableLiveData<List<String>>(arrayListOf())

    //过滤是否进入会议 -> 进入会议后才有值
    private val mUserIds = MediatorLiveData<List<String>>().apply { value = arrayListOf() }

    //所有加入会议的用户 的 mic uuid
    private val mJoinedMicUserIds = MutableLiveData<List<String>>(arrayListOf())

    private val mMicUserIds = MediatorLiveData<List<String>>().apply { value = arrayListOf() }

    //所有加入会议的设备
    private val mJoinedAVDevices = MutableLiveData<List<AVDevice>>(arrayListOf())

    //过滤是否进入会议 -> 进入会议后才有值
    private val mAVDevices = MediatorLiveData<List<AVDevice>>().apply { value = arrayListOf() }

    /**
     * mutableSetOf gives a LinkedHashSet, which is the only type the add and remove methods
     * change; it is not cleared by clear.
     */
    private val mStreamingAVDevices = MutableLiveData<Set<AVDevice>>(mutableSetOf())

    /**
     * Shared by both sources, so a change to either the list or the gate reads both again; while
     * entered, mAVDevices holds the same list instance as mJoinedAVDevices.
     */
    private val avDevicesObserver = Observer<Any?> { _ ->
        if (mIsEnter.value != null && mIsEnter.value == true) {
            MyLog.logD("VRepository:: avDevicesObserver\n ${mJoinedAVDevices.value}")
            mAVDevices.value = mJoinedAVDevices.value
        } else {
            mAVDevices.value = arrayListOf()
        }
    }

    private val userIdsObserver = Observer<Any?> {
        if (mIsEnter.value != null && mIsEnter.value == true) {
            mUserIds.value = mJoinedUserIds.value
        } else {
            mUserIds.value = arrayListOf()
        }
    }

    private val micUserIdsObserver = Observer<Any?> {
        if (mIsEnter.value != null && mIsEnter.value == true) {
            mMicUserIds.value = mJoinedMicUserIds.value
        } else {
            mMicUserIds.value = arrayListOf()
        }
    }

    /**
     * MediatorLiveData follows its sources only while it has active observers, so the views update
     * from the first observer onward.
     */
    init {
        mAVDevices.addSource(mJoinedAVDevices, avDevicesObserver)
        mAVDevices.addSource(mIsEnter, avDevicesObserver)

        mUserIds.addSource(mJoinedUserIds, userIdsObserver)
        mUserIds.addSource(mIsEnter, userIdsObserver)

        mMicUserIds.addSource(mJoinedMicUserIds, micUserIdsObserver)
        mMicUserIds.addSource(mIsEnter, micUserIdsObserver)
    }

    /**
     * Changes the set in place and sets the same instance again, so observers are told of the
     * change.
     */
    fun addStreamingAVDevice(device: AVDevice) {
        val list = mStreamingAVDevices.value
        Log.e("AVRepository", "addStreamingAVDevice before list: $list")
        if (list is LinkedHashSet) {
            list.add(device)
        }

        Log.e("AVRepository", "addStreamingAVDevice after list: $list")

        mStreamingAVDevices.value = list
    }

    /**
     * Removes every streaming device matching both uid and deviceName, e.g. (u1,cam) goes while
     * (u1,mic) stays.
     */
    fun removeStreamingAVDevice(uid: String, deviceName: String) {
        val list = mStreamingAVDevices.value

        Log.e("AVRepository", "removeStreamingAVDevice before list: $list")

        if (list is LinkedHashSet) {
            list.removeIf { it.uid == uid && it.deviceName == deviceName }
        }
        MyLog.logD("VRepository::removeStreamingAVDevice $list")

        mStreamingAVDevices.value = list
    }

    /**
     * Adds only when the stored list is an ArrayList; after a removeAVDevice the stored list is
     * the result of filter.
     */
    fun addAVDevice(device: AVDevice) {
        val value = mJoinedAVDevices.value
        Log.e("AVRepository", "before list: $value")
        if (value is ArrayList) {
            value.add(device)
        }

        Log.e("AVRepository", "after list: $value")

        mJoinedAVDevices.value = value
    }

    /**
     * Removes all devices of uid as a new list; the streaming set is not changed here, unlike the
     * two-argument overload.
     */
    fun removeAVDevice(uid: String) {
        val list = mJoinedAVDevices.value?.filter { uid != it.uid }
        mJoinedAVDevices.value = list
        MyLog.logD("VRepository::removeAVDevice $list")
    }

    /**
     * Keeps a device unless both uid and deviceName match, then drops the same pair from the
     * streaming set.
     */
    fun removeAVDevice(uid: String, deviceName: String) {
        val list = mJoinedAVDevices.value?.filter { uid != it.uid || deviceName != it.deviceName }
        mJoinedAVDevices.value = list

        removeStreamingAVDevice(uid, deviceName)

        MyLog.logD("VRepository::removeAVDevice $list")
    }

    /**
     * ArrayList allows duplicates: adding "a" twice and removing it once leaves one "a", since
     * remove drops only the first match.
     */
    fun addUserId(uid: String) {
        val list = mJoinedUserIds.value
        if (list is ArrayList) {
            list.add(uid)
        }
        mJoinedUserIds.value = list
    }

    fun removeUserId(uid: String) {
        MyLog.logD("VRepository::removeUserId $uid")
        val list = mJoinedUserIds.value
        if (list is ArrayList) {
            list.remove(uid)
        }
        MyLog.logD("removeUserId list:$list---->")
        mJoinedUserIds.value = list
    }

    fun addMicUserId(uid: String) {
        val value = mJoinedMicUserIds.value
        if (value is ArrayList) {
            value.add(uid)
        }
        mJoinedMicUserIds.value = value
    }

    fun removeMicUserId(uid: String) {
        val value = mJoinedMicUserIds.value
        if (value is ArrayList) {
            value.remove(uid)
        }
        mJoinedMicUserIds.value = value
    }

    fun getAvDevices(): LiveData<List<AVDevice>> {
        return mAVDevices
    }

    fun getUserIds(): LiveData<List<String>> {
        return mUserIds
    }

    fun getMicUserIds(): LiveData<List<String>> {
        return mMicUserIds
    }

    fun getJoinedAVDevices(): LiveData<List<AVDevice>> {
        return mJoinedAVDevices
    }

    fun getStreamingAVDevices(): LiveData<Set<AVDevice>> {
        return mStreamingAVDevices
    }

    /**
     * The mediators' observers then copy the current joined lists into the public views.
     */
    fun enterAfterJoined() {
        mIsEnter.value = true
    }

    /**
     * Gate goes false first, then each list is replaced with a new empty one; the public views
     * stay empty through both steps.
     */
    fun clear() {
        mIsEnter.value = false
        mJoinedUserIds.value = arrayListOf()
        mJoinedMicUserIds.value = arrayListOf()
        mJoinedAVDevices.value = arrayListOf()
    }

}
