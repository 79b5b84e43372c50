/*
 * Passes injected audio byte frames to the engine's recordAudioData, using the stream handle fixed
 * at construction.
 */
package com.lanberio.paassdk.media.impl;

import com.lanberio.paassdk.live.impl.DbyEngineImpl;
import com.lanberio.paassdk.media.DBIAudioFrameCustom;

public class DBAudioFrameCustomImpl implements DBIAudioFrameCustom {
    private DbyEngineImpl mDbyEngineImpl;
    private long streamHandle;

    public DBAudioFrameCustomImpl(DbyEngineImpl dbyEngineImpl, long streamHandle) {
        this.mDbyEngineImpl = dbyEngineImpl;
        this.streamHandle = streamHandle;
    }

    @Override
    public void customByteArrayFrame(String streamId, byte[] buffer, int framesize, long capturetime) {
        // A missing engine or a zero handle drops the frame.
        if (mDbyEngineImpl != null && streamHandle != 0) {
            // Both the array length and framesize must be exactly 640; a 641-byte or shorter frame
            // is dropped silently, and capturetime is not forwarded.
            if (buffer.length != 640 || framesize != 640) {
                //如果外部传递buffer大小不是640，不处理
                return;
            }
            mDbyEngineImpl.recordAudioData(streamHandle, buffer, framesize);
        }

    }
}
