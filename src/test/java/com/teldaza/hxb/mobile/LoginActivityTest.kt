/*
 * Checks the app's entry point under Robolectric. The launch intent must name LoginActivity, which
 * shows its phone number field with its hint and the get-code button. The default uncaught
 * exception handler must start LoginActivity again.
 */
package com.teldaza.hxb.mobile

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun launcherShowsThePhoneNumberScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()

        val phone = activity.findViewById<EditText>(R.id.edit_text_phone_number)
        assertTrue(phone.isShown)
        assertEquals("请输入手机号", phone.hint.toString())
        assertTrue(activity.findViewById<TextView>(R.id.btn_get_code).isShown)
    }

    @Test
    fun anUncaughtExceptionRestartsAtTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        // Calls the installed default handler directly with a new exception instead of throwing
        // one, so the test thread survives and only the handler's reaction is checked.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), RuntimeException())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
