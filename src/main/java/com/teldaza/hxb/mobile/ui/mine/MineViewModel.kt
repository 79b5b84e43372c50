/*
 * Supplies the own-page data: the logged-in phone number, read once from shared preferences into
 * read-only LiveData, and the account list from the app database's account dao.
 */
package com.teldaza.hxb.mobile.ui.mine

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.teldaza.hxb.mobile.Appli
import com.teldaza.hxb.mobile.base.sharedPreferences
import com.teldaza.hxb.mobile.db.entity.Account

class MineViewModel(application: Application) : AndroidViewModel(application) {

    private val appDatabase = (application as Appli).database

    private val mHxbNumber = MutableLiveData<String>()
    val hxbNumber: LiveData<String>
        get() = mHxbNumber

    init {
        // With no stored phone number the number is empty.
        mHxbNumber.value =
            "${application.baseContext.sharedPreferences().getString("login_phone_number", "")}"
    }

    /**
     * Each call asks the dao again, and the fragment calls it once per view.
     */
    fun allAccounts(): LiveData<List<Account>> {
        return appDatabase.accountDao().getAll()
    }
}
