/*
 * Routes injected video byte arrays to the engine by frame type, using the stream handle fixed at
 * construction: NV21 goes to recordVideoData, H264 to recordH264VideoData, and any other type
 * code, such as I420 (0), is dropped.
 */
package com.lanberio.paassdk.media.impl;

import com.lanberio.paassdk.live.impl.DbyEngineImpl;
import com.lanberio.paassdk.media.DBIVideoFrameCustom;
import com.lanberio.paassdk.media.MediaType;

import java.nio.ByteBuffer;

public class DBIVideoFrameCustomImpl implements DBIVideoFrameCustom {
    private DbyEngineImpl dbyEngine;
    private long  streamIdHandle;

    public DBIVideoFrameCustomImpl(DbyEngineImpl dbyEngine,long streamIdHandle) {
        this.dbyEngine = dbyEngine;
        this.streamIdHandle = streamIdHandle;
    }

    @Override
    public void customByteBufferFrame(String stream, ByteBuffer buffer, int framesType, int width, int height, int orientation) {

    }

    @Override
    public void customByteArrayFrame(String streamId, byte[] buffer, int framesType, int width, int height, int oritention, long capturetime) {
        if (dbyEngine != null) {
            if (framesType == MediaType.DBMediaFrameType.NV21.type) {
                // The array's own length is passed as the data size, and width and height are
                // passed twice, once for the frame and again as the last two size arguments.
                dbyEngine.recordVideoData(streamIdHandle, buffer, buffer.length, width, height, oritention, width, height);
            }else if (framesType == MediaType.DBMediaFrameType.H264.type) {
                // Orientation 0 is passed as true for the H264 call's flag, following the
                // interface's rule that 0 marks a key frame for H264.
                dbyEngine.recordH264VideoData(streamIdHandle, buffer, buffer.length, oritention == 0);
            }
        }
    }
}
