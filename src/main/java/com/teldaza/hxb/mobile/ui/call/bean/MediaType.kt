/*
 * Two media kinds, Audio and Video, used by DbyCmd's mediaType.
 */
package com.teldaza.hxb.mobile.ui.call.bean

enum class MediaType {
    Audio, Video
}
