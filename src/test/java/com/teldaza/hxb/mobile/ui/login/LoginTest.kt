/*
 * Exercises LoginActivity against SignInServer; the server starts and the activity is built before
 * each test, and the server stops after it. The tests cover a short number being refused, the
 * verify page with its countdown and resend rules, and wrong and right SMS codes. They also cover
 * an account row replaced on a second login, the toast when the server is down, and leaving from
 * the first page. Server replies come back on other threads, so until idles the main looper in a
 * polling loop until its condition holds.
 */
package com.teldaza.hxb.mobile.ui.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.teldaza.hxb.mobile.LoginActivity
import com.teldaza.hxb.mobile.MainActivity
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.base.sharedPreferences
import com.teldaza.hxb.mobile.db.AppDatabase
import com.teldaza.hxb.mobile.db.entity.Account
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.rest.SignInServer

/** The login screens with the stand-in sign-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var activity: LoginActivity

    @Before
    fun start() {
        SignInServer.start()
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    @After
    fun stop() = SignInServer.stop()

    @Test
    fun invalidNumberIsRefusedWithItsToast() {
        // Seven digits are refused at once: the toast shows and the phone field stays on screen.
        getCode("1380013")
        assertEquals("请输入有效的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.findViewById<View>(R.id.edit_text_phone_number).isShown)
    }

    @Test
    fun validNumberShowsTheVerifyScreenAndResendWaitsForTheCountdown() {
        getCode("13800138000")
        // The server receiving a code and the countdown text appearing both happen asynchronously,
        // so both are awaited together.
        until { SignInServer.lastCode() != null && text(R.id.text_countdown).isNotEmpty() }
        assertEquals("+86 13800138000", text(R.id.text_phone_number))
        // The countdown reads as seconds with an " s" suffix. The range of 55 to 60 leaves room
        // for the time spent waiting.
        assertTrue(text(R.id.text_countdown).removeSuffix(" s").toInt() in 55..60)

        click(R.id.text_resend)
        // While the countdown runs, resend only shows a toast with the seconds left.
        assertTrue(ShadowToast.getTextOfLatestToast().matches(Regex("请在 \\d+ 秒后重新尝试")))

        val first = SignInServer.lastCode()
        val toasts = ShadowToast.shownToastCount()
        // Waits up to 75 seconds, longer than the countdown of about 60, for the resend text to
        // turn colorPrimary, which the test takes as the countdown's end.
        until(75) { resendColor() == ContextCompat.getColor(activity, R.color.colorPrimary) }
        assertEquals("", text(R.id.text_countdown))
        click(R.id.text_resend)
        // Once the countdown is over, resend sends a new code and restarts the countdown. No toast
        // is added, and resend turns grey again.
        until { SignInServer.lastCode() != first && text(R.id.text_countdown).isNotEmpty() }
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertEquals(ContextCompat.getColor(activity, R.color.color_grey), resendColor())
    }

    @Test
    fun wrongCodeIsRefused() {
        getCode("13800138000")
        until { SignInServer.lastCode() != null }
        // Enters six digits that cannot equal the code sent. No button is pressed, so the code is
        // checked as soon as the text is set.
        activity.findViewById<EditText>(R.id.sms_code).setText(if (SignInServer.lastCode() == "000000") "111111" else "000000")
        until { ShadowToast.getTextOfLatestToast() == "验证码不匹配" }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun rightCodeLogsInAndOpensTheMainScreen() {
        getCode("13800138000")
        until { SignInServer.lastCode() != null }
        // Setting the code that was sent is enough to log in; the activity finishes and starts
        // MainActivity.
        activity.findViewById<EditText>(R.id.sms_code).setText(SignInServer.lastCode())
        until { activity.isFinishing }

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Login stores the phone, token and user id in the app's shared preferences, and writes an
        // Account row under that user id with the same token and phone.
        val prefs = activity.sharedPreferences()
        assertEquals("13800138000", prefs.getString("login_phone_number", null))
        val token = prefs.getString("login_token", null)
        assertNotNull(token)
        var account: Account? = null
        AppDatabase.getInstance(activity).accountDao().loadByUserId(prefs.getString("login_user_id", null)!!)
            .observeForever { account = it }
        until { account != null }
        assertEquals(token, account!!.authToken)
        assertEquals("13800138000", account!!.phoneNumber)
    }

    @Test
    fun aSecondLoginOfTheSameUserUpdatesItsAccountRow() {
        val dao = AppDatabase.getInstance(activity).accountDao()
        runBlocking {
            // Two insertOrUpdate calls for one userId must leave a single row holding the later
            // token.
            dao.insertOrUpdate(Account(userId = "relogin", phoneNumber = "13900139000", authToken = "first"))
            dao.insertOrUpdate(Account(userId = "relogin", phoneNumber = "13900139000", authToken = "second"))
        }
        var rows: List<Account>? = null
        dao.getAll().observeForever { rows = it }
        until { rows != null }
        assertEquals(listOf("second"), rows!!.filter { it.userId == "relogin" }.map { it.authToken })
    }

    @Test
    fun serverDownShowsTheErrorToast() {
        // With the server stopped, the connection error's message reaches a toast; only its prefix
        // is checked.
        SignInServer.stop()
        getCode("13800138000")
        until { ShadowToast.getTextOfLatestToast()?.startsWith("Failed to connect") == true }
    }

    @Test
    fun upOnTheFirstPageLeaves() {
        activity.onSupportNavigateUp()
        assertTrue(activity.isFinishing)
    }

    private fun getCode(number: String) {
        activity.findViewById<EditText>(R.id.edit_text_phone_number).setText(number)
        click(R.id.btn_get_code)
    }

    /** Clicks, then runs the main looper (which also re-enables ButterKnife's click debouncing). */
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun resendColor() = activity.findViewById<TextView>(R.id.text_resend).currentTextColor

    /** Runs the main looper while the server and worker threads answer, until [done] holds. */
    private fun until(seconds: Int = 10, done: () -> Boolean) {
        // seconds defaults to 10. On timeout the loop fails the assertion instead of returning.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
