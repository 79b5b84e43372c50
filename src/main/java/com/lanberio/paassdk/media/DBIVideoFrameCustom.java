package com.lanberio.paassdk.media;

import java.nio.ByteBuffer;

/**
 * Video injector passed to DBVideoSource.onVideoSourceInit. framesType takes a
 * MediaType.DBMediaFrameType type value.
 */
public interface DBIVideoFrameCustom extends IFrameCustom {



    /**
     * 当buffer为ByteBuffer的时候，调用此方法
     * @param stream 视频流ID
     * @param buffer 帧数据
     */
    void customByteBufferFrame(String stream, ByteBuffer buffer, int framesType, int width, int height, int orientation);
    /**
     * 当buffer为byte[]的时候，调用此方法
     * @param streamId 视频流ID
     * @param buffer 帧数据
     * @param framesType 帧的类型，见{@link MediaType.DBMediaFrameType}
     * @param width 帧的宽
     * @param height 帧的高
     * @param oritention 旋转角度，H264时为0表示关键帧
     */
    void customByteArrayFrame(String streamId, byte[] buffer, int framesType, int width, int height, int oritention, long capturetime);
}
