/*
 * Holds the digits being dialed as LiveData, edited by append, remove and clear, and turns them
 * into a Call by length. Up to 8 digits becomes a person call padded to 8, exactly 11 a person
 * call, exactly 12 a group call, and anything else an error. Failures are thrown as Throwable with
 * a message for the caller to show. A successful makeCall clears the digits. createCallLog writes
 * a caller record on a coroutine without waiting for it.
 */
package com.teldaza.hxb.mobile.ui.dial

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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

/**
 * 拨号页面，ViewModel
 */
class DialViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application must be Appli or this cast throws when the model is created.
     */
    private val appDatabase: AppDatabase = (application as Appli).database          //获取数据库
    private val userId: String = getLoginUserId(application)                        //获取当前用户id

    /** 存放拨号屏幕上面要展示的数字 */
    private val mDialNumber = MutableLiveData<String>()
    val dialNumber: LiveData<String>
        get() = mDialNumber

    /** 输入单个数字，逐个追加 */
    fun appendDigit(digit: String) {
        val value = mDialNumber.value                       //获取拨号盘的值
        // A null, empty or whitespace-only value is replaced by the digit rather than appended to.
        if (value.isNullOrBlank()) {
            mDialNumber.value = digit                       //拨号为空，直接写值
        } else if (value.length == 16) {
            mDialNumber.value = value
        } else {
            mDialNumber.value = value + digit               //末尾追加
        }
    }

    /** 删除最后一位数字 */
    fun removeLastDigit() {
        val value = mDialNumber.value
        if (value.isNullOrBlank()) return
        // For example "123" becomes "12", and "1" becomes "", which the next append treats as
        // blank.
        mDialNumber.value = value.substring(0, value.length - 1)
    }

    /** 清空 */
    fun clearAllDigits() {
        mDialNumber.value = null
    }

    fun makeCall(): Call {
        val value = mDialNumber.value
        if (value.isNullOrBlank()) {
            throw Throwable("号码为空")
        } else {
            // For example "123" becomes person call "00000123"; lengths 9, 10 and 13 to 16 reach
            // the error branch. The digits are cleared only when a Call is returned, so a thrown
            // error keeps them on screen.
            return (if (value.length <= 8) {
                // 个呼
                val personNumber = value.padStart(8, '0')
                // The padded form is what is compared with the local user id.
                if (personNumber == SystemData.userId) {
                    throw Throwable(getString(R.string.called_local_number))
                }
                P2PSingleCall(personNumber)
            } else if (value.length == 11) {
                if (value == SystemData.userId) {
                    throw Throwable(getString(R.string.called_local_number))
                }
                P2PSingleCall(value)
            } else if (value.length == 12) {
                //组呼，保存了group号
                GroupCall(value)
            } else {
                throw Throwable(getString(R.string.called_number_error))
            }).also { mDialNumber.value = null }
        }
    }

    //创建通话记录，写入数据库
    fun createCallLog(number: String) {
        // The record carries the user id captured when this model was created.
        val log = CallLog(userId = userId).also {
            it.number = number
            it.type = "2"
            it.startTime = Date()
            it.isCaller = true
        }
        // GlobalScope is not cancelled with the ViewModel, so the insert can finish after this
        // screen is gone.
        GlobalScope.launch(Dispatchers.Main) {
            appDatabase.calllogDao().insertAll(log)
        }
    }


}
