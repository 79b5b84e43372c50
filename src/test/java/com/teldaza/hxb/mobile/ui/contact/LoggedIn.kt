// Test support for the contact screens: a user logged in as the login leaves it, and waiting for Room's answers.
package com.teldaza.hxb.mobile.ui.contact

import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.teldaza.hxb.mobile.Appli
import com.teldaza.hxb.mobile.base.sharedPreferences
import com.teldaza.hxb.mobile.db.AppDatabase
import com.teldaza.hxb.mobile.db.entity.Account
import com.teldaza.hxb.mobile.db.entity.Contact
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Signs [userId] in as the login does (its prefs and its Account row) and returns the app's database. */
fun logIn(userId: String, phone: String): AppDatabase {
    // Robolectric makes a new Application for each test but keeps static state, and lifecycle 2.3.1's
    // AndroidViewModelFactory keeps the first one it was given: view models would read an earlier test's prefs.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    val app = RuntimeEnvironment.getApplication() as Appli
    app.sharedPreferences().edit().putString("login_token", "token-$userId")
        .putString("login_phone_number", phone).putString("login_user_id", userId).commit()
    runBlocking { app.database.accountDao().insertOrUpdate(Account(userId = userId, phoneNumber = phone)) }
    return app.database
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

/** A tap; the main looper then runs what it posted (ButterKnife only takes the next click after that). */
fun View.tap() {
    performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The value [live] holds once it has loaded. */
fun <T> loaded(live: LiveData<T>, done: (T) -> Boolean = { true }): T {
    live.observeForever { }
    waitFor { live.value?.let(done) == true }
    return live.value!!
}

fun contactsOf(db: AppDatabase, userId: String, done: (List<Contact>) -> Boolean = { true }): List<Contact> =
    loaded(db.contactDao().loadAllByUserId(userId), done)
