/*
 * Shows the large player view, feeds it incoming media, and sends this device's camera and
 * microphone media out. Incoming AV packets from dbyViewModel are decoded into the player, while
 * LiveData from the network and screen view models updates the delay, speed and screen-settings
 * views. The player's surface-created callback starts outgoing capture. It hands the encoder
 * callback to the shared CameraHandle and starts an AudioPublisher whose PCM frames go to
 * SendAudioUtil. Encoded H264 frames become AVPackets sent through dbyViewModel. onDestroy stops
 * audio and detaches the encoder callback.
 */
package com.teldaza.hxb.mobile.ui.call

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import butterknife.ButterKnife
import butterknife.Unbinder
import com.lanberio.paassdk.media.MediaType
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.av.player.HxbPlayerView
import com.teldaza.hxb.mobile.av.player.OnSurfaceCreatedListener
import com.teldaza.hxb.mobile.av.screen.VideoGestureListener
import com.teldaza.hxb.mobile.base.AutoDisposableLifecycleAware
import com.teldaza.hxb.mobile.base.addTo
import com.teldaza.hxb.mobile.origin.AudioPublisher
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.state.StreamMode
import com.teldaza.hxb.mobile.state.SystemData
import com.teldaza.hxb.mobile.util.Camera.CameraHandle
import com.teldaza.hxb.mobile.util.Camera.EncoderCallback
import com.teldaza.hxb.mobile.util.SendAudioUtil
import com.teldaza.hxb.mobile.util.Log.FileLog
import com.teldaza.hxb.mobile.util.Log.MyLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoFragment : Fragment() {
    private lateinit var unbinder: Unbinder
    /**
     * All three view models are scoped to the host activity, so other fragments of the same
     * activity get the same instances and state.
     */
    private val dbyViewModel: DbyViewModel by activityViewModels()
    private val screenViewModel: ScreenViewModel by activityViewModels()
    private val dbyNetworkViewModel: DbyNetworkViewModel by activityViewModels()

    private val autoDisposable = AutoDisposableLifecycleAware()

    /**
     * Stays null until the first surface creation, and the null check there keeps a recreated
     * surface from starting a second publisher.
     */
    private var mPublisher: AudioPublisher? = null


    override fun onDestroyView() {
        super.onDestroyView()
        unbinder.unbind()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_video, container, false)
        unbinder = ButterKnife.bind(this, view)
        // Registered before onViewCreated runs, because the packet consumer subscription made
        // there is added to autoDisposable.
        lifecycle.addObserver(autoDisposable)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each delay value gets an "ms" suffix, so 42 is shown as "42ms".
        dbyNetworkViewModel.getDelay().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.text_network_delay).text = "${it}ms"
        }

        dbyNetworkViewModel.getSpeed().observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.text_network_speed).text = it
        }

        screenViewModel.screenSettings
            .observe(viewLifecycleOwner) {
                Log.e("ScreenViewModel", "screenViewModel.screenSettings.observe $it")
                requireView().findViewById<HxbPlayerView>(R.id.player_view_big).setScreenSettings(it)
            }

        // The stream id joins uid and device name, so uid 7 with device "hdmi" gives "7_hdmi", and
        // the packet's data size and bytes go to the player with it.
        dbyViewModel.receiveAVPacketConsumer { packet ->
            val broadcastId = "${packet.uid}_${packet.deviceName}"
            requireView().findViewById<HxbPlayerView>(R.id.player_view_big).decodeAVPacket(packet.data.size, packet.data, broadcastId)
        }.addTo(autoDisposable)

        dbyViewModel.showRemoteResView.observe(viewLifecycleOwner) {

            // The bitrate changes only while the room client state is BUSY; in any other state a
            // change of showRemoteResView has no effect.
            if (RoomClientRepository.state.value == RoomClientRepository.State.BUSY) {
                logger.info(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()) + " VideoFragment::receive hdmi step -1 ")
                //  在显示远程画面时设置，bit率调低
                if (it) {
                    // 0.5 * 1024 * 1024 gives 524288 bits per second.
                    CameraHandle.getInstance().setEncoderBitRate((0.5 * 1024 * 1024).toInt())
                } else {
                    logger.info(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()) + " VideoFragment::receive hdmi step 0 ")

                    // Going back to the local view restores 1.5 * 1024 * 1024 = 1572864.
                    CameraHandle.getInstance().setEncoderBitRate((1.5 * 1024 * 1024).toInt())
                }
            }

        }


        // Outgoing capture waits for the player's surface. The encoder callback is set before
        // videoResInitFinish(true) reports video readiness, and audio starts last.
        this.requireView()
                .findViewById<HxbPlayerView>(R.id.player_view_big)
                .setOnSurfaceCreatedListener(object : OnSurfaceCreatedListener {
                    override fun onSurfaceCreated() {
                        CameraHandle.getInstance().setEncoderCallback(mEncoderCallback)
                        dbyViewModel.videoResInitFinish(true)
                        //启动音频采集
                        if (mPublisher == null) {
                            mPublisher = AudioPublisher()
                            mPublisher?.setAudioCallback(mAudioCallback)
                            mPublisher?.startPublishAudio()
                        }
                    }
                })
        // A tap on a thumbnail makes it the main screen.
        requireView().findViewById<HxbPlayerView>(R.id.player_view_big).setVideoGestureListener(object : VideoGestureListener {
            override fun onVolumeGesture(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float) {}
            override fun onSingleTapGesture(event: MotionEvent) {}
            override fun onDown(event: MotionEvent) {}
            // Of all these gestures, only a selection is forwarded, as a position index to
            // screenViewModel. The others do nothing.
            override fun onSelectSomeOne(position: Int) = screenViewModel.setSelectSomeOne(position)
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float) {}
        })
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        MyLog.logD("class name:VideoFragmentA\n method name:onPause ")
    }

    override fun onStop() {
        super.onStop()
        MyLog.logD("class name:VideoFragmentA\n method name:onStop  ")
    }

    override fun onDestroy() {
        MyLog.logD("class name:VideoFragmentA\n method name:onDestroy  ")

        super.onDestroy()

        // Audio capture is stopped here, not with the view, to match its start in the surface
        // callback. The camera handle outlives this fragment, so it lets go of its encoder callback.
        if (mPublisher != null) mPublisher!!.stopPublishAudio()
        CameraHandle.getInstance().setEncoderCallback(null)
    }


    var oldList: List<AVDevice> = ArrayList()

    private val logger = FileLog.getLogger(VideoFragment::class.java)

    var mAudioCallback: AudioPublisher.AudioCallback = object : AudioPublisher.AudioCallback {
        override fun onGetPcmFrame(pcmFrame: ByteArray, rate: Int) {
            // Empty reads are dropped before any copy or packet is made.
            if (pcmFrame.isEmpty()) return

            // AudioPublisher refills pcmFrame on every read, so the queued packet holds a copy.
            val packet = AVPacket(pcmFrame.copyOf(), "audioBuildIn", SystemData.userId)
            SendAudioUtil.getInstance().putSendData(packet)
        }

        override fun AudioOPenFail() {

        }

    }

    /**
     * Built once with the fragment and passed to CameraHandle only from the surface callback.
     * onDestroy replaces it there with null.
     */
    private var mEncoderCallback: EncoderCallback? = object : EncoderCallback {
        override fun onH264FramePacket(data: ByteArray, deviceName: String, width: Int, height: Int, rotation: Int, timestamp: Long) {
            // Every encoded frame is wrapped with the local user id and the H264 media type, along
            // with the encoder's size, rotation and timestamp.
            val packet = AVPacket(
                    data = data,
                    deviceName = deviceName,
                    uid = SystemData.userId,
                    mediaType = MediaType.DBMediaFrameType.H264.type,
                    width = width,
                    height = height,
                    rotation = rotation,
                    timestamp = timestamp,
            )
            // Frames from "hdmi" or "cameraWifi" are sent only in SEND_DOUBLE stream mode, and any
            // other device name is always sent. For example, an hdmi frame in another mode is
            // dropped here.
            if (deviceName == "hdmi" || deviceName == "cameraWifi") {
                if (SystemData.getInstance().streamMode != StreamMode.SEND_DOUBLE) return
            }

            dbyViewModel.sendAVPacket(packet)
        }

    }
}
