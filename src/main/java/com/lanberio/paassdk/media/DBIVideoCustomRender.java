package com.lanberio.paassdk.media;

/**
 * Custom renderer. The two getters report, per stream, a MediaType frame type and buffer type
 * value.
 */
public interface DBIVideoCustomRender extends DBIVideoFrameCustom {

    /**
     * 渲染初始化时回调此方法
     * @param streamId 流ID
     */
    void videoRenderInit(String streamId);
    /**
     * 当frame销毁时回调此方法
     * @param streamId 流ID
     */
    void videoRenderDestroy(String streamId);

    /**
     * 返回{@link MediaType.DBMediaFrameType}或其他自定义int类型类型
     */
    int getDBMediaFrameType(String streamId);
    /**
     * 返回{@link MediaType.DBMediaBufferType}或其他自定义int类型类型
     */
    int getDBMediaBufferType(String streamId);


}
