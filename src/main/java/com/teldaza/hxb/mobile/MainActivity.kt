/*
 * Main screen. It connects the room client for the current user and ties the bottom-navigation
 * tabs to the navigation graph. A non-cancelable reconnect dialog is shown while the repository
 * reports OFFLINE and hidden on IDLE. Each InviteNotifyEvent posted on the RxBus invitation
 * channel opens CallActivityA. What onCreate acquires, the RxBus registration and the repository,
 * is released in onDestroy together with the ringtone manager. onResume and onPause report page
 * statistics to MobclickAgent.
 */
package com.teldaza.hxb.mobile

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle3.LifecycleProvider
import com.umeng.analytics.MobclickAgent
import com.teldaza.hxb.mobile.repository.RoomClientRepository
import com.teldaza.hxb.mobile.state.SystemData
import com.teldaza.hxb.mobile.util.Log.MyLog
import com.teldaza.hxb.mobile.util.RingtoneManagement.LocalRingManagement
import com.teldaza.hxb.mobile.util.RxBus.RxBus
import com.teldaza.hxb.mobile.util.RxBus.RxSchedulersHelper
import com.teldaza.hxb.mobile.util.Utils
import com.teldaza.hxb.roomclient.event.InviteNotifyEvent
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "MainActivity"
    }

    private val provider: LifecycleProvider<Lifecycle.Event> =
        AndroidLifecycle.createLifecycleProvider(this)
    /**
     * Kept so onDestroy can pass this same observable to unregister; it is assigned in initRxBus
     * during onCreate.
     */
    private lateinit var jumpToCallActivity: Observable<InviteNotifyEvent>
    /**
     * Overwritten by every event received, just before the call screen is opened.
     */
    private lateinit var inviteNotifyEvent: InviteNotifyEvent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The repository is set up with the current user id before connect() is called; onDestroy
        // later releases it with destroy(). The id is the logged-in user's, read again at each start.
        SystemData.userId = Utils.getAllCode()
        RoomClientRepository.init(SystemData.userId)
        //连接服务器
        RoomClientRepository.connect();
        // Registration happens after connect and stays active until onDestroy unregisters it.
        initRxBus()
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration.Builder(
            R.id.navigation_meeting, R.id.navigation_recent, R.id.navigation_contact,
            R.id.navigation_mine
        ).build()
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // Once a reselect listener is set, tapping the tab already selected does not reach the
        // selection listener, so the controller does not navigate again.
        findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemReselectedListener { }
        // This sets only the item-selected listener, so the empty reselect listener above stays in
        // effect.
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.nav_view), navController)

        /**
         * 因网络断开而异常
         */
        val errorAlert  = AlertDialog.Builder(this)
            .setTitle(getString(R.string.tips))
            .setMessage(getString(R.string.check_net))
            .setPositiveButton(getString(R.string.sure_str),
                DialogInterface.OnClickListener { dialog, which ->
                    RoomClientRepository.disconnect()
                    // Closes the old connection before opening a new one. Clicking the button
                    // dismisses the dialog, and it shows again only when the observer next
                    // receives OFFLINE.
                    RoomClientRepository.connect()
                }
            ).setCancelable(false).create()

        // The observer is bound to this activity's lifecycle. OFFLINE shows the dialog, IDLE hides
        // it, and any other state leaves it as it is. The isShowing checks stop a repeated value
        // from showing the dialog twice or dismissing one that is already hidden.
        RoomClientRepository.state.observe(this, Observer<RoomClientRepository.State?> { s ->
            if (s === RoomClientRepository.State.OFFLINE) {
                if (!errorAlert.isShowing) errorAlert.show()
            }
            if (s === RoomClientRepository.State.IDLE) {
                if (errorAlert.isShowing) errorAlert.dismiss()
            }
        })
    }

    /**
     * 初始化RxBus
     */
    private fun initRxBus() {
        // The string key must match the one used in onDestroy's unregister call.
        jumpToCallActivity = RxBus.get().register("invitation_to_notice_observable",
            InviteNotifyEvent::class.java)
        // Errors are only logged. In RxJava an error ends the subscription, so after one error no
        // further invitations reach jumpToAnswerActivity.
        jumpToCallActivity
            .compose(RxSchedulersHelper.io_main())
            .subscribe(Consumer { inviteNotifyEvent ->
                this.inviteNotifyEvent = inviteNotifyEvent
                jumpToAnswerActivity(this.inviteNotifyEvent)
            }, Consumer { throwable ->
                Log.e(TAG, "initRxBus jumpToCallActivity $throwable")
            })
    }

    /**
     * Releases, in order, the RxBus registration, the shared ringtone manager and the repository
     * that onCreate started.
     */
    override fun onDestroy() {
        super.onDestroy()
        //取消注册
        RxBus.get().unregister("invitation_to_notice_observable", jumpToCallActivity)
        LocalRingManagement.getInstance().release()
        RoomClientRepository.destroy()
    }

    override fun onResume() {
        super.onResume()
        /** 页面统计  */
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        /** 页面统计  */
        MobclickAgent.onPause(this)
    }

    /**
     * Runs once for every event received. The log line prints the observable, not the event.
     */
    private fun jumpToAnswerActivity(inviteNotifyEvent: InviteNotifyEvent) {
        MyLog.logD("MainActivity::jumpToAnswerActivity: jumpToCallActivity:$jumpToCallActivity  ")
        CallActivityA.open(this, inviteNotifyEvent)
    }

}
