// Test support for the contact screens: a user logged in as the login leaves it, and waiting for Room's answers.
package com.teldaza.hxb.mobile.ui.contact

import android.os.Looper
import androidx.lifecycle.LiveData
import com.teldaza.hxb.mobile.db.AppDatabase
import com.teldaza.hxb.mobile.db.entity.Contact
import com.teldaza.hxb.mobile.forgetEarlierApplication
import com.teldaza.hxb.mobile.saveLogin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Signs [userId] in as the login does (its prefs and its Account row) and returns the app's database. */
fun logIn(userId: String, phone: String): AppDatabase {
    forgetEarlierApplication()
    saveLogin(phone, userId)
    return AppDatabase.getInstance(RuntimeEnvironment.getApplication())
}

/** Runs the main looper until [done] holds, while Room's threads answer. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/** The value [live] holds once it has loaded. */
fun <T> loaded(live: LiveData<T>, done: (T) -> Boolean = { true }): T {
    live.observeForever { }
    waitFor { live.value?.let(done) == true }
    return live.value!!
}

fun contactsOf(db: AppDatabase, userId: String, done: (List<Contact>) -> Boolean = { true }): List<Contact> =
    loaded(db.contactDao().loadAllByUserId(userId), done)
