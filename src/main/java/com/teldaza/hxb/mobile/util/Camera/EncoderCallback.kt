/*
 * Receives encoded H.264 packets with a device name; width, height, rotation and timestamp default
 * to zero.
 */
package com.teldaza.hxb.mobile.util.Camera

interface EncoderCallback {
    /**
     * 返回h264格式的数据包
     */
    fun onH264FramePacket(data: ByteArray, deviceName: String, width: Int = 0, height: Int = 0, rotation: Int = 0, timestamp: Long = 0)
}
