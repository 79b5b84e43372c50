/*
 * Declares the playback API as abstract methods for channel join and leave, stream muting,
 * rendering, stream selection and play, pause, seek and speed control, and hands out one shared
 * DbyPlaybackEngineImpl through a static factory. createInstance is the only place here that
 * builds an engine, so it must succeed before any of these methods can be used. destroy only
 * forgets the shared instance.
 */
package com.lanberio.paassdk.playback;

import android.content.Context;
import android.view.SurfaceView;

import com.lanberio.paassdk.callback.ResultCallback;
import com.lanberio.paassdk.opengles.VideoDraw;
import com.lanberio.paassdk.playback.impl.DbyPlaybackEngineImpl;

import java.util.ArrayList;

public abstract class DbyPlaybackEngine {
    /**
     * Process-wide singleton shared by every subclass instance; it is set only by createInstance
     * and cleared only by destroy.
     */
    private static DbyPlaybackEngineImpl mInstance;

    /**
     * Synchronized so that concurrent first calls cannot build two engines. Once an instance
     * exists, later calls return it unchanged and ignore their appkey, partner and eventHandler
     * arguments.
     */
    public static synchronized DbyPlaybackEngineImpl createInstance(Context context,
                                                                    String appkey, String partner,
                                                                    DbyPlaybackEventHandler eventHandler){
        // Checked on every call, even when an instance already exists, so a null context or a
        // failed native init yields null rather than the cached engine.
        if (context == null || !DbyPlaybackEngineImpl.initNative()){
            return null;
        }
        if (mInstance == null){
            mInstance = new DbyPlaybackEngineImpl(context, appkey, partner, eventHandler);
        }
        return mInstance;
    }

    public void destroy(){
        // Clearing the static field lets the next createInstance build a fresh engine; nothing
        // else about the engine is released here.
        if (mInstance != null){
            mInstance = null;
        }
    }

    public abstract void onPauseApi();

    public abstract void onResumeApi();
    /**
     * @param channelId 频道名
     * @param isPlayback 是否为回放
     */
    public abstract void joinChannel(String channelId, boolean isPlayback);

    public abstract void leaveChannel();

    public abstract int muteRemoteAudioStream(String uid, String apiUid, boolean isMute);

    public abstract int muteRemoteVideoStream(String uid, String apiUid, boolean isMute);

    public abstract SurfaceView createRenderView();

    public abstract int setVideoRender(VideoDraw videoDraw);

    public abstract void setRemoteVideoStreamType(String uid, int streamType);
    /**
     *
     * @param wantedStreamId
     *            期望播放的视频流
     */
    public  abstract int setWantedStreamId(ArrayList<String> wantedStreamId);

    public  abstract int exchangeLine();

    public abstract int play();

    public abstract int pause();
    /**
     * 更改播放时间
     */
    public abstract int seek(long time, ResultCallback callback);

    public abstract float setSpeed(float speed);
}
