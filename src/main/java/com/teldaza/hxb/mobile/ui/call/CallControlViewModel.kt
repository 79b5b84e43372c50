/*
 * Toggles the call controls on each touch. Showing them starts a 3 s coroutine in viewModelScope
 * that hides them again. A touch while they are shown hides them at once and cancels that timer,
 * so a later timer never acts on a newer show.
 */
package com.teldaza.hxb.mobile.ui.call

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *   会议控制viewModel
 * ----------
 *   在此统一管理会议过程控制的界面显示隐藏
 */
class CallControlViewModel(application: Application) : AndroidViewModel(application) {

    private val _isShow = MutableLiveData<Boolean>(false)

    private var job: Job? = null

    /**
     *   显示后3s自动隐藏
     */
    fun isShow(): LiveData<Boolean> {
        return _isShow
    }

    fun touched() {
        // Only an explicit false shows the controls; the initial value is false, so the first
        // touch shows them.
        if (_isShow.value == false) {
            _isShow.value = true
            job?.cancel()
            job = viewModelScope.launch {
                delay(3000L)
                _isShow.value = false
            }
        } else {
            job?.cancel()
            job = null
            _isShow.value = false
        }
    }
}
