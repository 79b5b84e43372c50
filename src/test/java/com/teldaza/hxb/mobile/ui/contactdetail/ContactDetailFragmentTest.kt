/*
 * Drives the contact detail screen under Robolectric. Each test logs a user in and inserts one
 * contact. It then opens ContactDetailActivity with that row's uid as the contactId extra and
 * waits for the name to show. The tests check how the number type and mobile number are shown, and
 * that tapping the number starts the call screen and writes a call log. They also check that edit
 * opens the update dialog inside the nav host and saves into the same row, and that delete removes
 * the row and finishes the activity.
 */
package com.teldaza.hxb.mobile.ui.contactdetail

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.teldaza.hxb.mobile.CallActivityA
import com.teldaza.hxb.mobile.ContactDetailActivity
import com.teldaza.hxb.mobile.MainActivity
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.AppDatabase
import com.teldaza.hxb.mobile.db.entity.Contact
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.tap
import com.teldaza.hxb.mobile.ui.P2PSingleCall
import com.teldaza.hxb.mobile.ui.contact.AddMemberFragment
import com.teldaza.hxb.mobile.ui.contact.contactsOf
import com.teldaza.hxb.mobile.ui.contact.loaded
import com.teldaza.hxb.mobile.ui.contact.logIn
import com.teldaza.hxb.mobile.ui.contact.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.signalling.SignallingServer

@RunWith(RobolectricTestRunner::class)
class ContactDetailFragmentTest {

    /** Opens the detail of [contact], as a tap in the contact list does. */
    private fun detail(db: AppDatabase, contact: Contact): ContactDetailActivity {
        // Room assigns the uid, so the row is read back by its hxbNumber; single fails if this
        // user already holds two contacts with that number.
        runBlocking { db.contactDao().insertAll(contact) }
        val id = contactsOf(db, contact.userId).single { it.hxbNumber == contact.hxbNumber }.uid
        val intent = Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity::class.java)
            .putExtra("contactId", id)
        // setup takes the activity through create, start and resume, but the contact loads
        // asynchronously, so the helper waits for a non-empty name before returning the activity.
        val activity = Robolectric.buildActivity(ContactDetailActivity::class.java, intent).setup().get()
        waitFor { text(activity, R.id.text_name).isNotEmpty() }
        return activity
    }

    private fun text(activity: ContactDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsDeviceTypeAndHidesAMissingMobileNumber() {
        val db = logIn("u-detail", "13900000005")
        // This contact has no mobileNumber, and its phone group is expected to be GONE.
        val terminal = detail(db, Contact(fullName = "张三", hxbNumber = "00001234", userId = "u-detail"))
        assertEquals("会小宝终端", text(terminal, R.id.text_hxb_type))
        assertEquals("00001234", text(terminal, R.id.text_hxb_number))
        assertEquals(View.GONE, terminal.findViewById<View>(R.id.group_phone_number).visibility)

        // This contact has an 11-digit hxbNumber and a mobileNumber; the phone group is expected
        // to be visible, showing a label and the number joined by a space.
        val mobile = detail(db, Contact(fullName = "李四", hxbNumber = "13800000000",
            mobileNumber = "13800000001", userId = "u-detail"))
        assertEquals("会小宝移动端", text(mobile, R.id.text_hxb_type))
        assertEquals("手机 13800000001", text(mobile, R.id.text_mobile_type) + " " + text(mobile, R.id.text_mobile_number))
        assertEquals(View.VISIBLE, mobile.findViewById<View>(R.id.group_phone_number).visibility)
    }

    @Test
    fun callWritesACallLogAndOpensTheCallScreen() {
        val db = logIn("u-call", "13900000008")
        // The server starts before MainActivity so that its connection can succeed. The finally
        // block destroys the activity and stops the server, so no connection outlives the test.
        SignallingServer.start()
        // The main screen connects to the signalling server; the call screen opens only while connected.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            waitFor { RoomClientRepository.connected() }
            val activity = detail(db, Contact(fullName = "张三", hxbNumber = "00001234", userId = "u-call"))
            activity.findViewById<View>(R.id.text_hxb_number).tap()

            // Robolectric only records the started intent and does not launch it, so the call
            // screen itself never runs; only its class and the CALL_POJO extra are checked.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(CallActivityA::class.java.name, started.component!!.className)
            assertEquals(P2PSingleCall("00001234"), started.getSerializableExtra("CALL_POJO"))
            // The call log is written through Room off the main thread, so the test waits for a
            // non-empty list. The single row holds the dialed number, type "2" and isCaller true.
            val log = loaded(db.calllogDao().loadAllByUserIds("u-call")) { it.isNotEmpty() }.single()
            assertEquals(listOf("00001234", "2", true), listOf(log.number, log.type, log.isCaller))
        } finally {
            main.pause().stop().destroy()
            SignallingServer.stop()
        }
    }

    @Test
    fun editSavesTheNewNameUnderTheSameContact() {
        val db = logIn("u-edit", "13900000006")
        val activity = detail(db, Contact(fullName = "张三", hxbNumber = "00001234", userId = "u-edit"))
        activity.findViewById<View>(R.id.button_edit).tap()
        // The edit dialog is an AddMemberFragment in the nav host's child fragment manager, so it
        // is looked up there rather than among the activity's own fragments.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        fun dialog() = host.childFragmentManager.fragments.filterIsInstance<AddMemberFragment>().firstOrNull()
        waitFor { dialog()?.view != null }
        val view = dialog()!!.requireView()
        assertEquals("更新联系人", view.findViewById<TextView>(R.id.text_title).text.toString())
        // The dialog is expected to show the number without its leading zeros: 00001234 appears as
        // 1234.
        assertEquals("1234", view.findViewById<EditText>(R.id.input_number).text.toString())

        view.findViewById<EditText>(R.id.input_name).setText("张三丰")
        view.findViewById<View>(R.id.save_member).tap()

        // After saving, the detail refreshes to the new name and the user still has exactly one
        // contact with the old number. The dialog is expected to be gone.
        waitFor { text(activity, R.id.text_name) == "张三丰" }
        val saved = contactsOf(db, "u-edit").single()
        assertEquals("张三丰" to "00001234", saved.fullName to saved.hxbNumber)
        assertTrue(dialog() == null)
    }

    @Test
    fun deleteRemovesTheContactAndLeaves() {
        val db = logIn("u-delete", "13900000007")
        val activity = detail(db, Contact(fullName = "张三", hxbNumber = "00001234", userId = "u-delete"))
        activity.findViewById<View>(R.id.button_delete).tap()
        // The toast and the finish are checked right after the tap, so both happen on the main
        // thread; only the row's removal is awaited from Room.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        contactsOf(db, "u-delete") { it.isEmpty() }
    }
}
