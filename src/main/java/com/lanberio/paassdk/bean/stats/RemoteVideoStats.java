/*
 * Plain record of one received stream's video statistics, with public mutable fields. It is filled
 * once through a ten-argument constructor that takes the stream id followed by nine ints.
 */
package com.lanberio.paassdk.bean.stats;

public class RemoteVideoStats {
    //width：接收流的视频帧宽度（像素）
    //height：接收流视频帧高度（像素）
    //receivedBitrate：接收视频的码率（Kbps）。
    //decoderOutputFrameRate：接收视频的解码帧率（fps）
    //rendererOutputFrameRate：接收视频的渲染帧率（fps）
    //packetLossRate：远端用户回退后的收包丢包率 (百分比)
    public String streamId;
    public int width;
    public int height;
    public int receivedBitrate;
    public int decoderOutputFrameRate;
    public int rendererOutputFrameRate;
    public int packetLossRate;
    /**
     * rxStreamType, totalFrozenTime and frozenRate are the last three constructor arguments, after
     * packetLossRate.
     */
    public int rxStreamType;
    public int totalFrozenTime;
    public int frozenRate;

    /**
     * The nine int arguments map by position to the fields in declaration order. Swapping two of
     * them compiles silently.
     */
    public RemoteVideoStats(String streamId,
                            int width,
                            int height,
                            int receivedBitrate,
                            int decoderOutputFrameRate,
                            int rendererOutputFrameRate,
                            int packetLossRate,
                            int rxStreamType, int totalFrozenTime, int frozenRate) {
        this.streamId = streamId;
        this.width = width;
        this.height = height;
        this.receivedBitrate = receivedBitrate;
        this.decoderOutputFrameRate = decoderOutputFrameRate;
        this.rendererOutputFrameRate = rendererOutputFrameRate;
        this.packetLossRate = packetLossRate;
        this.rxStreamType = rxStreamType;
        this.totalFrozenTime = totalFrozenTime;
        this.frozenRate = frozenRate;
    }

    @Override
    public String toString() {
        // The stream id is printed under the label userId, so searches in logs must use that label
        // to find it.
        return "RemoteVideoStats{" +
                "userId='" + streamId + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", receivedBitrate=" + receivedBitrate +
                ", decoderOutputFrameRate=" + decoderOutputFrameRate +
                ", rendererOutputFrameRate=" + rendererOutputFrameRate +
                ", packetLossRate=" + packetLossRate +
                ", rxStreamType=" + rxStreamType +
                ", totalFrozenTime=" + totalFrozenTime +
                ", frozenRate=" + frozenRate +
                '}';
    }
}
