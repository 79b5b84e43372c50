/*
 * Methods an implementer provides to receive status codes, PCM audio and per-stream YUV video,
 * together with notices that a stream's player should start or be destroyed.
 */
package com.lanberio.paassdk.base;

import java.nio.ByteBuffer;

public interface BaseCppCallJavaCallback {

    void onStatusCode(int code,String msg);

    void initAudioPcm(String streamId);

    int playPcmData(byte[] pcm, int length);

    int onRemoteVideoInit(String streamId);

    void playVideoData(String streamId, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                       int width, int linesize, int height);


    void destroyVideoPlayer(String streamId);
}
