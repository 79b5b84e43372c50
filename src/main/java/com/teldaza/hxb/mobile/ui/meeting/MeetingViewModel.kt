/*
 * Keeps the meeting screen's state in LiveData: the meeting id, the live count and the invited
 * ids, all set to starting values when the model is created. It writes a record of each meeting
 * this user starts to the app database. It also checks a dialled number and turns it into a
 * one-to-one or a group call.
 */
package com.teldaza.hxb.mobile.ui.meeting

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.teldaza.hxb.mobile.Appli
import com.teldaza.hxb.mobile.R
import com.teldaza.hxb.mobile.base.getLoginUserId
import com.teldaza.hxb.mobile.base.getString
import com.teldaza.hxb.mobile.db.entity.CallLog
import com.teldaza.hxb.mobile.state.SystemData
import com.teldaza.hxb.mobile.ui.Call
import com.teldaza.hxb.mobile.ui.GroupCall
import com.teldaza.hxb.mobile.ui.P2PSingleCall

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MeetingViewModel(application: Application) : AndroidViewModel(application) {

    private val userId = getLoginUserId(application)
    val meetingId = MutableLiveData<String>()
    val liveCount = MutableLiveData<Int>()

    val inviteIds = MutableLiveData<List<String>>()

    private val appDatabase = (application as Appli).database

    var mic = false
    var camera = false

    init {
        meetingId.value = "9005737835"
        liveCount.value = 0
        inviteIds.value = mutableListOf()
    }

    fun insertCallLog(number: String) {
        // 发起会议记录到数据库
        val calllog = CallLog(userId = userId)
        calllog.type = "2"
        calllog.number = number
        calllog.startTime = Date()
        calllog.isCaller = true
        // The insert runs in GlobalScope on the main dispatcher, so it is not cancelled when this
        // view model is cleared.
        GlobalScope.launch(Dispatchers.Main) {
            appDatabase.calllogDao().insertAll(calllog)
        }
    }

    /**
     * Picks the call type by length: blank input throws; up to 8 characters is left-padded with
     * zeros to 8 and dialled one-to-one ("123" becomes "00000123"); 11 is one-to-one as is; 12 is
     * a group call; any other length, such as 9, 10 or 13, throws.
     */
    fun makeCall(number: String): Call {
        val call: Call
        if (number.isBlank()) {
            throw Throwable("号码为空")
        } else if (number.length <= 8) {
            val paddedNumber = number.padStart(8, '0')
            // Only the one-to-one branches check for dialling one's own number, and the check uses
            // the padded form.
            if (paddedNumber == SystemData.userId) {
                throw Throwable(getString(R.string.called_local_number))
            }
            call = P2PSingleCall(paddedNumber)
        } else if (number.length == 11) {
            if (number == SystemData.userId) {
                throw Throwable(getString(R.string.called_local_number))
            }
            call = P2PSingleCall(number)
        } else if (number.length == 12) {
            call = GroupCall(number)
        } else {
            throw Throwable(getString(R.string.called_number_error))
        }

        return call
    }
}
