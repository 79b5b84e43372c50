/*
 * Relays engine statistics callbacks to a DbyEventHandler, rewriting engine stream or user ids
 * into business user ids through StreamIdUtils and UserMapsUtils before passing them on. No
 * callback delivers anything when no handler was given, and the context is read only by the
 * last-mile check.
 */
package com.lanberio.paassdk.live.impl;

import android.content.Context;

import com.lanberio.paassdk.bean.DBVolumeInfo;
import com.lanberio.paassdk.bean.stats.LocalVideoStats;
import com.lanberio.paassdk.bean.stats.RemoteVideoStats;
import com.lanberio.paassdk.bean.stats.SessionStats;
import com.lanberio.paassdk.live.DbyEventHandler;
import com.lanberio.paassdk.utils.NetworkUtils;
import com.lanberio.paassdk.utils.StreamIdUtils;
import com.lanberio.paassdk.utils.UserMapsUtils;

import java.util.List;

public class StatisticsCallbackImpl implements StatisticsCallback{

    private DbyEventHandler mEventHandler;
    private Context mContext;

    public StatisticsCallbackImpl(DbyEventHandler eventHandler,Context mContext) {
        this.mContext = mContext;
        this.mEventHandler = eventHandler;
    }

    @Override
    public void remoteVideoStatsCallback(RemoteVideoStats stats) {
        //远端视频流普通id转成用户id
        if (stats == null) {
            return;
        }
        // Overwrites the id on the caller's stats object itself: the stream id is cut down to its
        // uid part and then mapped to the business user id. The object no longer carries the
        // original stream id afterwards, even when no handler is set.
        stats.streamId = UserMapsUtils.getBusinessUserId(StreamIdUtils.splitGetUid(stats.streamId));
        if (mEventHandler != null) {
            mEventHandler.onRemoteVideoStatsCallback(stats);
        }
    }

    @Override
    public void localVideoStatsCallback(LocalVideoStats localVideoStats) {
        if (mEventHandler != null) {
            mEventHandler.onLocalVideoStatsCallback(localVideoStats);
        }
    }
    @Override
    public void sessionStatsCallback(SessionStats session) {
        if (mEventHandler != null) {
            mEventHandler.onSessionStatsCallback(session);
        }
    }

    @Override
    public void showNetworkQuality(String uid, int txQuality, int rxQuality) {
        if (mEventHandler != null) {
            String id = UserMapsUtils.getBusinessUserId(uid);
            // Reports for uids that map to an empty business id are dropped rather than forwarded.
            if ("".equals(id)) {
                return;
            }
            mEventHandler.onNetworkQuality(id, txQuality, rxQuality);
        }
    }

    @Override
    public void onAudioVolumeIndication(List<DBVolumeInfo> dbVolumeInfo, int totalVolume) {
        if (mEventHandler != null) {
            // Each entry's userId is replaced in place, the same way as the remote stream id
            // above, before the whole list is delivered.
            for (DBVolumeInfo info : dbVolumeInfo) {
                //远端视频流id转成用户id
                info.userId = UserMapsUtils.getBusinessUserId(StreamIdUtils.splitGetUid(info.userId));
            }
            mEventHandler.onAudioVolumeIndication(dbVolumeInfo, totalVolume);
        }
    }

    @Override
    public void onLastmileQuality(int quality) {
        if (mEventHandler == null) {
            return;
        }
        // A quality of 0 is reported as 6 only when a context is available and shows no network
        // connection; for example, 0 with no connection becomes 6, while 0 with a connection, or
        // any other value, passes through unchanged.
        if (quality == 0
                && mContext != null
                && !NetworkUtils.isNetworkConnected(mContext)) {  //无网络
            quality = 6;
        }
        mEventHandler.onLastmileQuality(quality);
    }
}
