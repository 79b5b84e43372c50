package com.teldaza.hxb.mobile.ui.call

/** One video or audio device of a user in the call, e.g. ("0001234", "frontCameraHD"). */
data class AVDevice(val uid: String, val deviceName: String)
