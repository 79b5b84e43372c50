package com.teldaza.hxb.mobile.ui.call

/**
 * One media frame of a device: H.264 video or PCM audio. mediaType is the SDK frame type
 * (MediaType.DBMediaFrameType), also read as format.
 */
class AVPacket(
    val data: ByteArray,
    val deviceName: String,
    val uid: String,
    val mediaType: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val rotation: Int = 0,
    val timestamp: Long = 0
) {
    val format: Int get() = mediaType
}
