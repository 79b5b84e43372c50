/*
 * Runs a live call screen on DbyEngine, wiring it to DbyViewModel, ScreenViewModel and
 * DbyNetworkViewModel. Local camera and microphone packets reach the engine through the custom
 * video and audio sources. Remote H264 frames come back through a custom renderer for each user
 * and device, and are handed to DbyViewModel as AVPacket. The join LiveData drives the session: a
 * room id joins the channel, while null stops local capture and leaves it, after which the
 * engine's onLeaveChannel callback destroys the engine and finishes the activity. Network-quality
 * callbacks fill a short list of bad reports, which a coroutine checks every ten seconds to warn
 * the user or hang up.
 */
package com.teldaza.hxb.mobile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.observe
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import butterknife.BindView
import butterknife.ButterKnife
import com.lanberio.paassdk.bean.AVideoState
import com.lanberio.paassdk.live.DbyEngine
import com.lanberio.paassdk.live.DbyEventHandler
import com.lanberio.paassdk.live.impl.config.ExtraConfig
import com.lanberio.paassdk.media.DBIVideoCustomRender
import com.lanberio.paassdk.media.MediaType.DBMediaBufferType
import com.lanberio.paassdk.media.MediaType.DBMediaFrameType
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.umeng.analytics.MobclickAgent
import com.teldaza.hxb.mobile.av.screen.DecoderScreen
import com.teldaza.hxb.mobile.base.HideSystemUILifecycleAware
import com.teldaza.hxb.mobile.lanberio.CustomAudioSouce
import com.teldaza.hxb.mobile.lanberio.CustomVideoSouce
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.state.StreamMode
import com.teldaza.hxb.mobile.state.SystemData
import com.teldaza.hxb.mobile.ui.Call
import com.teldaza.hxb.mobile.ui.call.AVDevice
import com.teldaza.hxb.mobile.ui.call.AVPacket
import com.teldaza.hxb.mobile.ui.call.DbyNetworkViewModel
import com.teldaza.hxb.mobile.ui.call.DbyViewModel
import com.teldaza.hxb.mobile.ui.call.ScreenViewModel
import com.teldaza.hxb.mobile.ui.call.VideoFragment
import com.teldaza.hxb.mobile.ui.call.bean.DbyCmd
import com.teldaza.hxb.mobile.ui.call.bean.MediaType
import com.teldaza.hxb.mobile.util.Camera.CameraHandle
import com.teldaza.hxb.mobile.util.FIle.FIleManager
import com.teldaza.hxb.mobile.util.Log.FileLog
import com.teldaza.hxb.mobile.util.Log.MyLog
import com.teldaza.hxb.mobile.util.NetMap
import com.teldaza.hxb.mobile.util.SendAudioUtil
import com.teldaza.hxb.mobile.util.Utils
import com.teldaza.hxb.mobile.util.network.NetSpeed
import com.teldaza.hxb.mobile.util.network.NetSpeedTimer
import com.teldaza.hxb.roomclient.event.InviteNotifyEvent
import com.teldaza.hxb3288a.base.toast
import io.reactivex.functions.Consumer
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements Handler.Callback so that the net-speed timer's messages land in handleMessage, on the
 * handler created in onCreate.
 */
class CallActivityA : AppCompatActivity(), Handler.Callback {
    private lateinit var appBarConfiguration: AppBarConfiguration
    @BindView(R.id.container)
    lateinit var container: FrameLayout
    /**
     * Set only when onCreate runs without saved state. After a recreation the restored fragment is
     * not assigned here, so these stay uninitialized and reading them throws.
     */
    lateinit var fragmentTransaction: FragmentTransaction
    lateinit var fragment: VideoFragment
    private lateinit var navController: NavController

    private val dbyViewModel by viewModels<DbyViewModel>()
    private val screenViewModel by viewModels<ScreenViewModel>()
    private val dbyNetworkViewModel by viewModels<DbyNetworkViewModel>()

    internal val logger = FileLog.getLogger(CallActivityA::class.java)
    /**
     * Set to null by the join observer when the call ends. The packet consumers use ?. so frames
     * that arrive afterwards are dropped, and onDestroy reads a non-null value as still being in
     * the channel.
     */
    private var customVideoSource: CustomVideoSouce? = CustomVideoSouce()
    private var customAudioSource: CustomAudioSouce? = CustomAudioSouce()
    /**
     * Created on first access, which happens in onCreate. It is handed both custom sources and
     * dbyEventHandler as they are at that moment, so later reassigning those fields doesn't change
     * the references the engine was given.
     */
    internal val mDbyEngine: DbyEngine by lazy {
        val engine = DbyEngine.createInstance(
            Appli.getContext(),
            getString(R.string.live_appkey),
            getString(R.string.live_partner),
            dbyEventHandler
        )
        engine.setDBVideoSource(customVideoSource)
        engine.setDBAudioSource(customAudioSource, true)
        engine
    }
    /**
     * Engine callbacks: membership, audio and network events are forwarded into the view models
     * through lifecycleScope, and leaving the channel ends the activity.
     */
    private var dbyEventHandler: DbyEventHandler? = object : DbyEventHandler() {
        // oldTime and netDescrib batch quality reports: a report within 200 ms of the previous one
        // is appended, and a later one starts a fresh text. Example: reports at 0, 80 and 150 ms
        // build one text with three blocks, while one at 600 ms clears it first.
        var oldTime:Long = 0L
        var netDescrib = StringBuilder()
        override fun onJoinChannelSuccess(channel: String, userId: String, userName: String) {
            super.onJoinChannelSuccess(channel, userId, userName)
            // The local user's id goes into the view model's user list just as remote users do in
            // onUserJoined.
            lifecycleScope.launch {
                dbyViewModel.userAdd(userId)
            }
            Log.e("CallActivity", "onJoinChannelSuccess $channel $userId")
            MyLog.logD("dbyEventHandler onJoinChannelSuccess userId:$userId---->")
        }

        override fun onRejoinChannelSuccess(channel: String?, userId: String?, userName: String) {
            super.onRejoinChannelSuccess(channel, userId, userName)
            MyLog.logD("dbyEventHandler onRejoinChannelSuccess userId:$userId---->")
        }

        override fun onUserJoined(uid: String, userName: String) {
            super.onUserJoined(uid, userName)
            logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivityA::onUserJoined $uid")
            lifecycleScope.launch {
                dbyViewModel.userAdd(uid)
            }
            // A renderer is registered for each of four device names, the empty name included, so
            // any of those devices the user publishes is routed to setCustomRemoteRender's
            // callbacks.
            setCustomRemoteRender(uid, deviceName = "frontCameraHD")
            setCustomRemoteRender(uid, deviceName = "")
            setCustomRemoteRender(uid, deviceName = "hdmi")
            setCustomRemoteRender(uid, deviceName = "cameraWifi")
        }

        override fun onRemoteVideoStateChanged(userId: String, deviceName: String, state: AVideoState) {
            super.onRemoteVideoStateChanged(userId, deviceName, state)
            logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivityA::onRemoteVideoStateChanged userId:$userId, deviceName:$deviceName, state:$state")
        }

        override fun onFirstRemoteVideoDecoded(uid: String, deviceName: String, width: Int, height: Int) {
            super.onFirstRemoteVideoDecoded(uid, deviceName, width, height)
            Log.e("CallActivity", "onRemoteVideoStateChanged $uid, $deviceName, $width, $height")
        }


        override fun onError(errcode: Int) {
            super.onError(errcode)
            logger.error("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivityA::onError $errcode")
        }

        override fun onLeaveChannel() {
            super.onLeaveChannel()
            logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivityA::onLeaveChannel ")
            // Reached after leaveChannel is called from the join observer or from onDestroy. The
            // engine is destroyed and the activity finished here, not at those call sites.
            mDbyEngine.destroy()
            finish()
        }

        override fun onUserLeave(uid: String) {
            super.onUserLeave(uid)
            logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivityA::onUserLeave $uid")
            lifecycleScope.launch {
                dbyViewModel.userRemove(uid)
            }
        }

        override fun onRemoteMicStateChange(uid: String, deviceName: String, state: AVideoState) {
            super.onRemoteMicStateChange(uid, deviceName, state)
            logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivityA::onRemoteMicStateChange uid:$uid devicesName:$deviceName state:$state\"")
            // Outside the BUSY state, the incoming audio for this uid and device is muted.
            if (RoomClientRepository.state.value!= RoomClientRepository.State.BUSY) {
                logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())}" +
                        "CallActivityA::onRemoteMicStateChange muteRemoteAudioStream true:$uid" +
                        "_" + deviceName)
                mDbyEngine.muteRemoteAudioStream(uid, deviceName, true)
            }
            lifecycleScope.launch {
                // INIT adds the uid to the audio list and STOP removes it; other states leave the
                // list unchanged.
                if (state == AVideoState.INIT) {
                    dbyViewModel.audioAdd(uid)
                } else if (state == AVideoState.STOP) {
                    dbyViewModel.audioRemove(uid)
                }
            }
        }

        override fun onConnectionStateChanged(code: Int) {
            super.onConnectionStateChanged(code)
            logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivityA::onConnectionStateChanged $code")
        }

        override fun onNetworkQuality(userId: String, txQuality: Int, rxQuality: Int) {
            super.onNetworkQuality(userId, txQuality, rxQuality)
            if(System.currentTimeMillis()-oldTime<200){
                netDescrib.append("id:$userId\ntxQuality↑:${NetMap.getTxQuality(txQuality)}\nrxQuality↓:${NetMap.getRxQuality(rxQuality)}\n")
            }else{
                netDescrib.clear()
                netDescrib.append("id:$userId\ntxQuality↑:${NetMap.getTxQuality(txQuality)}\nrxQuality↓:${NetMap.getRxQuality(rxQuality)}\n")
            }
            oldTime = System.currentTimeMillis()
            // The combined text is published on every report, so the view model sees the batch
            // grow as reports arrive.
            dbyViewModel.netQuality(netDescrib.toString())
            // Only reports about the local user feed the tx/rx values and the bad-network history.
            if (userId == SystemData.userId) {
                lifecycleScope.launch {
                    dbyNetworkViewModel.setTxQuality(txQuality)
                    dbyNetworkViewModel.setRxQuality(rxQuality)
                }
                // A tx or rx value of 5 or 6 counts as one bad report.
                if(txQuality in arrayOf(5,6)||rxQuality in arrayOf(5,6)){
                    MyLog.logD("CallActivityA: onNetworkQuality: badNetwork.push----- ")
                    // Tail entries are dropped until fewer than five remain, and then the new one
                    // is pushed at the head. The list therefore holds at most the five newest
                    // reports, newest first.
                    while (badNetwork.size >= 5) {
                        badNetwork.pollLast()
                    }
                    badNetwork.push(BadNetwokData())
                }
            }
        }
        override fun onNetWorkDelay(delay: Int) {
            super.onNetWorkDelay(delay)
            Log.d("CallActivity", "network-----onNetWorkDelay: $delay")
            lifecycleScope.launch {
                dbyNetworkViewModel.setDelay(delay)
            }
        }
        override fun onBroadCastMessage(uid: String?, message: String?) {
            super.onBroadCastMessage(uid, message)

            // An empty, null or non-JSON message is no command and is ignored.
            val cmd = try { Gson().fromJson(message, DbyCmd::class.java) } catch (e: JsonParseException) { null } ?: return
            val mediaType = cmd.mediaType

            when (mediaType) {
                MediaType.Video -> {
                    if (cmd.user.contains(SystemData.userId)) {
                    }
                }
                MediaType.Audio -> {
                    if (cmd.user.contains(SystemData.userId)) {
                    }
                }
            }
        }
    }

    /**
     * Counts consecutive ten-second checks that found at least four recent bad reports. A check
     * that finds fewer resets it to 0.
     */
    var checkBadNetWork = 0
    /**
     * Shared between onNetworkQuality, which pushes at the head, and the check loop in onCreate,
     * which only reads it.
     */
    val badNetwork = LinkedList<BadNetwokData>()

    data class BadNetwokData(
        val time:Long = System.currentTimeMillis()
    )

    //************实时网速
    private var handler: Handler? = null
    private var mNetSpeedTimer: NetSpeedTimer? = null
    override fun handleMessage(msg: Message?): Boolean {
        // A NET_SPEED_TIMER_DEFAULT message carries the net speed as a String in obj. Returning false lets
        // the Handler process the message as well.
        if (msg!!.what == NetSpeedTimer.NET_SPEED_TIMER_DEFAULT) {
            val netSpeed = msg.obj as String
            lifecycleScope.launch { dbyNetworkViewModel.setSpeed(netSpeed) }
        }
        return false
    }

    companion object {
        /**
         * Starts the call screen only while RoomClientRepository reports a connection. Otherwise
         * nothing happens, and the caller gets no signal.
         */
        fun open(context: Context, call: Call) {
            if (RoomClientRepository.connected()){
                val intent = Intent(context, CallActivityA::class.java)
                intent.putExtra("CALL_POJO", call)
                context.startActivity(intent)
            }
        }

        /**
         * Unlike the Call variant, this opens the screen without checking the connection, passing
         * the invite event under "NOTIFY_INFO".
         */
        fun open(context:Context, event: InviteNotifyEvent) {
            val intent = Intent(context, CallActivityA::class.java)
            intent.putExtra("NOTIFY_INFO", event)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_a)
        ButterKnife.bind(this)
        lifecycle.addObserver(HideSystemUILifecycleAware())
        handler = Handler(this)
        // The timer posts speed messages to handler after 500 ms and then every 500 ms. They
        // arrive in handleMessage, and stopNetSpeedTimer stops them in onDestroy.
        mNetSpeedTimer = NetSpeedTimer(this, NetSpeed(), handler)
            .setDelayTime(500)
            .setPeriodTime(500)
        mNetSpeedTimer?.startSpeedTimer()

        setSupportActionBar(findViewById(R.id.toolbar))
        appBarConfiguration = AppBarConfiguration.Builder()
            .setFallbackOnNavigateUpListener {
                finish()
                true
            }
            .build()

        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        // The bar is hidden, but the nav controller still drives up navigation; the fallback
        // listener finishes the activity when there is nothing left to navigate up to.
        supportActionBar?.hide()

        // On recreation the fragment manager restores VideoFragment itself, so the fragment is
        // added only on first creation. commitNow makes it present before the observers below are
        // registered.
        if (savedInstanceState == null) {
            fragmentTransaction = supportFragmentManager.beginTransaction()
            fragment = VideoFragment()
            fragmentTransaction.replace(R.id.container, fragment).commitNow()
        }

        // A null room id is the end-of-call signal. Local capture is stopped, the custom sources
        // are dropped and the channel is left, and onLeaveChannel then destroys the engine and
        // finishes.
        dbyViewModel.join().observe(this) { roomId ->
            Log.e("CallActivity", "roomId: $roomId")

            if (roomId == null) {
                logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivityA::onCreate destroy $roomId")
                SendAudioUtil.getInstance().clear()
                SystemData.getInstance().setStreamMode(StreamMode.SINGLE)
                CameraHandle.getInstance().stopCamera()
                customVideoSource = null
                customAudioSource = null
                mDbyEngine.leaveChannel()
            } else {
                // For a room id, the extra config is applied before joining, and the local user id
                // is passed both as user id and as user name. recovery() is called right after
                // joinChannel.
                val config = ExtraConfig.Builder()
                    .setDualStreamTypeDefault(0)
                    .setStreamOptionDefault(true)
                    .build()
                mDbyEngine.setExtraConfig(config)
                mDbyEngine.joinChannel(roomId, SystemData.userId, SystemData.userId)
                mDbyEngine.recovery()
            }
        }

        // Each outgoing video packet goes to the custom frame for its device name; a device with
        // no entry, or a packet arriving after the sources are dropped, is ignored. The flag is 0
        // when Utils.checkIsIFrame reports a key frame and 1 otherwise, and the timestamp is
        // wall-clock milliseconds.
        dbyViewModel.sendAVPacketConsumer(Consumer {
            customVideoSource?.frameCustomMap?.get(it.deviceName)?.customByteArrayFrame(it.deviceName, it.data, it.format, it.width, it.height, if (Utils.checkIsIFrame(it.data)) 0 else 1, System.currentTimeMillis())
        })

        // Microphone packets are forwarded only while the repository state is BUSY, with the full
        // data length passed as the size.
        SendAudioUtil.getInstance().setGetAudioData(object : SendAudioUtil.GetAudioData {
            override fun getAudioData(avPacket: AVPacket) {
                customAudioSource?.frameCustomMap?.get(avPacket.deviceName)?.let { custom ->
                    if (RoomClientRepository.state.value == RoomClientRepository.State.BUSY) {
                        custom.customByteArrayFrame(avPacket.deviceName, avPacket.data, avPacket.data.size, 0)
                    }
                }
            }
        })

        // The single camera flag switches the "frontCameraHD" local camera, the empty-named local
        // camera and the front preview together.
        dbyViewModel.camera.observe(this) {
            val result = mDbyEngine.enableLocalCamera("frontCameraHD", it)
            val smallCameraResult = mDbyEngine.enableLocalCamera("", it)
            screenViewModel.frontCameraPreview(it)
            Log.e("CallActivity", "CAMERA_LOCAL result: $result $smallCameraResult")
        }

        dbyViewModel.mic.observe(this) {
            val result = mDbyEngine.enableLocalAudio("audioBuildIn", it)
            Log.e("CallActivity", "result: $result")
        }

        // Each uid in the audio list gets its "audioBuildIn" stream unmuted. This reverses the
        // mute that onRemoteMicStateChange applies outside BUSY when the device is "audioBuildIn".
        dbyViewModel.audioList.observe(this) {
            it?.map { uid ->
                logger.info("CallActivityA::onCreate audioList:muteRemoteAudioStream false:${uid}_audioBuildIn")
                mDbyEngine.muteRemoteAudioStream(uid, "audioBuildIn", false)
            }
        }

        // Compares what is streaming with what the screens show, using AVDevice equality for
        // contains. Example: with {A, B} streaming and decoder screens showing {B, C}, A is muted
        // and removed, and B and C are unmuted and added. A null screen list mutes everything that
        // is streaming, and a null streaming set mutes nothing.
        screenViewModel.screenSettings.observe(this) {
            val activeDevices = dbyViewModel.streamingAVDevices.value?.toList()
            val screens = it?.allScreens
            val remoteDevices = screens
                ?.filterIsInstance<DecoderScreen>()
                ?.map { AVDevice(it.deviceUid, it.deviceName) }

            activeDevices?.forEach {
                if (remoteDevices == null || !remoteDevices.contains(it)) {
                    val result = mDbyEngine.muteRemoteVideoStream(it.uid, it.deviceName, true)
                    Log.e(
                        "CallActivityA",
                        "muteRemoteVideoStream true: result $result" + " avDevice:" + it.uid + "_" + it.deviceName
                    )
                    dbyViewModel.removeStreamingAVDevice(it.uid, it.deviceName)
                }
            }

            // Every device on a decoder screen is unmuted and added again, even if it is already
            // streaming.
            remoteDevices?.forEach {
                val result = mDbyEngine.muteRemoteVideoStream(it.uid, it.deviceName, false)
                Log.e(
                    "CallActivityA",
                    "muteRemoteVideoStream false: result $result" + " avDevice:" + it.uid + "_" + it.deviceName
                )
                dbyViewModel.addStreamingAVDevice(it)
            }
        }

        mDbyEngine.setDefaultAudioRoutetoSpeakerphone(true)

        // Back leaves the call as the hang-up buttons do: finishing alone would keep the signalling and media sessions.
        onBackPressedDispatcher.addCallback(this) {
            RoomClientRepository.hangup()
            dbyViewModel.join(null)
        }

        // Hang up after repeated bad network reports within recent windows
        lifecycleScope.launch {
            // The first check runs at once and then every 10 s until lifecycleScope is cancelled
            // on destroy. A report counts while it is under 11000 ms old, which is a little longer
            // than the period, so one report can count in two successive checks.
            while (true) {
                val recentBadReports = badNetwork.filter {
                    val delta = System.currentTimeMillis() - it.time
                    Log.e("CallActivityA", "badNetwork: $it, delta: $delta")
                    delta < 11000
                }
                Log.e("CallActivityA", "badNetwork.size: ${badNetwork.size}, ${badNetwork}")
                Log.e("CallActivityA", "array.size: ${recentBadReports.size} , ${recentBadReports}")
                // Example: if five checks in a row each find four or more recent reports, the
                // first four show the warning toast and the fifth hangs up, about 40 s after the
                // first warning. A check with fewer than four resets the run.
                if(recentBadReports.size>=4){
                    checkBadNetWork++
                    if(checkBadNetWork>=5){
                        logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivityA::onCreate badNetwork AutoHangup-----多贝挂断")
                        toast("当前网络状况差，通话即将结束~~~")
                        dbyViewModel.join(null)
                        RoomClientRepository.hangup()
                    }else{
                        toast("当前通话质量不佳~~~")
                    }
                }else{
                    checkBadNetWork = 0
                }
                delay(10000)
            }
        }

        FIleManager.create()
    }
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        FIleManager.close()
        stopNetSpeedTimer()
        // Destroyed for good while still in the channel (the join observer drops the custom sources
        // when it leaves): leave it now, and onLeaveChannel destroys the engine.
        if (!isChangingConfigurations && customVideoSource != null) {
            mDbyEngine.leaveChannel()
        }
        dbyEventHandler = null
        MyLog.logD("class name:CallActivityA\n method name:onDestroy ")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MyLog.logD("class name:CallActivityA\n method name:onDetachedFromWindow ")
        container.removeAllViews()
    }

    /**
     * Queued speed messages are dropped, and the timer is stopped and released. Once the timer is
     * null, a repeat call only clears the handler queue again.
     */
    fun stopNetSpeedTimer() {
        handler?.removeCallbacksAndMessages(null)
        mNetSpeedTimer?.stopSpeedTimer()
        mNetSpeedTimer = null
    }

    /**
     * Installs a renderer for one uid and device. The engine calls back with a device name, while
     * uid is captured from this call.
     */
    internal fun setCustomRemoteRender(uid: String, deviceName: String) {
        mDbyEngine.setRemoteVideoCustomRenderer(uid, deviceName, object : DBIVideoCustomRender {
            override fun videoRenderInit(deviceName: String) {
                // Each new remote video starts muted and is recorded with addAVDevice. Only the
                // screenSettings observer unmutes it, once a decoder screen lists it.
                mDbyEngine.muteRemoteVideoStream(uid, deviceName, true)
                logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivityA::videoRenderInit muteRemoteVideoStream true: device:$deviceName uid:$uid")
                lifecycleScope.launch {
                    val avDevice = AVDevice(uid, deviceName)
                    dbyViewModel.addAVDevice(avDevice)
                }
            }

            // Removes the device recorded in videoRenderInit; the streaming set is left for the
            // screenSettings observer to update.
            override fun videoRenderDestroy(deviceName: String) {
                logger.info("${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())} CallActivity::videoRenderDestroy: deviceName:$deviceName uid:$uid")
                lifecycleScope.launch { dbyViewModel.removeAVDevice(uid, deviceName) }
            }

            // The renderer declares H264 frames in byte arrays. The byte-array callback below is
            // the one that forwards frames, and the byte-buffer callback has an empty body.
            override fun getDBMediaFrameType(deviceName: String): Int {
                return DBMediaFrameType.H264.type
            }

            override fun getDBMediaBufferType(deviceName: String): Int {
                return DBMediaBufferType.BYTE_ARRAY.type
            }

            override fun customByteBufferFrame(
                deviceName: String,
                buffers: ByteBuffer, format: Int, w: Int, h: Int, timestamp: Int
            ) {
            }


            override fun customByteArrayFrame(
                deviceName: String,
                data: ByteArray,
                format: Int,
                width: Int,
                height: Int,
                rotation: Int,
                timestamp: Long
            ) {
                MyLog.logD("CallActivityA::customByteArrayFrame: uid:$uid  deviceName:$deviceName  ")
                // Each frame is wrapped with the captured uid and passed to receiveAVPacket, with
                // rotation and timestamp as the engine reports them.
                val avPacket = AVPacket(data, deviceName, uid, format, width, height, rotation, timestamp)
                dbyViewModel.receiveAVPacket(avPacket)
            }
        })
    }
}
