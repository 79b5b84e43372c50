/*
 * Checks the dial tab's keypad. Digits append to the display, a short press on delete removes one
 * character and a long press clears it. Call starts a single call with the number padded to eight
 * digits, writes one call log and empties the display.
 */
package com.teldaza.hxb.mobile.ui.dial

import android.view.View
import android.widget.TextView
import com.teldaza.hxb.mobile.MainScreen
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.openTab
import com.teldaza.hxb.mobile.startedCall
import com.teldaza.hxb.mobile.tap
import com.teldaza.hxb.mobile.ui.P2PSingleCall
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialFragmentTest {

    @get:Rule
    val screen = MainScreen()

    @Test
    fun keysDeleteAndCallFromTheDialTab() {
        screen.logIn("13800000301", "dial-user")
        val main = screen.openMain()
        val dial = main.openTab(R.id.navigation_dial).requireView()
        fun press(vararg ids: Int) = ids.forEach { dial.findViewById<View>(it).tap() }
        val display = dial.findViewById<TextView>(R.id.text_dial)

        // 1, 2, x, then delete leaves "12", so the x key adds one character, which delete then
        // removes.
        press(R.id.num_btn_1, R.id.num_btn_2, R.id.num_btn_x, R.id.num_btn_del)
        assertEquals("12", display.text.toString())
        dial.findViewById<View>(R.id.num_btn_del).performLongClick()
        assertEquals("", display.text.toString())

        // The typed 5670 is dialed and logged as 00005670.
        press(R.id.num_btn_5, R.id.num_btn_6, R.id.num_btn_7, R.id.num_btn_0, R.id.num_btn_call)
        assertEquals(P2PSingleCall("00005670"), startedCall(main))
        assertEquals("00005670", screen.callLogs("dial-user", 1)[0].number)
        assertEquals("", display.text.toString())
    }
}
