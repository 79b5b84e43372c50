/*
 * Opens the mine tab for a logged-in user. It checks that the tab shows the login phone number and
 * the version string 1.0. It also checks that logout removes every preference whose key starts
 * with login_, starts LoginActivity and finishes the main activity.
 */
package com.teldaza.hxb.mobile.ui.mine

import android.widget.TextView
import com.teldaza.hxb.mobile.LoginActivity
import com.teldaza.hxb.mobile.MainScreen
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.base.sharedPreferences
import com.teldaza.hxb.mobile.openTab
import com.teldaza.hxb.mobile.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    @get:Rule
    val screen = MainScreen()

    @Test
    fun showsTheOwnNumberAndVersionAndLogsOut() {
        screen.logIn("13800000401", "mine-user")
        val main = screen.openMain()

        val mine = main.openTab(R.id.navigation_mine).requireView()
        assertEquals("13800000401", mine.findViewById<TextView>(R.id.text_hxb_number).text.toString())
        assertEquals("1.0", mine.findViewById<TextView>(R.id.text_hxb_number4).text.toString())

        mine.findViewById<TextView>(R.id.btn_logout).tap()
        // The check goes by key prefix, so any login_ entry left after logout fails the test, not
        // only the ones this test wrote.
        assertTrue(screen.app.sharedPreferences().all.keys.none { it.startsWith("login_") })
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
