/*
 * Stores a call log entry, made at the time of the call, for the logged-in user in the app
 * database.
 */
package com.teldaza.hxb.mobile.ui.call

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.teldaza.hxb.mobile.Appli
import com.teldaza.hxb.mobile.base.getLoginUserId
import com.teldaza.hxb.mobile.db.AppDatabase
import com.teldaza.hxb.mobile.db.entity.CallLog
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RedViewModel(application: Application) : AndroidViewModel(application) {

    private val appDatabase: AppDatabase = (application as Appli).database;

    /**
     * Read once when the ViewModel is built, so every entry it inserts uses this user.
     */
    private val userId = getLoginUserId(application);


    fun insertCallLog(number: String, type: String) {

        val callLog = CallLog(userId = userId)
        callLog.number = number
        callLog.type = type
        callLog.startTime = Date()
        // Entries from here are always marked as not made by this user, with the start time set to
        // the moment of the call.
        callLog.isCaller = false

        // GlobalScope is not tied to the ViewModel, so the insert is not cancelled when the
        // ViewModel is cleared.
        GlobalScope.launch(Dispatchers.Main) {
            appDatabase.calllogDao().insertAll(callLog)
        }
    }


}
