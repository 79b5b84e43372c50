/*
 * Tests incoming calls. incoming logs in, opens the main screen and has another terminal send
 * inviteCall naming the logged-in number. It then takes the ringing call screen and runs the
 * test's answer on it. Afterwards it reads otherErrorcode from the caller's InviteAccept, checks
 * the single call log and hangs up if the screen is still open. It returns "code type": "200 1"
 * for an accepted call, "487 3" for a rejected one, and "408 3" for one that timed out.
 */
package com.teldaza.hxb.mobile.ui.call

import com.teldaza.hxb.mobile.CallActivityA
import com.teldaza.hxb.mobile.MainActivity
import com.teldaza.hxb.mobile.MainScreen
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.idleUntil
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.repository.RoomClientRepository.State
import com.teldaza.hxb.roomclient.event.InviteNotifyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.signalling.Terminal

/** Incoming calls from another terminal, a socket.io client of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RedFragmentTest {

    @get:Rule
    val screen = MainScreen()

    /** Another terminal calls; returns the answer it gets and the call log written. */
    private fun incoming(me: String, user: String, caller: String, acceptList: Boolean = true, answer: (CallActivityA) -> Unit): String {
        screen.logIn(me, user)
        val main = screen.openMain()
        Terminal(caller).use { other ->
            other.command("inviteCall", """{"termIds":["$me"]}""")
            val call = if (acceptList) screen.ringing(main) else ringingWithNoAcceptList(main)
            answer(call)
            // The answer the caller receives: 200 accepted, 487 rejected, 408 timed out.
            val code = other.await("InviteAccept").getString("otherErrorcode")
            val log = screen.callLogs(user, 1).single()
            // The log keeps the caller's number only when the invitation listed terminals;
            // otherwise the number is empty.
            assertEquals(if (acceptList) caller else "", log.number)
            assertFalse(log.isCaller)
            // Rejecting or timing out already finishes the screen; an accepted call stays open
            // until this hangup.
            if (!call.isFinishing) {
                call.tap(R.id.button_hangup)
            }
            idleUntil { call.isFinishing }
            return code + " " + log.type
        }
    }

    /** As ringing, for an invitation that lists no terminals in the call. */
    private fun ringingWithNoAcceptList(main: MainActivity): CallActivityA {
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        // The event is read back out of the intent, its otherAcceptTermIds nulled, and put back
        // under the same key before the screen is built from it.
        val event = (intent.getSerializableExtra("NOTIFY_INFO") as InviteNotifyEvent).apply { otherAcceptTermIds = null }
        return screen.open(CallActivityA::class.java, intent.putExtra("NOTIFY_INFO", event)).also { it.waitFor(R.id.redFragment) }
    }

    @Test
    fun acceptingOpensTheInCallScreen() {
        assertEquals("200 1", incoming("13800001101", "red-1", "13900001101") {
            it.tap(R.id.button_accept)
            it.waitFor(R.id.callControlFragment)
            assertEquals(State.BUSY, RoomClientRepository.state.value)
        })
    }

    @Test
    fun rejectingEndsTheCall() {
        assertEquals("487 3", incoming("13800001102", "red-2", "13900001102") {
            it.tap(R.id.button_reject)
            idleUntil { it.isFinishing }
        })
    }

    @Test
    fun noAnswerWithin30sTimesOut() {
        assertEquals("408 3", incoming("13800001103", "red-3", "13900001103") {
            // 29 s is under the 30 s ringing limit; two more seconds cross it.
            pass(29)
            assertFalse(it.isFinishing)
            pass(2)
            idleUntil { it.isFinishing }
        })
    }

    @Test
    fun anInvitationListingNoTerminalsCanBeRejected() {
        assertEquals("487 3", incoming("13800001104", "red-4", "13900001104", acceptList = false) {
            it.tap(R.id.button_reject)
        })
    }

    @Test
    fun anInvitationListingNoTerminalsTimesOut() {
        // 31 s run past the 30 s ringing limit in one go.
        assertEquals("408 3", incoming("13800001105", "red-5", "13900001105", acceptList = false) { pass(31) })
    }
}
