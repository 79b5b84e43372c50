/*
 * Supplies the logged-in user's call history and turns a dialed number into a call object. The
 * user id is read once at construction and is used both to query the logs and to tag new entries.
 * insertCallLog writes an outgoing entry asynchronously. makeCall checks and normalizes the
 * number, then picks a single or group call by its length.
 */
package com.teldaza.hxb.mobile.ui.recent

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.teldaza.hxb.mobile.Appli
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.base.getLoginUserId
import com.teldaza.hxb.mobile.base.getString
import com.teldaza.hxb.mobile.db.AppDatabase
import com.teldaza.hxb.mobile.db.entity.CallLog
import com.teldaza.hxb.mobile.state.SystemData
import com.teldaza.hxb.mobile.ui.Call
import com.teldaza.hxb.mobile.ui.GroupCall
import com.teldaza.hxb.mobile.ui.P2PSingleCall
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RecentViewModel(application: Application) : AndroidViewModel(application) {
    private val userId = getLoginUserId(application)
    private val appDatabase: AppDatabase = (application as Appli).database;
    /**
     * Lazy, so the query is made on first access and the same LiveData is returned after that.
     */
    val callLogs: LiveData<List<CallLog>> by lazy {
        appDatabase.calllogDao().loadAllByUserIds(userId)
    }
    fun insertCallLog(number:String) {
        var newCalllog = CallLog(userId = userId)
        newCalllog.number = number
        newCalllog.type = "2"
        newCalllog.startTime = Date()
        newCalllog.isCaller = true
        // The insert runs in a coroutine, so insertCallLog returns before the row exists.
        GlobalScope.launch(Dispatchers.Main) {
            appDatabase.calllogDao().insertAll(newCalllog)
        }
    }

    // Numbers of up to 8 digits are zero-padded to 8; 8 and 11 digits are single calls, 12 digits a group call.
    fun makeCall(number: String): Call {
        if (number.isBlank()) {
            throw Throwable("号码为空")
        }
        // Lengths 9 and 10, and anything over 12, throw here. For example, "1234" becomes
        // "00001234".
        val calledNumber = when {
            number.length <= 8 -> {
                number.padStart(
                    8,
                    '0'
                )
            }
            number.length == 11 -> {
                number
            }
            number.length == 12 -> {
                number
            }
            else -> {
                throw Throwable(getString(R.string.called_number_error))
            }
        }
        // Compares the padded number with SystemData.userId, so a single call to one's own number
        // is refused, while 12-digit group numbers skip the check. For example, "1234" is refused
        // when userId is "00001234".
        if (number.length != 12 && calledNumber == SystemData.userId) {
            throw Throwable(getString(R.string.called_local_number))
        }
        return when {
            number.length <= 8 || number.length == 11 -> {
                P2PSingleCall(calledNumber)
            }
            number.length == 12 -> {
                GroupCall(calledNumber)
            }
            else -> {
                throw Throwable(getString(R.string.called_number_error))
            }
        }
    }
}
