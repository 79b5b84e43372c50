/*
 * Covers the meeting tab of the main screen through the MainScreen rule. Entering a number starts
 * a call, bad numbers show a toast instead, and the invite picker turns chosen contacts into a
 * multi-party call. The picker is a separate activity started for a result; the tests open it from
 * the recorded intent and pass its result back to MainActivity by hand. The last test scrolls a
 * 40-row picker and checks that a check mark does not follow a reused row.
 */
package com.teldaza.hxb.mobile.ui.meeting

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.teldaza.hxb.mobile.MainActivity
import com.teldaza.hxb.mobile.MeetingCallInviteActivity
import com.teldaza.hxb.mobile.MainScreen
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.entity.Contact
import com.teldaza.hxb.mobile.idleUntil
import com.teldaza.hxb.mobile.startedCall
import com.teldaza.hxb.mobile.tap
import com.teldaza.hxb.mobile.ui.GroupCall
import com.teldaza.hxb.mobile.ui.P2PMultiCall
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
class MeetingFragmentTest {

    @get:Rule
    val screen = MainScreen()

    /**
     * Types into the term-id field and taps enter, as a user does.
     */
    private fun MainActivity.enter(number: String) {
        findViewById<EditText>(R.id.edit_text_term_id).setText(number)
        findViewById<View>(R.id.button_enter).tap()
    }

    @Test
    fun aTerminalNumberIsPaddedAndAMeetingNumberIsAGroupCall() {
        screen.logIn("13800000201", "meeting-user")
        val main = screen.openMain()

        main.enter("1234")
        // Four digits are padded with zeros to eight and start a single call, while the
        // twelve-digit number starts a group call. The call logs keep both numbers as typed.
        assertEquals(P2PSingleCall("00001234"), startedCall(main))
        main.enter("900573783512")
        assertEquals(GroupCall("900573783512"), startedCall(main))
        assertEquals(listOf("1234", "900573783512"), screen.callLogs("meeting-user", 2).map { it.number })
    }

    @Test
    fun blankWrongLengthAndOwnNumbersShowTheirToastAndNoCall() {
        screen.logIn("13800000202", "meeting-self")
        val main = screen.openMain()

        // Blank input, nine digits and the user's own phone are tried in turn; each must show its
        // toast and start no activity.
        mapOf(" " to "号码为空", "123456789" to "被叫号码有误", "13800000202" to "被叫为本机号码").forEach { (number, toast) ->
            main.enter(number)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }

    @Test
    fun pickedContactsStartAMultiPartyCall() {
        screen.logIn("13800000203", "meeting-invite")
        runBlocking {
            screen.database.contactDao().insertAll(
                Contact(fullName = "甲", hxbNumber = "00001111", userId = "meeting-invite"),
                Contact(fullName = "乙", hxbNumber = "13900000002", userId = "meeting-invite"),
                Contact(fullName = "丙", hxbNumber = "00003333", userId = "meeting-invite"))
        }
        val main = screen.openMain()

        main.findViewById<View>(R.id.button_invite).tap()
        // Robolectric only records the picker started for a result, so the test opens it with that
        // same intent.
        val picker = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MeetingCallInviteActivity::class.java.name, picker.component!!.className)
        val invite = screen.open(MeetingCallInviteActivity::class.java, picker)
        val list = invite.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.childCount == 3 }
        // Rows 0 and 2 hold the first and third contacts inserted, so the call gets 00001111 and
        // 00003333 and skips the middle one.
        list.getChildAt(0).tap()
        list.getChildAt(2).tap()
        invite.findViewById<View>(R.id.button_ok).tap()

        // Robolectric delivers no result between the two activities, so the picker's result code
        // and intent are handed to MainActivity here.
        shadowOf(main).receiveResult(picker, shadowOf(invite).resultCode, shadowOf(invite).resultIntent)
        assertEquals(P2PMultiCall(listOf("00001111", "00003333")), startedCall(main))
    }

    @Test
    fun aRecycledRowShowsItsOwnContactsCheck() {
        screen.logIn("13800000204", "meeting-scroll")
        runBlocking {
            // The 40 contacts run from 00000000 to 00000039 ("0000%04d" of 39 gives 00000039).
            // Scrolling from the first to the last row reuses row views.
            screen.database.contactDao().insertAll(*Array(40) { Contact(fullName = "c$it", hxbNumber = "0000%04d".format(it), userId = "meeting-scroll") })
        }
        val main = screen.openMain()
        main.findViewById<View>(R.id.button_invite).tap()
        val invite = screen.open(MeetingCallInviteActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent)
        val list = invite.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.childCount > 0 }
        list.getChildAt(0).tap()
        val checked = { (0 until list.childCount).filter { list.getChildAt(it).findViewById<CheckBox>(R.id.check_box).isChecked } }
        list.scrollToPosition(39)
        idleUntil { list.findViewHolderForAdapterPosition(39) != null }
        // At the far end no visible row may be checked, even if one of them reuses the view that
        // showed the first contact's check.
        assertEquals(listOf<Int>(), checked())
        list.scrollToPosition(0)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        // Back at the top only the row bound to position 0 may be checked; its child index is
        // found through its view holder.
        assertEquals(listOf(list.indexOfChild(list.findViewHolderForAdapterPosition(0)!!.itemView)), checked())
    }
}
