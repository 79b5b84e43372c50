/*
 * Tests outgoing calls: each test logs in its own number, opens the main screen and dials a callee
 * whose number a Terminal holds (or, in one test, no terminal holds). The terminal answers,
 * refuses, ignores or joins, and simulated time moves the call on. Each test then checks that the
 * call screen finishes and what RoomClientRepository.state shows. The terminal is closed by use
 * when its block ends.
 */
package com.teldaza.hxb.mobile.ui.call

import android.widget.TextView
import com.teldaza.hxb.mobile.MainScreen
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.idleUntil
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.repository.RoomClientRepository.State
import com.teldaza.hxb.mobile.ui.GroupCall
import com.teldaza.hxb.mobile.ui.P2PMultiCall
import com.teldaza.hxb.mobile.ui.P2PSingleCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.signalling.Terminal

/** Outgoing calls; the other terminals are socket.io clients of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class GreenFragmentTest {

    @get:Rule
    val screen = MainScreen()

    @Test
    fun anAnsweredCallOpensTheInCallScreenAndOutlivesTheDiallingTimeOut() {
        screen.logIn("13800001001", "green-1")
        val main = screen.openMain()
        Terminal("13900001001").use { other ->
            val call = screen.answered(main, other, "13900001001")
            // answered has already waited for the in-call page, so the repository is BUSY for the
            // whole live call.
            assertEquals(State.BUSY, RoomClientRepository.state.value)

            // pass(35) runs 140 steps of 250 ms on the main looper, 35 s in all. That is enough
            // for the ringing timeout to have fired if an answered call did not cancel it.
            pass(35) // past the ringing page's 30 s
            assertFalse(call.isFinishing)
            assertEquals(State.BUSY, RoomClientRepository.state.value)

            call.tap(R.id.button_hangup)
            // Hanging up sends Release to the other terminal. It is awaited before checking that
            // the screen finishes.
            other.await("Release")
            idleUntil { call.isFinishing }
        }
    }

    @Test
    fun aRejectedCallEnds() {
        screen.logIn("13800001002", "green-2")
        val main = screen.openMain()
        Terminal("13900001002").use { other ->
            val call = screen.dial(main, P2PSingleCall("13900001002"))
            // "1" refuses the invitation with error code 487.
            other.reply("1", "487")
            // Three simulated seconds let the refusal reach the screen before the IDLE state is
            // checked.
            pass(3)
            assertTrue(call.isFinishing)
            assertEquals(State.IDLE, RoomClientRepository.state.value)
        }
    }

    @Test
    fun aCallNotAnsweredWithin30sEnds() {
        screen.logIn("13800001003", "green-3")
        val main = screen.openMain()
        Terminal("13900001003").use { other ->
            val call = screen.dial(main, P2PSingleCall("13900001003"))
            // The invitation is only consumed, never replied to, so the call stays ringing.
            other.await("InviteNotify")
            // 29 s is still under the 30 s timeout; the two seconds after it cross the limit, and
            // the callee then receives Release.
            pass(29)
            assertFalse(call.isFinishing)
            pass(2)
            other.await("Release")
            idleUntil { call.isFinishing }
        }
    }

    @Test
    fun aNumberNoTerminalHoldsShowsItsToastAndEnds() {
        screen.logIn("13800001004", "green-4")
        // No Terminal is opened for this number, so the server finds no one holding it.
        val call = screen.dial(screen.openMain(), P2PSingleCall("13900001904"))
        idleUntil { ShadowToast.getTextOfLatestToast() == "904对方不在线\n" } // the first 8 digits taken for an area code
        pass(3)
        idleUntil { call.isFinishing }
    }

    @Test
    fun aGroupCallEntersTheMeetingWhichOthersJoin() {
        screen.logIn("13800001005", "green-5")
        val call = screen.dial(screen.openMain(), GroupCall("900000001005"))
        // The entering-meeting text shows at once, before the room exists. pass(3) then lets the
        // in-call page come up.
        assertEquals("正在进入会议...", call.findViewById<TextView>(R.id.phone_state).text.toString())
        pass(3)
        call.waitFor(R.id.callControlFragment)
        Terminal("13900001005").use {
            // With no termIds and the same groupId, this terminal joins the running meeting rather
            // than calling anyone.
            it.command("inviteCall", """{"termIds":[],"groupId":"900000001005"}""")
            idleUntil { call.room.getTermIdsAll() == setOf("13800001005", "13900001005") }
            call.tap(R.id.button_hangup)
            it.await("Release")
            idleUntil { call.isFinishing }
        }
    }

    @Test
    fun aMultiPartyCallInvitesEachPickedNumber() {
        screen.logIn("13800001006", "green-6")
        val main = screen.openMain()
        Terminal("13900001006").use { first ->
            Terminal("00001006").use { second ->
                val call = screen.dial(main, P2PMultiCall(listOf("13900001006", "00001006")))
                // The second number, 00001006, is shown here as 1006.
                assertEquals("其他参会人：13900001006,1006", call.findViewById<TextView>(R.id.phone_state).text.toString())
                // The first answer is enough to move to the in-call page; the second arrives after
                // it.
                first.reply("0", "200")
                call.waitFor(R.id.callControlFragment)
                second.reply("0", "200")
                // Three sessions means the caller plus both answering terminals.
                idleUntil { call.room.sessionsCall.value!!.size == 3 }
                call.tap(R.id.button_hangup)
                idleUntil { call.isFinishing }
            }
        }
    }
}
