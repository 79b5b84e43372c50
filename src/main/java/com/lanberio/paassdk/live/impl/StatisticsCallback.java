/*
 * Receiver for statistics that DbyEngineCppCallJava forwards. Network quality arrives on its event
 * pipeline thread, while the last-mile, volume and stats calls run on the reporting thread.
 */
package com.lanberio.paassdk.live.impl;

import com.lanberio.paassdk.bean.DBVolumeInfo;
import com.lanberio.paassdk.bean.stats.LocalVideoStats;
import com.lanberio.paassdk.bean.stats.RemoteVideoStats;
import com.lanberio.paassdk.bean.stats.SessionStats;

import java.util.List;

public interface StatisticsCallback {
     void onLastmileQuality(int quality);

     /**
      * speakInfo is a new list copied from the native data, though its elements are shared.
      */
     void onAudioVolumeIndication(List<DBVolumeInfo> speakInfo,  int totalVolume);

     void showNetworkQuality(String updateUser, int txQuality, int rxQuality);


     void sessionStatsCallback(SessionStats sessionStats);
     void localVideoStatsCallback(LocalVideoStats localVideoStats);
    void remoteVideoStatsCallback(RemoteVideoStats remoteVideoStats);


}
