/*
 * Plain record of local sending-side video statistics, with public mutable fields. It is filled
 * once through a twelve-argument constructor, and toString prints every field in declaration
 * order.
 */
package com.lanberio.paassdk.bean.stats;

public class LocalVideoStats {
//    sentBitrate：发送的视频码率（Kbps）。
//    sentFrameRate: 发送的视频帧率（fps）。
//    encoderOutputFrameRate: 视频编码器当前的输出帧率（fps）
//    rendererOutputFrameRate：采集视频的渲染帧率（fps）。
//    targetBitrate：远端反馈给本端发送端的目标视频码率
//    targetFrameRate：远端反馈给本端发送端的目标视频帧率
//    qualityAdaptIndication: 视频质量状态
//    encodedBitrate: 发送端编码后视频码率
//    encodedFrameWidth： 发送端编码后视频宽
//    encodedFrameHeight：发送端编码后视频高

    public int sentBitrate;
    public int sentFrameRate;
    public int encoderOutputFrameRate;
    public int rendererOutputFrameRate;
    public int targetBitrate;
    public int targetFrameRate;
    public int qualityAdaptIndication;
    public int encodedBitrate;
    public int encodedFrameWidth;
    public int encodedFrameHeight;
    /**
     * encodedFrameCount and codecType are the last two constructor arguments, after
     * encodedFrameHeight.
     */
    public int encodedFrameCount;
    public int codecType;

    /**
     * Arguments map by position to the fields in declaration order. All twelve are int, so putting
     * two in the wrong place compiles without error and only shows up as wrong values.
     */
    public LocalVideoStats(int sentBitrate,
                           int sentFrameRate,
                           int encoderOutputFrameRate,
                           int rendererOutputFrameRate,
                           int targetBitrate,
                           int targetFrameRate,
                           int qualityAdaptIndication,
                           int encodedBitrate, int encodedFrameWidth, int encodedFrameHeight, int encodedFrameCount, int codecType) {
        this.sentBitrate = sentBitrate;
        this.sentFrameRate = sentFrameRate;
        this.encoderOutputFrameRate = encoderOutputFrameRate;
        this.rendererOutputFrameRate = rendererOutputFrameRate;
        this.targetBitrate = targetBitrate;
        this.targetFrameRate = targetFrameRate;
        this.qualityAdaptIndication = qualityAdaptIndication;
        this.encodedBitrate = encodedBitrate;
        this.encodedFrameWidth = encodedFrameWidth;
        this.encodedFrameHeight = encodedFrameHeight;
        this.encodedFrameCount = encodedFrameCount;
        this.codecType = codecType;
    }

    @Override
    public String toString() {
        // Fields print in declaration order, which matches the constructor's argument order, so
        // the output is a quick way to check which value landed in which field.
        return "LocalVideoStats{" +
                "sentBitrate=" + sentBitrate +
                ", sentFrameRate=" + sentFrameRate +
                ", encoderOutputFrameRate=" + encoderOutputFrameRate +
                ", rendererOutputFrameRate=" + rendererOutputFrameRate +
                ", targetBitrate=" + targetBitrate +
                ", targetFrameRate=" + targetFrameRate +
                ", qualityAdaptIndication=" + qualityAdaptIndication +
                ", encodedBitrate=" + encodedBitrate +
                ", encodedFrameWidth=" + encodedFrameWidth +
                ", encodedFrameHeight=" + encodedFrameHeight +
                ", encodedFrameCount=" + encodedFrameCount +
                ", codecType=" + codecType +
                '}';
    }
}
