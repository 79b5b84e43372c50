/*
 * Receives playback events from the engine. Pause and recovery must be implemented by every
 * subclass, while duration, custom-event, AV-duration, end-of-play and total-time callbacks have
 * empty defaults, so a subclass overrides only those it needs.
 */
package com.lanberio.paassdk.playback;

import com.lanberio.paassdk.base.BaseEventHandler;
import com.lanberio.paassdk.bean.stats.AVDuration;

import java.util.List;

public abstract class DbyPlaybackEventHandler extends BaseEventHandler {

    public abstract void onPauseCallback();

    public abstract void onRecoveryCallback();

    public void durationTimeCallBack(long duration){

    }

    public void customEventsCallback(long courseStartTime, String customEvents){

    }

    /**
     * 获取音视频累计播放时长
     */
    public void onAVDurationCallback(List<AVDuration> durations){

    }

    public void playEndCallBack() {

    }

    public void totalTimeCallBack(long totalTime){

    }
}
