/*
 * Tests the in-call controls of CallActivityA once another terminal has called and the call is
 * answered. It covers the mic, camera and volume buttons, the toolbar that hides and comes back,
 * the sync loop with the server, and the call ending by a remote hangup or by back. inCall logs in
 * and opens the connected main screen. It then hands each test the answered call screen and the
 * other terminal, and closes the terminal afterwards. Each test uses its own pair of phone
 * numbers.
 */
package com.teldaza.hxb.mobile.ui.call

import android.media.AudioManager
import android.view.View
import android.widget.TextView
import com.teldaza.hxb.mobile.CallActivityA
import com.teldaza.hxb.mobile.MainScreen
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.idleUntil
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.repository.RoomClientRepository.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.paassdk.RemoteNetwork
import standin.signalling.SignallingServer
import standin.signalling.Terminal

/** The in-call page of a call another terminal (a socket.io client of the stand-in server) answered. */
@RunWith(RobolectricTestRunner::class)
class CallControlFragmentTest {

    @get:Rule
    val screen = MainScreen()

    private fun inCall(me: String, other: String, test: (CallActivityA, Terminal) -> Unit) {
        screen.logIn(me, "control-$me")
        val main = screen.openMain()
        Terminal(other).use { test(screen.answered(main, it, other), it) }
    }

    @Test
    fun theMicCameraAndVolumeButtons() = inCall("13800001201", "13900001201") { call, other ->
        assertEquals(listOf("13800001201_"), other.await("VideoDeviceOpenEvent").getJSONArray("deviceNames").toList())
        // Both media start open once the call is answered. The camera's device name, as sent to
        // the other side, is the phone number followed by an underscore.
        idleUntil { RemoteNetwork.audioSent("audioBuildIn")?.open == true && RemoteNetwork.videoSent("")?.open == true }

        // Toggling mic and camera selects their buttons and changes their labels. The sent audio
        // and video are checked to close and, for the mic, to open again.
        call.tap(R.id.button_mic)
        assertTrue(call.findViewById<View>(R.id.button_mic).isSelected)
        assertEquals("打开麦克风", call.findViewById<TextView>(R.id.text_mic).text.toString())
        idleUntil { !RemoteNetwork.audioSent("audioBuildIn")!!.open } // the engine's pipeline closes it

        call.tap(R.id.button_camera)
        assertTrue(call.findViewById<View>(R.id.button_camera).isSelected)
        assertEquals("打开摄像头", call.findViewById<TextView>(R.id.text_camera).text.toString())
        assertEquals(listOf("13800001201_"), other.await("VideoDeviceCloseEvent").getJSONArray("deviceNames").toList())
        idleUntil { !RemoteNetwork.videoSent("")!!.open }

        call.tap(R.id.button_mic)
        assertFalse(call.findViewById<View>(R.id.button_mic).isSelected)
        idleUntil { RemoteNetwork.audioSent("audioBuildIn")!!.open }

        val audio = call.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0)
        // The voice-call volume is set to 3 beforehand; still reading 3 after the tap shows that
        // the button does not change it.
        call.tap(R.id.button_volume) // shows the voice-call volume, as it is
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        call.tap(R.id.button_hangup)
    }

    @Test
    fun theToolbarHidesAfter3sAndATouchShowsIt() = inCall("13800001202", "13900001202") { call, _ ->
        val toolbar = call.findViewById<View>(R.id.layout_toolbar)
        assertEquals(View.VISIBLE, toolbar.visibility)
        pass(3)
        assertEquals(View.INVISIBLE, toolbar.visibility)
        call.tap(R.id.root_container)
        assertEquals(View.VISIBLE, toolbar.visibility)
        call.tap(R.id.button_hangup)
    }

    @Test
    fun theSyncLoopEndsTheCallWhenTheServerStopsAnswering() = inCall("13800001203", "13900001203") { call, _ ->
        pass(15)
        assertFalse(call.isFinishing) // every sync answered
        // With the server gone, syncs go unanswered. Within the next 25 s the call shows its toast
        // and finishes.
        SignallingServer.stop()
        pass(25)
        assertEquals("当前网络状况差，通话即将结束...", ShadowToast.getTextOfLatestToast())
        idleUntil { call.isFinishing }
    }

    @Test
    fun theOtherPartyHangingUpEndsTheCall() = inCall("13800001204", "13900001204") { call, other ->
        other.command("hangup", "{}")
        idleUntil { call.isFinishing }
        assertEquals(State.IDLE, RoomClientRepository.state.value)
    }

    @Test
    fun backLeavesTheCall() = inCall("13800001205", "13900001205") { call, other ->
        call.onBackPressed()
        // Back makes this side send Release to the other terminal, which await blocks for, before
        // the screen finishes.
        other.await("Release")
        idleUntil { call.isFinishing }
        assertEquals(State.IDLE, RoomClientRepository.state.value)
    }

    @Test
    fun theSyncLoopStopsWithThePagesViewAndRunsOnceWhenItIsMadeAgain() = inCall("13800001206", "13900001206") { call, _ ->
        val pages = call.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        val control = pages.primaryNavigationFragment as CallControlFragment
        // commitNow detaches synchronously, so the fragment's view is gone before the packets are
        // cleared and time is passed.
        pages.beginTransaction().detach(control).commitNow()
        control.syncPackets.clear()
        pass(7)
        assertTrue(control.syncPackets.isEmpty())
        pages.beginTransaction().attach(control).commitNow()
        pass(7)
        // The loop sends every 3 s from the moment the view is made again, so 7 s holds sends at
        // 0, 3 and 6. Exactly three also shows that only one loop was started.
        assertEquals(3, control.syncPackets.size) // at 0, 3 and 6 s
        call.tap(R.id.button_hangup)
    }

    /**
     * Reads a JSONArray of strings into a List, so it can be compared with listOf.
     */
    private fun org.json.JSONArray.toList() = (0 until length()).map { getString(it) }
}
