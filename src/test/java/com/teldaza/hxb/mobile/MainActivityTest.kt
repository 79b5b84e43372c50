/*
 * Drives MainActivity end to end under Robolectric, against the servers StandIns starts, with
 * Terminal playing a second phone. Each test starts from a saved login and the OFFLINE state.
 * Activities are opened through open, which records their controllers for teardown, and intents
 * they start are followed through startedBy. until runs the main looper in 20 ms steps for up to
 * 30 s, so replies from server and socket threads reach the UI.
 */
package com.teldaza.hxb.mobile

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.repository.RoomClientRepository.State
import com.teldaza.hxb.mobile.ui.contact.ContactFragment
import com.teldaza.hxb.mobile.ui.meeting.MeetingFragment
import com.teldaza.hxb.mobile.ui.mine.MineFragment
import com.teldaza.hxb.mobile.ui.recent.RecentFragment
import host.StandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.rest.SignInServer
import standin.signalling.SignallingServer
import standin.signalling.Terminal

/** The main screen and its signalling, with the stand-in servers; another terminal is played by a socket.io client. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val me = "13800000701"
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun start() {
        StandIns.start()
        saveLogin(me, "u701") // logged in, as the login leaves it
        // as in a new process: offline until the server acks register
        deliverPostsDroppedBetweenTests()
        // Runs only after the queued posts, so whatever the previous test left is delivered first
        // and OFFLINE is the value each test starts from.
        RoomClientRepository.setState(State.OFFLINE)
    }

    @After
    fun stop() {
        // Skips activities already destroyed, such as the main screen that the logout test
        // destroys itself.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        StandIns.stop()
    }

    @Test
    fun connectsAndRegisters() {
        val main = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        val dialog = offlineDialog(main) // shown at the start
        // The dialog appears while the state is OFFLINE and must be gone once registration brings
        // the state to IDLE.
        until { RoomClientRepository.state.value == State.IDLE }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun offlineDialogRetriesAndClosesOnceTheServerAnswers() {
        SignallingServer.stop()
        val main = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        val dialog = offlineDialog(main)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click dismisses the dialog at once. The retry that follows fails and shows the
        // dialog again, which the until below waits for.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        until { dialog.isShowing } // the retry found no server

        SignallingServer.start()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { RoomClientRepository.state.value == State.IDLE }
        assertFalse(dialog.isShowing)
    }

    @Test
    fun eachTabOpens() {
        val main = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        val nav = Navigation.findNavController(main, R.id.nav_host_fragment)
        mapOf(R.id.navigation_recent to RecentFragment::class.java, R.id.navigation_contact to ContactFragment::class.java,
            R.id.navigation_mine to MineFragment::class.java, R.id.navigation_meeting to MeetingFragment::class.java
        ).forEach { (tab, fragment) ->
            click(main.findViewById(tab))
            assertEquals(tab, nav.currentDestination!!.id)
            val shown = (main as MainActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments
            // single() also fails when more than one fragment is attached, so each tab's fragment
            // must replace the previous one rather than sit beside it.
            assertEquals(fragment, shown.single().javaClass)
        }
    }

    @Test
    fun anotherTerminalCallsAndTheIncomingCallScreenOpens() {
        val main = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        until { RoomClientRepository.state.value == State.IDLE }
        // use closes the other terminal when the block ends. The call screen is returned out of
        // the block, so the wait for it to finish runs after that close.
        val call = Terminal("13900000701").use { other ->
            val ack = other.command("inviteCall", """{"termIds":["$me"]}""")
            assertEquals("200", ack.getJSONArray("errorcodes").getString(0))

            // MainActivity started the call screen for the incoming invite; it is opened here
            // because Robolectric only records started activities without launching them.
            val screen = open(startedBy(main, CallActivityA::class.java))
            until { Navigation.findNavController(screen, R.id.nav_host_fragment).currentDestination?.id == R.id.redFragment }
            assertEquals(State.BE_CALLED, RoomClientRepository.state.value)
            assertEquals("13900000701", screen.findViewById<TextView>(R.id.user_name).text.toString())
            screen
        }
        until { call.isFinishing } // the caller left: the call screen leaves the media channel and closes
    }

    @Test
    fun logoutThenLoginConnectsAndRegistersAgain() {
        val main = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        until { RoomClientRepository.state.value == State.IDLE }
        click(main.findViewById(R.id.navigation_mine))
        click(main.findViewById(R.id.btn_logout))
        val login = open(startedBy(main, LoginActivity::class.java))
        // The main screen, the first activity opened, is torn down by hand so that only the new
        // session's MainActivity is left alive.
        opened.first().pause().stop().destroy()

        val next = "13800000702"
        login.findViewById<EditText>(R.id.edit_text_phone_number).setText(next)
        click(login.findViewById(R.id.btn_get_code))
        // The code the sign-in server issued is read back and typed in, and login finishes once
        // the code field is filled.
        until { SignInServer.lastCode() != null }
        login.findViewById<EditText>(R.id.sms_code).setText(SignInServer.lastCode())
        until { login.isFinishing }
        val relogged = open(startedBy(login, MainActivity::class.java))

        // Each pass sends a fresh invite until one is acked with 200, since the new session may
        // not have registered yet. The relogged screen must then start the call screen.
        Terminal("13900000702").use { other ->
            until { other.command("inviteCall", """{"termIds":["$next"]}""").getJSONArray("errorcodes").getString(0) == "200" }
            until { shadowOf(relogged).peekNextStartedActivity()?.component?.className == CallActivityA::class.java.name }
        }
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        // setup takes the activity to resumed and visible; the idle then runs what its lifecycle
        // posted to the main looper.
        opened.add(controller.setup())
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    private fun startedBy(activity: Activity, started: Class<out Activity>): Intent {
        // peekNextStartedActivity waits without consuming the intent; nextStartedActivity then
        // removes it, so a later call sees the next one.
        until { shadowOf(activity).peekNextStartedActivity()?.component?.className == started.name }
        return shadowOf(activity).nextStartedActivity
    }

    /** The dialog MainActivity showed for the offline state (dialogs of other activities left aside). */
    private fun offlineDialog(main: Activity): AlertDialog {
        val mine = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { owner(it.context) === main } }
        until { mine() != null }
        return mine()!!
    }

    /**
     * A dialog's context can be a wrapper around the activity, such as a theme wrapper, so this
     * unwraps until it reaches an Activity or a plain context.
     */
    private fun owner(context: Context): Context =
        if (context is ContextWrapper && context !is Activity) owner(context.baseContext) else context

    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper while the servers and the socket threads answer, until [done] holds. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            // The condition is checked before every pass, so a condition that already holds
            // returns without running the looper. The deadline is 30 s from the first call.
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
