/*
 * Holds one contact read from the app database and performs the writes made from its detail
 * screen: update, delete and an outgoing call log entry. Each write is launched on GlobalScope, so
 * it is not cancelled with this view model. It also turns a dialled number into a single or group
 * call by its length. loadContact must run before contact is read.
 */
package com.teldaza.hxb.mobile.ui.contactdetail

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
import com.teldaza.hxb.mobile.db.entity.Contact
import com.teldaza.hxb.mobile.state.SystemData
import com.teldaza.hxb.mobile.ui.Call
import com.teldaza.hxb.mobile.ui.GroupCall
import com.teldaza.hxb.mobile.ui.P2PSingleCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Date

class ContactDetailViewModel(application: Application): AndroidViewModel(application){

    /**
     * loadContact reassigns this. Its value stays null until the database emits, so the !! reads
     * below need a loaded contact.
     */
    var contact:LiveData<Contact> = MutableLiveData()
    private val userId = getLoginUserId(application)

    fun updateContact(){
        GlobalScope.launch(Dispatchers.Main) {
            appDatabase.contactDao().update(contact.value!!)
        }
    }

    private val appDatabase: AppDatabase = (application as Appli).database

    fun deleteContact() {
        GlobalScope.launch(Dispatchers.Main) {
            appDatabase.contactDao().delete(contact.value!!)
        }
    }

    fun loadContact(contactId: Long){
        // Replaces the LiveData reference instead of setting a value, so observers must subscribe
        // after this call.
        contact = appDatabase.contactDao().loadAllById(contactId)
    }

    fun makeCall(number: String):Call{
        if (number.isBlank()) {
            throw Throwable("号码为空")
        }
        return when {
            // Short numbers are left-padded with zeros, for example "1234" becomes "00001234". The
            // padded form is then compared with the logged-in id.
            number.length <= 8 -> {
                val calledNumber = number.padStart(8, '0')
                if (calledNumber == SystemData.userId) {
                    throw Throwable(getString(R.string.called_local_number))
                }
                P2PSingleCall(calledNumber)
            }
            number.length == 11 -> {
                if (number == SystemData.userId) {
                    throw Throwable(getString(R.string.called_local_number))
                }
                P2PSingleCall(number)
            }
            // Exactly 12 characters means a group number, and no self-call check applies here.
            number.length == 12 -> {
                // 群组
                GroupCall(number)
            }
            else -> {
                throw Throwable(getString(R.string.called_number_error))
            }
        }
    }

    fun insertCallLog(){
        // Builds an outgoing call entry for the contact's hxbNumber, stamped with the current
        // time, and inserts it asynchronously.
        var calllog = CallLog(userId = userId)
        calllog.number = contact.value!!.hxbNumber
        calllog.type = "2"
        calllog.startTime = Date()
        calllog.isCaller = true
        GlobalScope.launch(Dispatchers.Main) {
            appDatabase.calllogDao().insertAll(calllog)
        }
    }
}
