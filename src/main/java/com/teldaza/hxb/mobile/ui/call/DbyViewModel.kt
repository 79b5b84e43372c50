/*
 * Holds the call screen's state as LiveData and passes media packets through RxJava subjects. The
 * participant id lists and device sets live in the shared AVRepository, while the camera, mic,
 * room id and network-quality flags live here. Turning the camera on or off also asks
 * RoomClientRepository to open or close video devices, but only after join(id) has stored a room
 * id. Producers push packets through the send/receive methods, and consumers register through the
 * matching *Consumer methods. onCleared disposes those consumers and clears the repository.
 */
package com.teldaza.hxb.mobile.ui.call

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.util.Log.MyLog

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.launch

class DbyViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The repository object itself is used, not a new instance per view model, so every list and
     * set below reads from and writes to that one store. onCleared clears it.
     */
    private val avRepository = AVRepository
    //带视频的ID
    val userIds: LiveData<List<String>> = avRepository.getUserIds()
    //添加带视频的ID
    fun userAdd(uid: String){
        avRepository.addUserId(uid)
    }
    //删除带视频的ID
    fun userRemove(uid: String){
        avRepository.removeUserId(uid)
    }

    //音频的ID
    val audioList: LiveData<List<String>> = avRepository.getMicUserIds()
    //添加音频中的ID
    fun audioAdd(uid:String){
        avRepository.addMicUserId(uid)
    }
    //删除音频中的ID
    fun audioRemove(uid: String){
        avRepository.removeMicUserId(uid)
    }

    //订阅的信息
    val _broadcast: MutableLiveData<String> = MutableLiveData<String>()
    val broadcast: LiveData<String> = _broadcast
    fun broadcast(value: String) {
        // setValue must run on the main thread and notifies observers at once, unlike the
        // postValue setters below.
        _broadcast.value = value
    }

    //视频初始化是否完成
    private val _videoResInitFinish: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val videoResInitFinish: LiveData<Boolean> = _videoResInitFinish
    fun videoResInitFinish(value: Boolean) {
        // postValue may be called from any thread. If several values are posted before the main
        // thread runs, observers see only the last one.
        _videoResInitFinish.postValue(value)
    }

    //是否打开资源
    private val _camera: MutableLiveData<Boolean> = MutableLiveData(false)
    val camera: LiveData<Boolean> = _camera
    fun camera(value: Boolean){
        _camera.value = value
        // The flag changes at once. The device call runs in viewModelScope, which is cancelled
        // when the view model is cleared.
        viewModelScope.launch {
           operatorCamera(value,arrayOf(""))
        }
    }

    //是否打开语音
    private val _mic : MutableLiveData<Boolean> by lazy { MutableLiveData(false) }
    val mic :LiveData<Boolean> get() = _mic
    fun mic(value: Boolean){
        _mic.value = value
    }

    val streamingAVDevices: LiveData<Set<AVDevice>> get() = avRepository.getStreamingAVDevices()
    fun addStreamingAVDevice(device: AVDevice){
        avRepository.addStreamingAVDevice(device)
    }

    fun removeStreamingAVDevice(uid: String, deviceName: String){
        avRepository.removeStreamingAVDevice(uid, deviceName)
    }

    //控制栏点击切换状态
    private val _callControlTouched: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val callControlTouched: LiveData<Boolean> = _callControlTouched

    fun CallControlTouched() {
        // The value starts at false and only this method writes it, so each call flips it: false,
        // then true, then false.
        _callControlTouched.value = !_callControlTouched.value!!
    }

    private fun operatorCamera(isOpen: Boolean, cameras: Array<String>){
        val roomId = join().value
        // Before join(id) has stored a room id, camera(true) changes only the LiveData and no
        // device is opened.
        if (roomId.isNullOrEmpty()){
            return
        }
        if (isOpen) {
            RoomClientRepository.videoDeviceOpen(roomId, cameras)
        }else {
            RoomClientRepository.videoDeviceClose(roomId, cameras)
        }
    }

    private val _showRemoteResView: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val showRemoteResView: LiveData<Boolean> = _showRemoteResView

    fun showRemoteResView(value: Boolean) {
        _showRemoteResView.value = value
    }

    //占位的视频流

    private val compositeDisposable by lazy { CompositeDisposable() }
    /**
     * These are hot subjects: a packet sent while no consumer is subscribed is dropped, not
     * buffered.
     */
    private val sendAVPacketSubject by lazy { PublishSubject.create<AVPacket>() }
    private val receiveAVPacketSubject by lazy { PublishSubject.create<AVPacket>() }
    private val sendAudioPacketSubject by lazy { PublishSubject.create<AVPacket>() }

    //房间ID
    private val roomId = MutableLiveData<String>()
    /**
     * The getter and setter share one name. join(null) clears the room id, which also stops
     * operatorCamera from reaching the devices.
     */
    fun join(): LiveData<String> = roomId
    fun join(id: String?) {
        roomId.value = id
    }

    val avDevices: LiveData<List<AVDevice>> = AVRepository.getAvDevices()

    fun addAVDevice(device: AVDevice) {
        avRepository.addAVDevice(device)
    }

    fun removeAVDevice(uid: String, deviceName: String) {
        avRepository.removeAVDevice(uid, deviceName)
    }

    fun removeAVDevice(uid: String) {
        avRepository.removeAVDevice(uid)
    }

    // 网络质量
    val _netQuality: MutableLiveData<String> = MutableLiveData<String>()
    val netQuality: LiveData<String> = _netQuality
    fun netQuality(value: String) {
        _netQuality.postValue(value)
    }


    fun enterAfterJoined() {
        avRepository.enterAfterJoined()
    }


    override fun onCleared() {
        // Disposes every subscription made through the *Consumer methods, then clears the
        // repository state.
        compositeDisposable.clear()
        avRepository.clear()
    }

    /**
     * The subscription is added to the composite so onCleared disposes it, and the returned handle
     * lets the caller unsubscribe earlier.
     */
    fun sendAVPacketConsumer(consumer: Consumer<AVPacket>): Disposable {
        val disposable: Disposable = sendAVPacketSubject.subscribe(consumer)
        compositeDisposable.add(disposable)
        return disposable
    }

    fun sendAVPacket(avPacket: AVPacket) {
        sendAVPacketSubject.onNext(avPacket)
    }

    fun receiveAVPacketConsumer(consumer: Consumer<AVPacket>): Disposable {
        // Errors that reach this subscriber are logged rather than passed on.
        val disposable: Disposable = receiveAVPacketSubject.subscribe(consumer,{ MyLog.logD("receiveAVPacketConsumer $it") })
        compositeDisposable.add(disposable)
        return disposable
    }

    fun receiveAVPacket(avPacket: AVPacket) {
        // The packet is delivered on the caller's thread to each current subscriber before this
        // call returns.
        receiveAVPacketSubject.onNext(avPacket)
    }

    fun sendAudioPacketConsumer(consumer: Consumer<AVPacket>): Disposable {
        val disposable: Disposable = sendAudioPacketSubject.subscribe(consumer)
        compositeDisposable.add(disposable)
        return disposable
    }

    fun sendAudioPacket(avPacket: AVPacket) {
        sendAudioPacketSubject.onNext(avPacket)
    }

}
