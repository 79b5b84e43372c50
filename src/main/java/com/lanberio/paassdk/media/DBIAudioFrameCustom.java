/*
 * Lets the caller push audio frames held in byte arrays into the SDK for a given stream.
 */
package com.lanberio.paassdk.media;

public interface DBIAudioFrameCustom extends IFrameCustom{
    /**
     * 当buffer为byte[]的时候，调用此方法
     * @param streamId 流ID
     *
     */
    void customByteArrayFrame(String streamId, byte[] buffer, int framesize, long capturetime);
}
