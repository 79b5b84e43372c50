// Test support for the call screens: a call placed from the main screen (and answered by another terminal) or the
// incoming one it opens, the destination the call screen shows, a button tapped on it, and time passing on the main
// looper's clock.
package com.teldaza.hxb.mobile.ui.call

import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.teldaza.hxb.mobile.CallActivityA
import com.teldaza.hxb.mobile.MainActivity
import com.teldaza.hxb.mobile.MainScreen
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.idleUntil
import com.teldaza.hxb.mobile.tap
import com.teldaza.hxb.mobile.ui.Call
import com.teldaza.hxb.mobile.ui.P2PSingleCall
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import standin.signalling.Terminal
import java.time.Duration

/** Places [call] as the dialling screens do, and opens the call screen it starts. */
fun MainScreen.dial(main: MainActivity, call: Call): CallActivityA {
    CallActivityA.open(main, call)
    return open(CallActivityA::class.java, shadowOf(main).nextStartedActivity)
}

/** A call to the terminal [other] holds, answered there: the call screen on its in-call page. */
fun MainScreen.answered(main: MainActivity, other: Terminal, number: String): CallActivityA =
    dial(main, P2PSingleCall(number)).also {
        other.reply("0", "200")
        it.waitFor(R.id.callControlFragment)
    }

/** The terminal answers the invitation it gets: "0" accepts, "1" refuses with [errorcode]. */
fun Terminal.reply(result: String, errorcode: String): JSONObject {
    val sessionId = await("InviteNotify").getString("sessionId")
    return command("inviteNotifyReply", JSONObject().put("result", result).put("sessionId", sessionId).put("errorcode", errorcode))
}

/** The call screen the main screen opens for an incoming call, on its ringing page. */
fun MainScreen.ringing(main: MainActivity): CallActivityA {
    idleUntil { shadowOf(main).peekNextStartedActivity() != null }
    return open(CallActivityA::class.java, shadowOf(main).nextStartedActivity).also { it.waitFor(R.id.redFragment) }
}

fun CallActivityA.waitFor(destination: Int) =
    idleUntil { Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination?.id == destination }

fun CallActivityA.tap(id: Int) = findViewById<View>(id).tap()

val CallActivityA.room get() = ViewModelProvider(this).get(RoomViewModel::class.java)

/** [seconds] pass on the main looper's clock, while the socket threads answer in between. */
fun pass(seconds: Int) = repeat(seconds * 4) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    Thread.sleep(10)
}
