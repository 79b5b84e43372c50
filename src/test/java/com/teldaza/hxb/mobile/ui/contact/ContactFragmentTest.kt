/*
 * Tests the contacts tab of MainActivity. contactTab builds the activity through a controller kept
 * in main, so the @After method can destroy it. It then taps the contact tab and waits for the
 * tab's view. addContact drives the add dialog through its validation toasts and checks the one
 * contact saved. The list test checks that only the logged-in user's contacts are listed, in
 * order, and that tapping a row starts ContactDetailActivity for that contact.
 */
package com.teldaza.hxb.mobile.ui.contact

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.teldaza.hxb.mobile.ContactDetailActivity
import com.teldaza.hxb.mobile.MainActivity
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.db.entity.Contact
import com.teldaza.hxb.mobile.tap
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactFragmentTest {

    /**
     * Stays null until contactTab builds the activity, so the safe calls in closeMain skip a test
     * that failed earlier.
     */
    private var main: ActivityController<MainActivity>? = null

    /** The main screen observes the repository's process-wide state: it must not outlive its test. */
    @After
    fun closeMain() {
        main?.pause()?.stop()?.destroy()
    }

    private fun contactTab(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { main = it }.get()
        activity.findViewById<View>(R.id.navigation_contact).tap()
        // The add_contact button appears only once the contact tab's view is shown.
        waitFor { activity.findViewById<View>(R.id.add_contact) != null }
        return activity
    }

    /**
     * Null while the add dialog is not a child of the nav host; it is used both to wait for the
     * dialog and to see it close.
     */
    private fun addDialog(activity: MainActivity): AddMemberFragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<AddMemberFragment>().firstOrNull()

    @Test
    fun addContact() {
        val db = logIn("u-add", "13900000001")
        val activity = contactTab()
        activity.findViewById<View>(R.id.add_contact).tap()
        waitFor { addDialog(activity)?.view != null }
        val dialog = addDialog(activity)!!.requireView()
        assertEquals("新建联系人", dialog.findViewById<TextView>(R.id.text_title).text.toString())

        // Fills both fields, taps save and returns the latest toast text.
        fun save(name: String, number: String): String? {
            dialog.findViewById<EditText>(R.id.input_name).setText(name)
            dialog.findViewById<EditText>(R.id.input_number).setText(number)
            dialog.findViewById<View>(R.id.save_member).tap()
            return ShadowToast.getTextOfLatestToast()
        }
        // Each invalid input gets its own toast: an empty name, an empty number, and the logged-in
        // number 13900000001.
        assertEquals("姓名为空", save("", "1234"))
        assertEquals("号码为空", save("张三", ""))
        assertEquals("被叫为本机号码", save("张三", "13900000001"))
        save("张三", "1234")

        // Waits until u-add has a contact; single shows that the rejected saves wrote nothing.
        val saved = contactsOf(db, "u-add") { it.isNotEmpty() }.single()
        // 1234 is stored padded to 00001234.
        assertEquals("张三" to "00001234", saved.fullName to saved.hxbNumber)
        // A successful save also closes the dialog.
        waitFor { addDialog(activity) == null }
    }

    @Test
    fun listShowsTheLoggedInUsersContactsAndOpensOne() {
        // 王五 is saved under u-other before u-list logs in, so the list must leave it out.
        val db = logIn("u-other", "13900000003")
        runBlocking { db.contactDao().insertAll(Contact(fullName = "王五", hxbNumber = "00000009", userId = "u-other")) }
        logIn("u-list", "13900000002")
        runBlocking {
            db.contactDao().insertAll(Contact(fullName = "张三", hxbNumber = "00001234", userId = "u-list"),
                Contact(fullName = "李四", hxbNumber = "13800000000", userId = "u-list"))
        }

        val activity = contactTab()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 2 }
        val names = (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.text_name).text.toString() }
        // Both of u-list's contacts are listed, 张三 before 李四.
        assertEquals(listOf("张三", "李四"), names)

        // Tapping the second row, 李四, starts the detail screen.
        list.getChildAt(1).tap()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ContactDetailActivity::class.java.name, started.component!!.className)
        val lisi = contactsOf(db, "u-list").single { it.fullName == "李四" }
        // The contactId extra is the uid 李四 got in the database.
        assertEquals(lisi.uid, started.getLongExtra("contactId", -1))
        // Only one activity was started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
