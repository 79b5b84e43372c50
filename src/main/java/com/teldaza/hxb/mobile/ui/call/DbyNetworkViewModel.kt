/*
 * Stores delay, speed and transmit and receive quality, each set from outside. It derives weakNet
 * from the two qualities through a MediatorLiveData that watches both. Delay and speed are kept as
 * given and do not affect weakNet.
 */
package com.teldaza.hxb.mobile.ui.call

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 *   网络指示器
 * ----------
 *   分别记录 网络延迟，网速，接收/传输质量，再根据接收/传输质量转化成一个值weakNet
 */
class DbyNetworkViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * No initial value: delay, speed and both qualities read null until their setter runs.
     */
    private val _delay = MutableLiveData<Int>()

    private val _speed = MutableLiveData<String>()

    private val _txQuality = MutableLiveData<Int>()

    private val _rxQuality = MutableLiveData<Int>()

    //监听网络状态 5、6异常
    val weakNet = MediatorLiveData<Int>().apply { value = 0 }

    /**
     * Either quality at 5 or 6 sets weakNet to 5, e.g. tx 2 with rx 6 gives 5. Otherwise,
     * including null before any set, weakNet is 0.
     */
    private val weakNetObserver = Observer<Any?> {
        weakNet.value = if (getTxQuality().value in 5..6 || getRxQuality().value in 5..6) 5 else 0
    }

    /**
     * Both qualities share one observer, so a change to either checks both. weakNet is updated
     * only while it has active observers and stays 0 until then.
     */
    init {
        weakNet.addSource(getTxQuality(), weakNetObserver)
        weakNet.addSource(getRxQuality(), weakNetObserver)
    }

    fun getDelay(): LiveData<Int> {
        return _delay
    }

    fun setDelay(delay: Int) {
        _delay.value = delay
    }

    fun getSpeed(): LiveData<String> {
        return _speed
    }

    fun setSpeed(speed: String) {
        _speed.value = speed
    }

    fun getTxQuality(): LiveData<Int> {
        return _txQuality
    }

    fun setTxQuality(txQuality: Int) {
        _txQuality.value = txQuality
    }

    fun getRxQuality(): LiveData<Int> {
        return _rxQuality
    }

    fun setRxQuality(rxQuality: Int) {
        _rxQuality.value = rxQuality
    }
}
