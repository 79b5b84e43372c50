/*
 * Reports upload and download rates in KB/s by comparing TrafficStats counters with the sample
 * stored by the previous getNetSpeed call on the same instance.
 */
package com.teldaza.hxb.mobile.util.network;

import android.net.TrafficStats;

public class NetSpeed {
    private static final String TAG = NetSpeed.class.getSimpleName();
    private long lastTotalRxBytes = 0;
    private long lastTotalTxBytes = 0;
    /**
     * Zero before the first call, so the first rate averages over the time since the epoch.
     */
    private long lastTimeStamp = 0;

    public String getNetSpeed(int uId) {
        long nowTotalRxBytes = getTotalRxBytes(uId);
        long nowTotalTxBytes = getTotalTxBytes(uId);
        long nowTimeStamp = System.currentTimeMillis();
        // For example, 500 KB over 2000 ms gives 250 KB/s; two calls within one millisecond divide
        // by zero.
        long speedRx = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        long speedTx = ((nowTotalTxBytes - lastTotalTxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换

        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        lastTotalTxBytes = nowTotalTxBytes;
        return "↑" + String.valueOf(speedTx) + " KB/s\n↓" + String.valueOf(speedRx) + " KB/s";
    }

    private long getTotalTxBytes(int uid) {
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        // Zero when per-uid stats are unsupported, else device-wide kilobytes.
        return rxBytes == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalTxBytes() / 1024);
    }

    public long getTotalRxBytes(int uid) {
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        return rxBytes == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }
}
