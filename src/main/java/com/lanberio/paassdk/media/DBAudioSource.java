package com.lanberio.paassdk.media;

/**
 * Callbacks for an external audio source. Frames are pushed through the injector given at init.
 */
public interface DBAudioSource {
    /**
     * 音频源初始化时回调此方法
     * @param streamId 流id
     * @param audioFrameCustom 用于向sdk注入音频帧
     */
  void onAudioSourceInit(String streamId,DBIAudioFrameCustom audioFrameCustom);
    /**
     * 当frame销毁时回调此方法
     * @param streamId 流id
     *
     */
    void onAudioSourceDestroy(String streamId);
}
