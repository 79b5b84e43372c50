/*
 * Immutable pair of two strings, one named mute, one unMute.
 */
package com.teldaza.hxb.mobile.ui.call.bean

data class LoopData(val mute: String, val unMute: String)
