package com.lanberio.paassdk.media;

/**
 * Lifecycle callbacks for an external video source. Frames are pushed through the
 * DBIVideoFrameCustom received in onVideoSourceInit.
 */
public interface DBVideoSource {
    /**
     * 视频源初始化时回调此方法
     * @param streamId 流id
     * @param dbiVideoFrameCustom 用于向sdk注入视频帧
     *
     */
    void onVideoSourceInit(String streamId,DBIVideoFrameCustom dbiVideoFrameCustom);

    /**
     * 当流开始时回调此方法
     * @param streamId 流ID
     */
    void onVideoSourceStart(String streamId);
    /**
     * 当流停止时回调此方法
     * @param streamId 流ID
     */
    void onVideoSourcePause(String streamId);

    /**
     * 当frame销毁时回调此方法
     * @param streamId 流ID
     */
    void onVideoSouceDestroy(String streamId);

    /**
     * 返回{@link MediaType.DBMediaFrameType}或其他自定义int类型类型
     */
    int getDBMediaFrameType(String streamId);

}
