/*
 * Receives calls from native playback code and forwards each one to the single registered
 * PlaybackCppCallJavaCallback. User, status, timing, seek, end-of-play, media-message and
 * pause/recovery events are wrapped in actions and queued on an InvokingPipeline. Audio PCM and
 * video frame calls instead invoke the callback directly on the calling thread. The callback and
 * the pipeline are static, so they are shared by every instance. setPlaybackCppCallJavaCallback
 * must run first: until then, queued events are dropped and direct calls find no callback.
 */
package com.lanberio.paassdk.playback.impl;

import com.lanberio.paassdk.queue.impl.InvokingPipeline;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbyPlayEngineCppCallJava {

    /**
     * Static, so whichever instance last called the setter decides where every instance's events
     * go. Package-private because the static pushVideoData and the queued actions read it.
     */
    static PlaybackCppCallJavaCallback playbackCppCallJavaCallback;
    private static InvokingPipeline invokingPipeline;

    /**
     * Each call replaces the static pipeline with a newly created one, so actions queued after
     * this call go to the new pipeline.
     */
    public void setPlaybackCppCallJavaCallback(PlaybackCppCallJavaCallback playbackCppCallJavaCallback) {
        DbyPlayEngineCppCallJava.playbackCppCallJavaCallback = playbackCppCallJavaCallback;
        invokingPipeline = new InvokingPipeline("cppPlaybackCallJavaPipeLine_thread");
    }

    void post(InvokingPipeline.Action action) {
        // The field is copied to a local so that the null check and queueEvent use the same
        // pipeline even if the setter replaces it meanwhile.
        InvokingPipeline pipeline = invokingPipeline;
        if (pipeline == null){
            // Before any callback is registered there is no pipeline, and the event is silently
            // discarded.
            return;
        }
        pipeline.queueEvent(action);
    }

    // signature is called from native code
    void clientOnLine(final String uid, String userInfo, int userType, final String apiUid, boolean flag) {
        // Only uid and apiUid reach the callback; userInfo, userType and flag are not forwarded.
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                // The callback field is read when the action runs, not when it is posted, so a
                // callback registered or replaced in between receives the event.
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.clientOnline(uid, apiUid);
                }
            }
        });
    }

    void clientOffLine(final String uid) {
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.clientOffline(uid);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void setdatCallback(final String datJson) {
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.setDatCallback(datJson);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void getUserList(HashMap<String,String> userList) {
    }

    @SuppressWarnings("unused")
    void setcustomEventsCallback(Map<String, byte[]> customEventsCallback) {
    }

    void statusCodeCallBack(final int code,final String infoStr) {
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.onStatusCode(code, infoStr);
                }
            }
        });
    }

    /**
     * Media setup and frame delivery skip the pipeline and run the callback synchronously on the
     * native caller's thread. The field is copied once so the null check and the call use the same
     * callback.
     */
    void initAudioPcm(String streamId) {
        PlaybackCppCallJavaCallback callback = playbackCppCallJavaCallback;
        if (callback != null){
            callback.initAudioPcm(streamId);
        }
    }

    /**
     * len is passed through unchanged with data; no bounds check is made here against data.length.
     */
    void playPcmData(byte[] data, int len) {
        PlaybackCppCallJavaCallback callback = playbackCppCallJavaCallback;
        if (callback != null){
            callback.playPcmData(data, len);
        }
    }

    /******video play*********/
    /**初始化远端视频显示播放器*/
    @SuppressWarnings("unused")
    void initVideoPlay(String streamId) {
        PlaybackCppCallJavaCallback callback = playbackCppCallJavaCallback;
        if (callback != null){
            callback.onRemoteVideoInit(streamId);
        }
    }

    /**
     * Static, unlike the other entry points, so native code can call it without an instance. The
     * three plane buffers, width, linesize and height go straight to the callback.
     */
    @SuppressWarnings("unused")
    static void pushVideoData(String streamId, ByteBuffer yPlane, ByteBuffer uPlane,
                              ByteBuffer vPlane, int width, int linesize, int height) {
        PlaybackCppCallJavaCallback callback = playbackCppCallJavaCallback;
        if (callback != null){
            callback.playVideoData(streamId, yPlane,uPlane,vPlane,width,linesize,height);
        }
    }

    /*
     * 销毁视频播放窗口
     * param streamId 流ID
     */
    @SuppressWarnings("unused")
    void destroyVideoPlayer(String streamId) {
        PlaybackCppCallJavaCallback callback = playbackCppCallJavaCallback;
        if (callback != null){
            callback.destroyVideoPlayer(streamId);
        }
    }

    void durationCallBack(final long currentTime){
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.durationCallBack(currentTime);
                }
            }
        });
    }

    void totalTimeCallBack(final long totalTime){
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.totalTimeCallBack(totalTime);
                }
            }
        });
    }

    void playEndCallBack() {
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.playEndCallBack();
                }
            }
        });

    }

    /**
     *seek完成后的回调
     */
    void seekOverCallback(){
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.seekOverCallback();
                }
            }
        });
    }

    void setmediaMsgCallback(Object mediaMessages){
        // The unchecked cast runs on the native caller's thread before anything is queued. A
        // non-List argument throws ClassCastException there, and a null argument is passed on as
        // null.
        final List mediaList = (List) mediaMessages;
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.setmediaMsgCallback(mediaList);
                }
            }
        });
    }

    /**
     * 恢复回调
     */
    void onRecoveryCallback() {
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.onRecoveryCallback();
                }
            }
        });
    }
    /**
     * 暂停回调
     */
    void onPauseCallback() {
        post(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (playbackCppCallJavaCallback != null){
                    playbackCppCallJavaCallback.onPauseCallback();
                }
            }
        });
    }
}
