// Test support for the main screen's tabs: the stand-in servers around each test, a user logged in as the login leaves
// it (prefs and account row), the main screen opened and connected, and what a tab starts or writes.
package com.teldaza.hxb.mobile

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.teldaza.hxb.mobile.base.sharedPreferences
import com.teldaza.hxb.mobile.db.AppDatabase
import com.teldaza.hxb.mobile.db.entity.Account
import com.teldaza.hxb.mobile.db.entity.CallLog
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.ui.Call
import com.teldaza.hxb.mobile.ui.call.RoomRepository
import host.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class MainScreen : ExternalResource() {
    private val opened = mutableListOf<ActivityController<out Activity>>()
    val app get() = RuntimeEnvironment.getApplication()
    val database get() = AppDatabase.getInstance(app)

    override fun before() {
        forgetEarlierApplication()
        deliverPostsDroppedBetweenTests()
        StandIns.start()
    }

    override fun after() {
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        StandIns.stop()
    }

    fun logIn(phone: String, userId: String) = saveLogin(phone, userId)

    fun <T : Activity> open(type: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened.add(it.setup()) }.get()

    /** The main screen, once it is connected and registered. */
    fun openMain(): MainActivity = open(MainActivity::class.java).also {
        idleUntil { RoomClientRepository.connected() && RoomClientRepository.state.value == RoomClientRepository.State.IDLE }
    }

    fun callLogs(userId: String, count: Int): List<CallLog> {
        val logs: LiveData<List<CallLog>> = database.calllogDao().loadAllByUserIds(userId)
        logs.observeForever { }
        idleUntil { logs.value?.size == count }
        return logs.value!!
    }
}

/**
 * Robolectric makes a new Application per test but keeps static state: lifecycle's AndroidViewModelFactory would hand
 * view models the first test's Application, and with it that test's prefs.
 */
fun forgetEarlierApplication() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
}

/** Signs [userId] in as the login leaves it: its prefs and its Account row. */
fun saveLogin(phone: String, userId: String) {
    val app = RuntimeEnvironment.getApplication()
    app.sharedPreferences().edit().putString("login_token", "token-$userId")
        .putString("login_phone_number", phone).putString("login_user_id", userId).commit()
    runBlocking { AppDatabase.getInstance(app).accountDao().insertOrUpdate(Account(userId = userId, phoneNumber = phone)) }
}

/**
 * Robolectric empties the main looper between tests, but the repositories and their LiveData are static: a postValue
 * still queued when a test ended would never run, and a LiveData posts nothing more while one is pending. Runs it now.
 */
fun deliverPostsDroppedBetweenTests() {
    fun field(name: String) = LiveData::class.java.getDeclaredField(name).apply { isAccessible = true }
    val notSet = field("NOT_SET").get(null)
    for (data in listOf(RoomClientRepository.state, RoomRepository.avDevices)) {
        if (field("mPendingData").get(data) !== notSet) (field("mPostValueRunnable").get(data) as Runnable).run()
    }
}

/** Runs the main looper until [done] holds, letting the database and socket threads answer. */
fun idleUntil(done: () -> Boolean) {
    repeat(1500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

fun View.tap() {
    performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Opens a tab by its bottom navigation item and returns the fragment it shows. */
fun MainActivity.openTab(id: Int): Fragment {
    findViewById<View>(id).tap()
    return supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]
}

/** The call screen the activity started, by the Call it was given. */
fun startedCall(activity: Activity): Call {
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(CallActivityA::class.java.name, intent.component!!.className)
    return intent.getSerializableExtra("CALL_POJO") as Call
}
