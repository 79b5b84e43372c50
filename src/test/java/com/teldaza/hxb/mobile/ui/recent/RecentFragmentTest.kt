/*
 * Checks the recent-calls tab. It must list only the logged-in user's call logs, and a tap on a
 * row calls that number again and logs the new call. A logged number that fails the number check
 * must show a toast and start nothing.
 */
package com.teldaza.hxb.mobile.ui.recent

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teldaza.hxb.mobile.MainScreen
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.entity.Account
import com.teldaza.hxb.mobile.db.entity.CallLog
import com.teldaza.hxb.mobile.idleUntil
import com.teldaza.hxb.mobile.openTab
import com.teldaza.hxb.mobile.startedCall
import com.teldaza.hxb.mobile.tap
import com.teldaza.hxb.mobile.ui.P2PSingleCall
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecentFragmentTest {

    @get:Rule
    val screen = MainScreen()

    @Test
    fun listsTheUsersCallsAndATapLogsAndCallsTheNumberAgain() {
        runBlocking {
            // Another user's account and call log are written first. The adapter then holding a
            // single item shows that the tab lists only the logged-in user's calls.
            screen.database.accountDao().insertOrUpdate(Account(userId = "recent-other"))
            screen.database.calllogDao().insertAll(CallLog(number = "00009999", type = "2", userId = "recent-other"))
        }
        screen.logIn("13800000101", "recent-user")
        runBlocking { screen.database.calllogDao().insertAll(CallLog(number = "00004321", type = "2", userId = "recent-user")) }
        val main = screen.openMain()

        val list = main.openTab(R.id.navigation_recent).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.childCount > 0 }
        // itemCount comes from the adapter rather than childCount, so rows off the screen would
        // count too.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("00004321", list.getChildAt(0).findViewById<TextView>(R.id.text_name).text.toString())

        // Tapping the only row calls 00004321 again. The user then has two logs with that number:
        // the seeded one and the new one.
        list.getChildAt(0).tap()
        assertEquals(P2PSingleCall("00004321"), startedCall(main))
        assertEquals(listOf("00004321", "00004321"), screen.callLogs("recent-user", 2).map { it.number })
    }

    @Test
    fun aLoggedNumberThatCannotBeCalledShowsItsToast() {
        screen.logIn("13800000102", "recent-bad")
        // Nine digits, as in the meeting tab, so calling it from the list must show the same toast
        // and start no activity.
        runBlocking { screen.database.calllogDao().insertAll(CallLog(number = "123456789", type = "2", userId = "recent-bad")) }
        val main = screen.openMain()

        val list = main.openTab(R.id.navigation_recent).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.childCount > 0 }
        list.getChildAt(0).tap()
        assertEquals("被叫号码有误", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
