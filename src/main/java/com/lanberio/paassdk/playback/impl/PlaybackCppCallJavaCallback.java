/*
 * Declares the Java-side receiver for native playback events that DbyPlayEngineCppCallJava
 * forwards: user online and offline, the dat JSON, current and total time, end of play, seek
 * completion, media AV-duration lists, kick-off, and pause/recovery.
 */
package com.lanberio.paassdk.playback.impl;

import com.lanberio.paassdk.base.BaseCppCallJavaCallback;
import com.lanberio.paassdk.bean.stats.AVDuration;

import java.util.List;

public interface PlaybackCppCallJavaCallback extends BaseCppCallJavaCallback {

    void clientOnline(String uid,String apiUid);

    void clientOffline(String uid);

    void setDatCallback(String datJson);

    void durationCallBack(long duration);

    void totalTimeCallBack(long duration);

    void playEndCallBack();

    void seekOverCallback();

    void setmediaMsgCallback(List<AVDuration> avDurationList);

    void clientkickOff();

    void onRecoveryCallback();

    void onPauseCallback();
}
