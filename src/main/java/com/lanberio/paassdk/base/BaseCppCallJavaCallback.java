package com.lanberio.paassdk.base;

import java.nio.ByteBuffer;

/**
 * Called from native code. playVideoData passes the Y, U and V planes as separate buffers.
 */
public interface BaseCppCallJavaCallback {

    void onStatusCode(int code,String uid);

    void initAudioPcm(String uid);

    int playPcmData(byte[] pcm, int length);

    int onRemoteVideoInit(String streamId);

    void playVideoData(String streamId, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                       int width, int linesize, int height);


    void destroyVideoPlayer(String uid);
}
