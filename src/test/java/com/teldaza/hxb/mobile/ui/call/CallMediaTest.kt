/*
 * Exercises a call's media end to end under Robolectric: this terminal answers a call from
 * Terminal, and RemoteNetwork reports what the engine sent and feeds it remote video, audio and
 * network figures. Camera, recorder, codecs and audio track come from Robolectric's shadows. Each
 * test registers its own encoders and decoders, which copy their input out or write idr. ring and
 * answer bring a call to ringing and then answered, and createSurfaces plays the window and GL
 * thread the player needs. endCall hangs up and clears what the tests registered.
 */
package com.teldaza.hxb.mobile.ui.call

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.teldaza.hxb.mobile.CallActivityA
import com.teldaza.hxb.mobile.MainScreen
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.av.player.HxbPlayerView
import com.teldaza.hxb.mobile.av.player.HxbSurfaceRender
import com.teldaza.hxb.mobile.av.screen.DecoderScreen
import com.teldaza.hxb.mobile.av.screen.PreviewScreen
import com.teldaza.hxb.mobile.av.screen.Screen
import com.teldaza.hxb.mobile.av.screen.ScreenSettings
import com.teldaza.hxb.mobile.idleUntil
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.tap
import com.teldaza.hxb.mobile.util.Camera.CameraHandle
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig
import org.robolectric.util.ReflectionHelpers.getField
import standin.device.ShadowCodecParameters
import standin.paassdk.RemoteNetwork
import standin.signalling.Terminal

/**
 * The call's media with the stand-in engine and signalling: another terminal calls, this one answers. The device's
 * window and GL thread are played here where Robolectric has none: the player's surface is created, then its renderer's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCodecParameters::class])
class CallMediaTest {
    @get:Rule
    val screen = MainScreen()

    private val me = "13800001101"
    private val caller = "13900001101"
    /**
     * ring inserts the caller at index 0, so terminals[0] is the caller even when another terminal
     * was added first.
     */
    private val terminals = mutableListOf<Terminal>()
    /**
     * Set by ring and read by endCall, player and settings. A test that builds the call screen
     * itself leaves it null, so endCall skips that screen.
     */
    private var call: CallActivityA? = null
    /**
     * The room id from the invite's ack, sent back in devices().
     */
    private var roomId = ""
    /**
     * The fixed bytes that the encoders write and the remote streams carry; results are compared
     * with them byte for byte.
     */
    private val idr = byteArrayOf(0, 0, 0, 1, 0x65, 0x11, 0x22)

    @After
    fun endCall() {
        // A call left open is hung up and waited out, so the next test does not start with a call
        // still going.
        call?.let {
            RoomClientRepository.hangup()
            ViewModelProvider(it)[DbyViewModel::class.java].join(null)
            idleUntil { it.isFinishing }
        }
        terminals.forEach { it.close() }
        // The recorder source and codecs registered in Robolectric's shadows are cleared here, so
        // they do not reach the next test.
        ShadowAudioRecord.clearSource()
        ShadowMediaCodec.clearCodecs()
    }

    @Test
    fun cameraPreviewShowsAndItsH264ReachesTheSdk() {
        frontCamera()
        // Input buffers are 1280 × 720 × 3 / 2 = 1,382,400 bytes, one NV21 frame at 1280×720. Each
        // input is marked consumed and answered with idr.
        ShadowMediaCodec.addEncoder("video/avc", CodecConfig(1280 * 720 * 3 / 2, 1024) { input, output ->
            input.position(input.limit())
            output.put(idr)
        })
        answer(ring())
        assertEquals(PreviewScreen(PreviewScreen.Type.FrontCamera), settings().mainScreen)
        val render = createSurfaces()
        // The front-camera preview's sub-renderer hands its surface to CameraHandle, the instance
        // that drives the camera.
        assertSame(CameraHandle.getInstance(), working(render)[PreviewScreen(PreviewScreen.Type.FrontCamera)]!!.onSurfaceCreatedHandler)
        idleUntil { camera()?.let { shadowOf(it).isPreviewing } == true }

        val nv21 = ByteArray(1280 * 720 * 3 / 2)
        idleUntil { // the camera's frames, until the encoder that preview started gives them out
            // The same blank frame is fed on each pass until the encoder's idr has reached the
            // engine.
            shadowOf(camera()).invokePreviewCallback(nv21)
            RemoteNetwork.videoSent("")?.last?.contentEquals(idr) == true
        }
        val sent = RemoteNetwork.videoSent("")
        assertArrayEquals(idr, sent.last)
        assertTrue(sent.keyFrame) // sent as H.264, whose frames alone carry the key-frame mark
    }

    @Test
    fun microphoneSends640ByteFramesOnceTheCallIsBusy() {
        // Counts reads. Each read fills its whole buffer with the current count, so successive
        // frames differ.
        val frame = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                runCatching { Thread.sleep(20) } // a read takes 20 ms
                audioData.fill(frame.incrementAndGet().toByte(), offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
        val ringing = ring()
        createSurfaces() // the microphone starts with the first surface
        // More than 5 reads with nothing sent shows that captured audio is held back while the
        // call rings.
        idleUntil { frame.get() > 5 }
        assertNull(RemoteNetwork.audioSent("audioBuildIn"))

        answer(ringing)
        idleUntil { (RemoteNetwork.audioSent("audioBuildIn")?.frames ?: 0) >= 5 }
        val sent = RemoteNetwork.audioSent("audioBuildIn")
        // Every sent frame is 640 bytes; for example, 5 frames must total 3200 bytes.
        assertEquals(640L * sent.frames, sent.bytes)
    }

    @Test
    fun remoteH264ReachesItsDecoderScreen() {
        val decoded = decoder()
        answer(ring())
        val render = createSurfaces()
        RemoteNetwork.cameraOn(caller, "")
        // Both the engine and the signalling report the caller's camera as on before its stream is
        // expected on the main screen.
        terminals[0].command("videoDeviceOpen", devices())
        val remote = DecoderScreen(AVDevice(caller, ""))
        idleUntil { settings().mainScreen == remote && !RemoteNetwork.muted(caller, "", true) }
        // The remote stream takes the main screen and pushes the local preview to the first side
        // slot.
        assertEquals(PreviewScreen(PreviewScreen.Type.FrontCamera), settings().sideScreens[0])

        assertTrue(working(render).containsKey(remote))
        RemoteNetwork.h264(caller, "", idr, true)
        // the decoder's buffers go round through its own thread: run the main looper's due tasks only until it decoded
        for (i in 0 until 3000) {
            if (decoded.isNotEmpty()) break
            shadowOf(Looper.getMainLooper()).runOneTask()
            Thread.sleep(1)
        }
        player().onDestroy() // releases the decoders
        // onDestroy runs before the assert, so the decoders are released even when it fails.
        // firstOrNull gives null on an empty list, which fails assertArrayEquals instead of
        // throwing.
        assertArrayEquals(idr, decoded.firstOrNull())
    }

    @Test
    fun remoteAudioPlaysOnceTheCallIsBusy() {
        val played = CopyOnWriteArrayList<ByteArray>()
        // Collects every buffer written to any AudioTrack. The listener is registered statically,
        // so it is removed in finally.
        val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> played += data }
        ShadowAudioTrack.addAudioDataListener(listener)
        try {
            val ringing = ring()
            RemoteNetwork.micOn(caller, "audioBuildIn")
            idleUntil { RemoteNetwork.muted(caller, "audioBuildIn", false) } // not heard while ringing

            answer(ringing)
            idleUntil { !RemoteNetwork.muted(caller, "audioBuildIn", false) }
            // A varying pattern, so a buffer of zeros cannot match it.
            val pcm = ByteArray(640) { (it * 7).toByte() }
            RemoteNetwork.pcm(caller, "audioBuildIn", pcm)
            idleUntil { played.isNotEmpty() }
            assertArrayEquals(pcm, played[0])
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener)
        }
    }

    @Test
    fun screensFollowTheRoomsVideoDevicesAndATapSelectsAThumbnail() {
        val other = "13900001102"
        val second = Terminal(other).also { terminals += it }
        val ringing = ring(other)
        // The second terminal answers its InviteNotify with the session id it was given, which
        // brings both invited terminals into the call.
        second.command("inviteNotifyReply", JSONObject().put("sessionId", second.await("InviteNotify").getString("sessionId")).put("result", "0"))
        answer(ringing)
        ringing.findViewById<View>(R.id.button_camera).tap() // no local preview
        for (t in terminals) t.command("videoDeviceOpen", devices())
        val first = DecoderScreen(AVDevice(caller, ""))
        val next = DecoderScreen(AVDevice(other, ""))
        // With no local preview there are four side slots, and only the second terminal's stream
        // fills one of them.
        idleUntil { settings().mainScreen == first && settings().sideScreens == listOf<Screen?>(next, null, null, null) }

        // the bottom thumbnail, slot 1
        val metrics = ringing.resources.displayMetrics
        tapAt(player(), metrics.widthPixels * 7 / 8f, metrics.heightPixels * 7 / 8f)
        // The tap swaps the tapped thumbnail with the main screen.
        assertEquals(next, settings().mainScreen)
        assertEquals(listOf<Screen?>(first, null, null, null), settings().sideScreens)
    }

    @Test
    fun networkDelaySpeedAndQualityAreShown() {
        val call = answer(ring())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the engine reports a delay 2 s after the last
        RemoteNetwork.delay(48)
        // The two numbers given to quality become the tx and rx labels in the quality text, under
        // the caller's id.
        RemoteNetwork.quality(caller, 2, 5)
        val speed = call.findViewById<TextView>(R.id.text_network_speed)
        val dby = ViewModelProvider(call)[DbyViewModel::class.java]
        idleUntil { speed.text.isNotEmpty() && dby.netQuality.value != null }
        // The speed text shows an upload and a download figure in KB/s on two lines. Only the
        // format is checked, not the values.
        assertTrue(speed.text.matches(Regex("↑\\d+ KB/s\n↓\\d+ KB/s")))
        assertEquals("48ms", call.findViewById<TextView>(R.id.text_network_delay).text.toString())
        assertEquals("id:$caller\ntxQuality↑:好\nrxQuality↓:很差\n", dby.netQuality.value)
    }

    @Test
    fun broadcastsThatAreNoCommandAreIgnored() {
        val dby = ViewModelProvider(answer(ring()))[DbyViewModel::class.java]
        // An empty broadcast and a non-JSON one must both be dropped without stopping the engine's
        // callbacks.
        listOf("", "not json").forEach { RemoteNetwork.broadcast(caller, it) }
        RemoteNetwork.quality(caller, 2, 5) // the engine's callbacks still reach the call
        idleUntil { dby.netQuality.value != null }
    }

    @Test
    fun theWeakNetworkSignClearsOnceTheQualityRecovers() {
        val network = DbyNetworkViewModel(screen.app) // as the call sets the local user's tx, then rx
        // An observer keeps weakNet active while the setters run.
        network.weakNet.observeForever { }
        network.setTxQuality(5)
        network.setRxQuality(2)
        assertEquals(5, network.weakNet.value)
        network.setTxQuality(2)
        // Worked through: tx 5 with rx 2 gives 5, then tx 2 with rx 2 gives 0.
        assertEquals(0, network.weakNet.value)
    }

    @Test
    fun aCallScreenTheSystemDestroysLeavesTheChannel() {
        screen.logIn(me, "u1101")
        val main = screen.openMain()
        terminals.add(Terminal(caller).apply { command("inviteCall", JSONObject().put("termIds", JSONArray(listOf(me)))) })
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        // Built directly rather than through screen.open, so call stays null and endCall leaves
        // this screen alone.
        val ringing = Robolectric.buildActivity(CallActivityA::class.java, shadowOf(main).nextStartedActivity).setup()
        // userJoins throws until the caller is in the channel, and runCatching turns that into the
        // wait's condition.
        idleUntil { runCatching { RemoteNetwork.userJoins(caller, caller) }.isSuccess }
        ringing.pause().stop().destroy()
        idleUntil { runCatching { RemoteNetwork.muted(caller, "", true) }.isFailure } // the engine is in no channel
    }

    @Test
    fun encoderBitrateDropsWhileTheRemoteResourceIsShown() {
        frontCamera()
        answer(ring())
        // The encoder before the call's surfaces exist, possibly null, so the wait below can tell
        // a newly made encoder from it.
        val earlier = encoder()
        createSurfaces()
        // the preview starts before its encoder is made, and a bitrate given while there is none is lost
        idleUntil { RoomClientRepository.state.value == RoomClientRepository.State.BUSY && encoder().let { it != null && it !== earlier } }
        terminals[0].command("resPub", """{"streamId":"${caller}_hdmi","stats":0}""")
        // 512 × 1024 = 524,288 bits per second, expected once the caller's hdmi stream is
        // published.
        idleUntil { ShadowCodecParameters.parameter("video-bitrate") == 512 * 1024 }
    }

    @Test
    fun thumbnailsPageEveryTenSecondsAndTheSelectedPreviewTakesTheMainScreen() {
        // Built outside any activity, so only this test's devices and the looper's clock drive it.
        val screens = ScreenViewModel(screen.app)
        val shown = Observer<ScreenSettings> { }
        // avDevices is shared static state, so it is reset in finally.
        RoomRepository.avDevices.value = ArrayList((1..6).map { AVDevice("u$it", "") })
        try {
            screens.screenSettings.observeForever(shown)
            val side = { screens.screenSettings.value!!.sideScreens.map { (it as? DecoderScreen)?.deviceUid } }
            assertEquals(listOf("u2", "u3", "u4", "u5"), side()) // u1 on the main screen
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertEquals(listOf("u6", "u3", "u4", "u5"), side()) // the last page, filled up from the one before
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertEquals(listOf("u2", "u3", "u4", "u5"), side()) // back to the first page
            screens.frontCameraPreview(true)
            screens.setSelectSomeOne(1) // the local preview's slot
            assertEquals(PreviewScreen(PreviewScreen.Type.FrontCamera), screens.screenSettings.value!!.mainScreen)
            // With the preview on the main screen, every remote device becomes a thumbnail again,
            // starting from the first page: u1 to u4.
            assertEquals(listOf("u1", "u2", "u3", "u4"), side())
        } finally {
            screens.screenSettings.removeObserver(shown)
            RoomRepository.avDevices.value = ArrayList()
        }
    }

    @Test
    fun remoteH264IsDecodedThoughItCameBeforeTheSurfaceAndAfterTheSurfaceIsRecreated() {
        val decoded = decoder()
        answer(ring())
        RemoteNetwork.cameraOn(caller, "")
        terminals[0].command("videoDeviceOpen", devices())
        idleUntil { settings().mainScreen == DecoderScreen(AVDevice(caller, "")) && !RemoteNetwork.muted(caller, "", true) }
        RemoteNetwork.h264(caller, "", idr, true) // no surface yet for its decoder to start on
        createSurfaces()
        // A second, distinct NAL (idr plus one byte) that tells decoding after the surface is
        // recreated apart from decoding before.
        val later = idr + 0x33.toByte()
        val main = shadowOf(Looper.getMainLooper())
        for (nal in listOf(idr, later)) {
            for (i in 0 until 3000) { // the main looper's due tasks only, as the decoder's buffers go round
                if (decoded.any { it.contentEquals(nal) }) break
                // The NAL is sent again every 20 passes, so a decoder that starts later still
                // receives a copy.
                if (i % 20 == 0) RemoteNetwork.h264(caller, "", nal, true)
                if (!main.isIdle) main.runOneTask()
                Thread.sleep(1)
            }
            player().surfaceDestroyed(player().holder) // the app goes to the background and comes back
            player().surfaceCreated(player().holder)
        }
        player().onDestroy() // releases the decoders
        // later is only sent after the first surface recreation, so decoding it shows that the
        // decoder came back on the new surface.
        assertTrue(decoded.any { it.contentEquals(later) })
    }

    @Test
    fun encoderTakesThePreviewSizeAndStopsWithItsPreviewAndTheCamera() {
        frontCamera() // its largest preview is 640x480
        val sizes = CopyOnWriteArrayList<Int>()
        ShadowMediaCodec.addEncoder("video/avc", CodecConfig(1280 * 720 * 3 / 2, 1024) { input, output ->
            sizes += input.remaining()
            input.position(input.limit())
            output.put(idr)
        })
        answer(ring())
        createSurfaces()
        // Frames of 640 × 480 × 3 / 2 = 460,800 bytes are fed until the encoder has taken one.
        idleUntil { camera()?.let { shadowOf(it).invokePreviewCallback(ByteArray(640 * 480 * 3 / 2)) } != null && sizes.isNotEmpty() }
        assertEquals(640 * 480 * 3 / 2, sizes[0])

        val first: Thread = getField(encoder(), "worker")
        // A new preview texture gives the encoder a new worker, so first and next are two threads.
        CameraHandle.getInstance().setPreviewTexture(SurfaceTexture(0)) // the preview's surface made anew
        val next: Thread = getField(encoder(), "worker")
        CameraHandle.getInstance().stopCamera()
        // Read right after stopCamera returns, so both workers, the earlier one included, must
        // have ended by then.
        assertTrue(!first.isAlive && !next.isAlive)
    }

    /** A device H.264 decoder; what it is given to decode. */
    private fun decoder(): MutableList<ByteArray> {
        // Buffers are 65,536 bytes. Only non-empty inputs are recorded, each copied out of the
        // codec's buffer.
        val decoded = CopyOnWriteArrayList<ByteArray>()
        ShadowMediaCodec.addDecoder("video/avc", CodecConfig(65536, 65536) { input, _ ->
            if (input.hasRemaining()) decoded += ByteArray(input.remaining()).also { input.get(it) }
        })
        return decoded
    }

    /** The caller calls this terminal (and [others]): the incoming call screen, with both in the media channel. */
    private fun ring(vararg others: String): CallActivityA {
        screen.logIn(me, "u1101")
        val main = screen.openMain()
        val terminal = Terminal(caller).also { terminals.add(0, it) }
        val ack = terminal.command("inviteCall", JSONObject().put("termIds", JSONArray(listOf(me, *others))))
        roomId = ack.getJSONObject("room").getString("id")
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        // Opened through screen.open, so the rule destroys it after the test.
        val opened = screen.open(CallActivityA::class.java, shadowOf(main).nextStartedActivity)
        call = opened
        idleUntil { opened.findViewById<View>(R.id.button_accept) != null }
        // the caller comes into the media channel once this terminal is in it
        idleUntil { runCatching { RemoteNetwork.userJoins(caller, caller) }.isSuccess }
        return opened
    }

    private fun answer(ringing: CallActivityA): CallActivityA {
        ringing.findViewById<View>(R.id.button_accept).tap()
        // Answered means the engine reports both the microphone's audio and the camera's video as
        // sent and open.
        idleUntil { RemoteNetwork.audioSent("audioBuildIn")?.open == true && RemoteNetwork.videoSent("")?.open == true }
        return ringing
    }

    /**
     * Opens one device per terminal, under the same device name that the tests give AVDevice and
     * RemoteNetwork.
     */
    private fun devices() = """{"roomId":"$roomId","deviceNames":[""]}"""

    private fun player() = call!!.findViewById<HxbPlayerView>(R.id.player_view_big)

    /**
     * ViewModelProvider on the call screen returns the same instance the screen itself uses.
     */
    private fun settings() = ViewModelProvider(call!!)[ScreenViewModel::class.java].screenSettings.value!!

    /** The window gives the player its surface, then its GL thread creates the renderer's. */
    private fun createSurfaces(): HxbSurfaceRender {
        // The order matters: the player's surface comes first, then the renderer's create and size
        // callbacks, as a device would call them.
        player().surfaceCreated(player().holder)
        val render: HxbSurfaceRender = getField(player(), "render")
        render.onSurfaceCreated(null, null)
        render.onSurfaceChanged(null, 1280, 720)
        return render
    }

    /**
     * Maps each Screen to the sub-renderer drawing it, read by reflection.
     */
    private fun working(render: HxbSurfaceRender): Map<Screen, com.teldaza.hxb.mobile.av.player.AbsSubRenderer> =
        getField(render, "workingSubRenderers")

    /**
     * May be null, which the waits that use it allow for.
     */
    private fun camera(): Camera? = getField(CameraHandle.getInstance(), "mCamera")

    private fun encoder(): Any? = getField(CameraHandle.getInstance(), "avcCodec")

    /** The device's front camera, with autofocus. */
    private fun frontCamera() {
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT
            orientation = 270
        })
        Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT).run {
            // Opened once only to set its focus modes, then released so the code under test can
            // open it.
            shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO)
            release()
        }
    }

    private fun tapAt(view: View, x: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag or a long
        // press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // a single tap, not a double one
    }
}
