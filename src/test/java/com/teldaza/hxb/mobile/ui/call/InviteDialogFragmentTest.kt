/*
 * Tests the invite dialog of an answered call. inviting logs in, saves the given contacts under
 * user id invite-<number> and answers a call with 13900001300. It then taps invite and passes the
 * call screen and the dialog's view to the test body, hanging up afterwards. shown waits until a
 * given fragment type is on top of the nav host, and rows waits until the dialog's list has a
 * given number of rows. The tests cover searching and inviting a contact, the toasts for picking
 * none or too many, and adding a contact from the dialog.
 */
package com.teldaza.hxb.mobile.ui.call

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.teldaza.hxb.mobile.CallActivityA
import com.teldaza.hxb.mobile.MainScreen
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.entity.Contact
import com.teldaza.hxb.mobile.idleUntil
import com.teldaza.hxb.mobile.tap
import com.teldaza.hxb.mobile.ui.contact.AddMemberFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.signalling.Terminal

/** Inviting members into a call another terminal (a socket.io client of the stand-in server) answered. */
@RunWith(RobolectricTestRunner::class)
class InviteDialogFragmentTest {

    @get:Rule
    val screen = MainScreen()

    /** In a call with 13900001300, the contacts [names] to numbers saved, the invite dialog opened. */
    private fun inviting(me: String, contacts: Map<String, String>, test: (CallActivityA, View) -> Unit) {
        screen.logIn(me, "invite-$me")
        // The inserts finish inside runBlocking, so the contacts exist before the main screen and
        // the dialog read them.
        runBlocking {
            contacts.forEach { (name, number) ->
                screen.database.contactDao().insertAll(Contact(fullName = name, hxbNumber = number, userId = "invite-$me"))
            }
        }
        val main = screen.openMain()
        // Every test talks to 13900001300, so a contact saved with that number is already in the
        // call.
        Terminal("13900001300").use {
            val call = screen.answered(main, it, "13900001300")
            call.tap(R.id.button_invite)
            // The dialog is found as the last child fragment of the nav host once it is on top.
            test(call, call.shown<InviteDialogFragment>().requireView())
            call.tap(R.id.button_hangup)
            idleUntil { call.isFinishing }
        }
    }

    /**
     * Idles until the nav host's last child fragment is a T, then returns it. Calling it again
     * after another fragment was on top waits for T to return.
     */
    private inline fun <reified T : Fragment> CallActivityA.shown(): T {
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        idleUntil { host.childFragmentManager.fragments.lastOrNull() is T }
        return host.childFragmentManager.fragments.last() as T
    }

    /**
     * The view with id recycler_view wraps the RecyclerView as its first child. The count must
     * match exactly, so a list still filling or holding extra rows keeps waiting.
     */
    private fun View.rows(count: Int): RecyclerView =
        (findViewById<ViewGroup>(R.id.recycler_view).getChildAt(0) as RecyclerView).also { idleUntil { it.childCount == count } }

    @Test
    fun aContactFoundBySearchIsInvitedAndThoseInTheCallCannotBePicked() {
        // This terminal holds 张三's number, so it receives the invitation and can answer it.
        Terminal("13900001302").use { invited ->
            inviting("13800001301", mapOf("张三" to "13900001302", "李四" to "00001303", "对方" to "13900001300")) { call, dialog ->
                val all = dialog.rows(3)
                // Exactly one of the three rows shows its status text, the contact already in the
                // call; single fails on zero or several.
                val inCall = (0 until 3).map { all.getChildAt(it) }.single { it.findViewById<View>(R.id.text_status).visibility == View.VISIBLE }
                // Its check box is hidden, so that contact cannot be picked.
                assertEquals(View.GONE, inCall.findViewById<View>(R.id.check_box).visibility)

                val search = dialog.findViewById<EditText>(R.id.contact_search_key)
                search.setText("zhangx") // by pinyin, a wrong last letter then deleted
                // delete(5, 6) removes the sixth character of "zhangx", leaving "zhang".
                search.text.delete(5, 6)
                search.onEditorAction(EditorInfo.IME_ACTION_SEARCH) // the keyboard's search key
                // After the search one row remains; tapping it picks 张三.
                dialog.rows(1).getChildAt(0).tap()
                dialog.findViewById<View>(R.id.button_invitation).tap()
                invited.reply("0", "200")
                // Once 13900001302 accepts, the room's terminal ids hold all three numbers.
                idleUntil { call.room.getTermIdsAll() == setOf("13800001301", "13900001300", "13900001302") }
            }
        }
    }

    @Test
    @Config(qualifiers = "h1600dp") // room for all nine rows
    fun noneOrTooManyPickedShowTheirToasts() =
        inviting("13800001302", (1..9).associate { "成员$it" to "0000130$it" }) { _, dialog ->
            val invitation = dialog.findViewById<View>(R.id.button_invitation)
            // Tapping invite with nothing picked shows a toast instead of inviting.
            invitation.tap()
            assertEquals("请选择邀请成员", ShadowToast.getTextOfLatestToast())
            val rows = dialog.rows(9)
            (0 until 9).forEach { rows.getChildAt(it).tap() }
            // With all nine contacts picked, invite shows the party-limit toast instead.
            invitation.tap()
            assertEquals("目前只支持11方通话", ShadowToast.getTextOfLatestToast())
        }

    @Test
    fun aContactAddedFromTheDialogCanBePicked() = inviting("13800001303", mapOf("李四" to "00001303")) { call, dialog ->
        dialog.rows(1)
        // The add button puts AddMemberFragment on top of the dialog.
        dialog.findViewById<View>(R.id.button_add).tap()
        val add = call.shown<AddMemberFragment>().requireView()
        add.findViewById<EditText>(R.id.input_name).setText("王五")
        // The short number 1304 is listed below as 00001304.
        add.findViewById<EditText>(R.id.input_number).setText("1304")
        add.findViewById<View>(R.id.save_member).tap()
        // Waits for the dialog to be on top again after the save closes the add screen.
        call.shown<InviteDialogFragment>()
        // Both the saved contact and the new one are listed, so the new contact can be picked.
        assertEquals(setOf("00001303", "00001304"), dialog.rows(2).let { list ->
            (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.number).text.toString() }.toSet()
        })
    }
}
