/*
 * State and error codes for local video and audio streams; the audio group repeats the video
 * values one for one.
 */
package com.lanberio.paassdk.constant;

public interface Constants {
    /**
     * A failed state and a busy-device error are both 3, so only the argument that carries the
     * value tells them apart.
     */
    int LOCAL_VIDEO_STREAM_STATE_FAILED = 3;
    int LOCAL_VIDEO_STREAM_ERROR_OK = 0;
    int LOCAL_VIDEO_STREAM_ERROR_FAILURE = 1;
    int LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION = 2;
    int LOCAL_VIDEO_STREAM_ERROR_DEVICE_BUSY = 3;
    int LOCAL_VIDEO_STREAM_ERROR_ENCODE_FAILURE = 4;

    int LOCAL_VIDEO_STATE_OPEN = 1;
    int LOCAL_AUDIO_STREAM_STATE_FAILED = 3;
    int LOCAL_AUDIO_STREAM_ERROR_OK = 0;
    int LOCAL_AUDIO_STREAM_ERROR_FAILURE = 1;
    int LOCAL_AUDIO_STREAM_ERROR_DEVICE_NO_PERMISSION = 2;
    int LOCAL_AUDIO_STREAM_ERROR_DEVICE_BUSY = 3;
    int LOCAL_AUDIO_STREAM_ERROR_ENCODE_FAILURE = 4;
    int LOCAL_AUDIO_STATE_OPEN = 1;
}
