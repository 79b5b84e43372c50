/*
 * Builds the call screen layout, a main screen plus side slots, and publishes it through
 * screenSettings. One observer listens to four sources: the shared device list, a layout-request
 * flag, a manual page number and a ten-second timer. Each emission rebuilds a new ScreenSettings
 * from the current devices and the private preview flags. The public toggles and selection methods
 * only change private fields and then set needLayout, so a field must be assigned before the flag
 * fires. Side slots are filled page by page from the devices left after the main choice, and timer
 * ticks rotate through the pages.
 */
package com.teldaza.hxb.mobile.ui.call

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope

import com.teldaza.hxb.mobile.av.screen.DecoderScreen
import com.teldaza.hxb.mobile.av.screen.PreviewScreen
import com.teldaza.hxb.mobile.av.screen.Screen
import com.teldaza.hxb.mobile.av.screen.ScreenSettings
import com.teldaza.hxb.mobile.util.Camera.CameraHandle
import com.teldaza.hxb.mobile.util.Log.MyLog

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScreenViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each run starts from a fresh ScreenSettings, so only selectedScreen and currentPage carry
     * over between layouts; the emitted value matters only in being a Long, which marks a timer
     * tick rather than a device, flag or page change.
     */
    private val screenSettingsObserver =
        Observer<Any> { it ->
            Log.e("ScreenViewModel", "screenSettingsObserver $it")

            val devices = avDevices.value?.toList()
            Log.e(
                "ScreenViewModel",
                "avDevices ${devices.toString()} isFrontCameraPreviewStart $isFrontCameraPreviewEnable is CameraOpen ${CameraHandle.getInstance().isCameraOpen()} "
            )
            var screenSettings = ScreenSettings(getApplication<Application>().applicationContext)
            // Devices are split into groups by deviceName; later steps match entries across groups
            // by uid.
            val hdmiCameraDevices = devices?.filter { it.deviceName == "hdmi" }
            val wifiCameraDevices = devices?.filter { it.deviceName == "cameraWifi" }
            val frontCameraSmallDevices = devices?.filter { it.deviceName == "" }?.toMutableList()
            val frontCameraDevices = devices?.filter { it.deviceName == "frontCameraHD" }?.toMutableList()
            Log.e(
                "ScreenViewModel",
                "frontCameraSmallDevices $frontCameraSmallDevices \nfrontCameraDevices $frontCameraDevices \n" +
                        "hdmiCameraDevices $hdmiCameraDevices \n" +
                        "wifiCameraDevices $wifiCameraDevices"
            )

            if (this.selectedScreen is DecoderScreen) {
                val decoderScreen = this.selectedScreen as DecoderScreen
                val selectScreenExist =
                    devices?.firstOrNull { it.uid == decoderScreen.deviceUid && it.deviceName == decoderScreen.deviceName }
                // A selected decoder screen whose device (same uid and name) is no longer listed
                // is dropped, so the layout is never rebuilt around a device that left.
                if (selectScreenExist == null) {
                    this.selectedScreen = null
                }
            }

            var prewScreen: PreviewScreen? = null
            var selectedDecoderScreen: DecoderScreen? = null
            // Main screen priority: HDMI preview, Wi-Fi preview, first HDMI device, first Wi-Fi
            // device, front camera devices (or the local preview when it was selected), then local
            // front camera preview.
            if (isHDMICameraPreviewEnable) {
                prewScreen = PreviewScreen(PreviewScreen.Type.HDMICamera)
            } else if (isWifiCameraPreviewEnable) {
                prewScreen = PreviewScreen(PreviewScreen.Type.WIFICamera)
            } else if (!hdmiCameraDevices.isNullOrEmpty()) { //hdmi
                selectedDecoderScreen = DecoderScreen(hdmiCameraDevices[0])
            } else if (!wifiCameraDevices.isNullOrEmpty()) { //wifi
                selectedDecoderScreen = DecoderScreen(wifiCameraDevices[0])
            } else if (!frontCameraSmallDevices.isNullOrEmpty()) { //前置摄像头
                if (this.selectedScreen is PreviewScreen && isFrontCameraPreviewEnable) {
                    prewScreen = this.selectedScreen as PreviewScreen
                } else if (this.selectedScreen !is DecoderScreen) {
                    // The device chosen as main is removed from the side-slot list so it is not
                    // shown twice; the display uses the entry of the HD group with the same uid,
                    // or the small entry itself when there is none.
                    val firstSmallDevice = frontCameraSmallDevices.removeAt(0)
                    val frontCameraHD =
                        frontCameraDevices?.firstOrNull { it.uid == firstSmallDevice.uid } ?: firstSmallDevice
                    Log.e("ScreenViewModel", "selectedScreen == null $frontCameraHD")
                    selectedDecoderScreen = DecoderScreen(frontCameraHD)
                }
                // For a user-selected decoder screen, its entry is taken out of the side list and
                // the main screen is rebuilt from the matching HD device, falling back to that
                // small entry.
                if (this.selectedScreen is DecoderScreen) {
                    val decoderScreen = this.selectedScreen as DecoderScreen
                    var find = frontCameraSmallDevices.firstOrNull {
                        it.deviceName == decoderScreen.deviceName && it.uid == decoderScreen.deviceUid
                    }
                    if (find != null) {
                        frontCameraSmallDevices.remove(find)
                    }
                    var found =
                        frontCameraDevices?.firstOrNull { it.uid == decoderScreen.deviceUid }
                    if (found == null) found = find
                    if (found != null) {
                        selectedDecoderScreen = DecoderScreen(found)
                    }
                }
            } else if (isFrontCameraPreviewEnable) {
                prewScreen = PreviewScreen(PreviewScreen.Type.FrontCamera)
            }

            // A decoder choice outranks a preview when both were set.
            screenSettings.mainScreen = selectedDecoderScreen ?: prewScreen

            // In main screen mode only the main screen is published; side slots stay empty and
            // currentPage is left unchanged.
            if (isMainScreenMode) {
                mScreenSettings.value = screenSettings
                return@Observer
            }

            if (screenSettings.mainScreen != null && screenSettings.mainScreen != PreviewScreen(
                    PreviewScreen.Type.FrontCamera
                ) && isFrontCameraPreviewEnable
            ) {
                // The local front preview then takes side slot 0, which leaves one fewer slot for
                // paging.
                screenSettings.setSideScreens(PreviewScreen(PreviewScreen.Type.FrontCamera), 0)
            }
            val emptySlots = screenSettings.getSideScreens().filter { it == null }.size
            val size = frontCameraSmallDevices?.size ?: 0

            var currentPageIndexes: Array<Int?>? = null
            if (emptySlots > 0 && size > 0) {

                // pageCount is a ceiling division, for example 7 devices and 3 empty slots give
                // leftOver 1 and pageCount 3.
                val leftOver = size % emptySlots
                val pageCount = if (leftOver == 0) size / emptySlots else (size / emptySlots) + 1
                // The requested page is capped at the last page here, because
                // manualSelection(true) does not cap it. A tick advances from the page shown.
                if (it !is Long) currentPage = manualSelection.value!!
                if (currentPage > pageCount) {
                    currentPage = pageCount
                }

                if (it is Long) {
                    // Example: on page 3 of 3 a tick gives 4, which wraps to page 1.
                    currentPage++
                    if (currentPage > pageCount) {
                        currentPage = 1
                    }
                }

                currentPageIndexes = arrayOfNulls(emptySlots)
                val startPos = (currentPage - 1) * emptySlots
                //最后一页剩余空位补齐
                if (currentPage == pageCount && currentPage > 1 && leftOver != 0) {
                    // The last partial page is padded so every slot is filled: with 7 devices, 3
                    // slots and page 3, startPos is 6, the first loop writes [3,4,5], and the
                    // second overwrites slot 0 with 6, giving [6,4,5].
                    val newStartPos = startPos - emptySlots
                    for (i in 0 until emptySlots) {
                        currentPageIndexes?.set(i, newStartPos + i)
                    }
                    val end = size - startPos
                    for (i in 0 until end) {
                        currentPageIndexes?.set(i, startPos + i)
                    }
                } else {
                    for (i in 0 until emptySlots) {
                        currentPageIndexes?.set(i, startPos + i)
                    }
                }
                Log.e("ScreenViewModel", "indexes: $currentPageIndexes")
                // Indexes are consumed in slot order and only by empty slots, so a slot already
                // taken by the local preview is skipped; the number of empty slots equals the
                // array length, so removeAt always has an entry.
                val pendingIndexes = currentPageIndexes.toMutableList()
                screenSettings.getSideScreens().forEachIndexed { index, screen ->
                    if (screen == null && startPos < size) {
                        val deviceIndex = pendingIndexes.removeAt(0)
                        if (deviceIndex != null && deviceIndex < size) {
                            frontCameraSmallDevices?.get(deviceIndex)?.let {
                                screenSettings.setSideScreens(DecoderScreen(it), index)
                                Log.e("ScreenViewModel", "setSideScreens: $it $index")
                            }
                        }
                    }
                }
            }
            Log.e("ScreenViewModel", "screenSettings $screenSettings")

            // Publishing a new object each time lets observers redraw on every rebuild, including
            // timer ticks.
            mScreenSettings.value = screenSettings
        }

    //TODO 大屏界面，拉到主屏幕
    private var isMainScreenMode = false

    fun mainScreenMode(): Boolean = isMainScreenMode

    /**
     * Setting the mode triggers an immediate rebuild through needLayout.
     */
    fun mainScreenMode(enabled: Boolean) {
        isMainScreenMode = enabled
        needLayout.value = true
    }

    private val mScreenSettings = MediatorLiveData<ScreenSettings>()
    val screenSettings: LiveData<ScreenSettings>
        get() = mScreenSettings

    val avDevices = RoomRepository.avDevices

    private val timer = MutableLiveData<Long>()
    private val needLayout = MutableLiveData(false)
    private val manualSelection = MutableLiveData(1)

    init {
        // All four sources share one observer, so any of them rebuilds the whole layout.
        mScreenSettings.addSource(avDevices, screenSettingsObserver)
        mScreenSettings.addSource(needLayout, screenSettingsObserver)
        mScreenSettings.addSource(manualSelection, screenSettingsObserver)
        mScreenSettings.addSource(timer, screenSettingsObserver)

        // The loop runs in viewModelScope and ends when the ViewModel is cleared; the first tick
        // comes ten seconds after creation and carries a Long timestamp, which the observer reads
        // as a page advance.
        viewModelScope.launch {
            delay(10000)
            while (true) {
                timer.value = System.currentTimeMillis()
                delay(10000)
            }
        }

    }

    private var isFrontCameraPreviewEnable = false
    private var isHDMICameraPreviewEnable = false
    private var isWifiCameraPreviewEnable = false
    private var selectedScreen: Screen? = null

    fun frontCameraPreview(start: Boolean) {
        Log.e("ScreenViewModel", "frontCameraPreview isFrontCameraPreviewStart $isFrontCameraPreviewEnable")
        // The log above prints the value before assignment.
        isFrontCameraPreviewEnable = start
        needLayout.value = true
    }

    fun hdmiCameraPreview(start: Boolean) {
        Log.e("ScreenViewModel", "hdmiCameraPreview isHDMICameraPreviewStart $isHDMICameraPreviewEnable")
        isHDMICameraPreviewEnable = start
        needLayout.value = true
    }
    fun wifiCameraPreview(start: Boolean) {
        Log.e("ScreenViewModel", "hdmiCameraPreview isHDMICameraPreviewStart $isHDMICameraPreviewEnable")
        isWifiCameraPreviewEnable = start
        needLayout.value = true
    }

    fun setSelectSomeOne(index: Int) {
        // index is one-based into the current side screens; the chosen screen is kept for the next
        // rebuild, where a DecoderScreen becomes main and a PreviewScreen stays main only while
        // front preview is enabled.
        this.selectedScreen = screenSettings.value?.getSideScreens()?.get(index - 1)
        needLayout.value = true

    }

    /**
     * One-based page shared by manualSelection and the observer, which caps and wraps it.
     */
    private var currentPage = 1

    /**
     * Next gives currentPage + 1 without an upper bound, since the observer caps it at the last
     * page; previous stops at 1. Setting the LiveData always notifies, so pressing previous on
     * page 1 still rebuilds that page.
     */
    fun manualSelection(next: Boolean) {

        manualSelection.value =
            if (next) {
                currentPage + 1
            } else {
                if (currentPage - 1 < 1) {
                    1
                } else {
                    currentPage - 1
                }
            }
        MyLog.logD("ScreenViewModel::manualSelection: mScreenSettings.value:${mScreenSettings.value}  currentPage:$currentPage")
    }


}
