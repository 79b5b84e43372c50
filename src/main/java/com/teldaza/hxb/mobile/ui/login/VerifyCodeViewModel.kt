/*
 * Stores the logged-in account in the local database and runs a resend countdown exposed as
 * LiveData. countDown emits 60 down to 0 once per second, disabling resend while running and
 * enabling it when the flow ends.
 */
package com.teldaza.hxb.mobile.ui.login

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.teldaza.hxb.mobile.Appli
import com.teldaza.hxb.mobile.db.AppDatabase
import com.teldaza.hxb.mobile.db.entity.Account
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class VerifyCodeViewModel(application: Application) : AndroidViewModel(application) {

    private var countDownJob: Job? = null
    /**
     * The constructor requires the Application to be Appli, or the cast throws.
     */
    private val appDatabase: AppDatabase = (application as Appli).database
    private val _enableResend by lazy {
        MutableLiveData(false)
    }
    private val _countDownInt by lazy {
        MutableLiveData(60)
    }
    val enableResend: LiveData<Boolean> get() = _enableResend
    val countDownInt: LiveData<Int> get() = _countDownInt

    fun login(number: String, token: String, userId: String) {
        val account = Account(
            userId = userId,
            phoneNumber = number,
            authToken = token
        )
        // GlobalScope keeps the insert running even after the ViewModel is cleared.
        GlobalScope.launch {
            appDatabase.accountDao().insertOrUpdate(account)
        }
    }


    fun countDown() {
        // A call during an active countdown is ignored; a later call restarts from 60.
        if (countDownJob?.isActive == true) {
            return
        }
        countDownJob = viewModelScope.launch {
            // Emit 60..0, one value per second
            flow {
                for (i in 60 downTo 0) {
                    emit(i)
                    // The delay also follows 0, so resend enables about one second after 0 shows.
                    delay(1000)
                }
            }
                .flowOn(Dispatchers.Default)
                .onStart {
                    _enableResend.value = false
                }
                .onCompletion {
                    _enableResend.value = true
                }
                .collect {
                    _countDownInt.value = it
                    Log.e("VerifyCodeViewModel", "it $it")
                }
        }
    }
}
