/*
 * Plain record of session-wide statistics with public int fields in three groups: send side,
 * receive side, and overall byte counts and rates. A single seventeen-argument constructor fills
 * all of them.
 */
package com.lanberio.paassdk.bean.stats;

public class SessionStats {
    //    duation:通话时长 （s）
//    lastmileDelay：当前接入网络的延时(ms)
//    usercount：房间用户数
//    sendPacketLossRate: 发送丢包率
//    recPacketLossRate：接收丢包率
//    txAudioBytes : 发送的音频字节数
//    txAudioKBitRate：发送的音频码率
//    txVideoBytes: 发送的视频字节数
//    txVideoKBitRate：发送的视频码率
//    rxAudioBytes : 接收的音频字节数
//    rxAudioKBitRate：接收的音频码率
//    rxVideoBytes：接收的视频字节数
//    rxVideoKBitRate：接收的视频码率
//    txBytes：发送的总字节数，两次统计值的差值除以统计间隔即为通话期间平均发送码率
//    txKBitRate：发送码率
//    rxByte：接收的总字节数，两次统计值的差值除以统计间隔即为通话期间平均接收码率
//    rxKBitRate：接收码率
    public int duation;
    public int lastmileDelay;
    public int usercount;

    /**
     * The send-side fields start with send and the receive-side fields with rec, ahead of the tx
     * or rx names used in the field list above.
     */
    public int sendPacketLossRate;
    public int sendtxAudioBytes;
    public int sendtxAudioKBitRate;
    public int sendtxVideoBytes;
    public int sendtxVideoKBitRate;


    public int recPacketLossRate;
    public int recrxAudioBytes;
    public int recrxAudioKBitRate;
    public int recrxVideoBytes;
    public int recrxVideoKBitRate;

    /**
     * Example: txBytes readings of 1,000,000 and 1,600,000 taken ten seconds apart give 600,000
     * bytes over 10 s, which is 60,000 bytes per second on average.
     */
    public int txBytes;
    public int txKBitRate;

    public int rxByte;
    public int rxKBitRate;

    /**
     * Arguments go in declaration order: duation, lastmileDelay and usercount, then the five send
     * fields, the five receive fields, and finally txBytes, txKBitRate, rxByte and rxKBitRate.
     * Since all seventeen are int, a misplaced argument still compiles.
     */
    public SessionStats(int duation,
                        int lastmileDelay,
                        int usercount,
                        int sendPacketLossRate,
                        int sendtxAudioBytes, int sendtxAudioKBitRate,
                        int sendtxVideoBytes, int sendtxVideoKBitRate,

                        int recPacketLossRate,
                        int recrxAudioBytes, int recrxAudioKBitRate,
                        int recrxVideoBytes, int recrxVideoKBitRate,

                        int txBytes,  int txKBitRate,
                        int rxByte, int rxKBitRate
    ) {
        this.duation = duation;
        this.lastmileDelay = lastmileDelay;
        this.usercount = usercount;
        this.sendPacketLossRate = sendPacketLossRate;
        this.sendtxAudioBytes = sendtxAudioBytes;
        this.sendtxAudioKBitRate = sendtxAudioKBitRate;
        this.sendtxVideoBytes = sendtxVideoBytes;
        this.sendtxVideoKBitRate = sendtxVideoKBitRate;
        this.recPacketLossRate = recPacketLossRate;
        this.recrxAudioBytes = recrxAudioBytes;
        this.recrxAudioKBitRate = recrxAudioKBitRate;
        this.recrxVideoBytes = recrxVideoBytes;
        this.recrxVideoKBitRate = recrxVideoKBitRate;
        this.txBytes = txBytes;
        this.txKBitRate = txKBitRate;
        this.rxByte = rxByte;
        this.rxKBitRate = rxKBitRate;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, using the field names as they are spelled.
        return "SessionStats{" +
                "duation=" + duation +
                ", lastmileDelay=" + lastmileDelay +
                ", usercount=" + usercount +
                ", sendPacketLossRate=" + sendPacketLossRate +
                ", sendtxAudioBytes=" + sendtxAudioBytes +
                ", sendtxAudioKBitRate=" + sendtxAudioKBitRate +
                ", sendtxVideoBytes=" + sendtxVideoBytes +
                ", sendtxVideoKBitRate=" + sendtxVideoKBitRate +
                ", recPacketLossRate=" + recPacketLossRate +
                ", recrxAudioBytes=" + recrxAudioBytes +
                ", recrxAudioKBitRate=" + recrxAudioKBitRate +
                ", recrxVideoBytes=" + recrxVideoBytes +
                ", recrxVideoKBitRate=" + recrxVideoKBitRate +
                ", txBytes=" + txBytes +
                ", txKBitRate=" + txKBitRate +
                ", rxByte=" + rxByte +
                ", rxKBitRate=" + rxKBitRate +
                '}';
    }
}
