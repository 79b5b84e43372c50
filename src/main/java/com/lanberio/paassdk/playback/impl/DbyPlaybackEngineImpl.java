/*
 * Plays back a recorded session through a native library. Public calls save what they need and
 * queue native work on one InvokingPipeline worker. The native side reports back through a
 * DbyPlayEngineCppCallJava callback, which updates the user and stream maps and forwards events to
 * the DbyPlaybackEventHandler. joinChannel fetches the auth info and dat file, trying each
 * configured playback URL in turn, then opens the native channel; the dat JSON that comes back
 * fills userListMap, linking internal user ids to the uids callers use. initNative must have
 * loaded the library before any native method here can run.
 */
package com.lanberio.paassdk.playback.impl;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.lanberio.paassdk.base.AVPlayerManager;
import com.lanberio.paassdk.bean.AVideoState;
import com.lanberio.paassdk.bean.PlaybackPlayInfo;
import com.lanberio.paassdk.bean.RecordIdAuthInfo;
import com.lanberio.paassdk.bean.VideoInfoBean;
import com.lanberio.paassdk.bean.stats.AVDuration;
import com.lanberio.paassdk.callback.ResultCallback;
import com.lanberio.paassdk.opengles.GLFrameSurfaceView;
import com.lanberio.paassdk.opengles.VideoDraw;
import com.lanberio.paassdk.playback.DbyPlaybackEngine;
import com.lanberio.paassdk.playback.DbyPlaybackEventHandler;
import com.lanberio.paassdk.playback.utils.DatAnalysisUtils;
import com.lanberio.paassdk.queue.impl.InvokingPipeline;
import com.lanberio.paassdk.utils.DBCollectionUtils;
import com.lanberio.paassdk.utils.DBConstant;
import com.lanberio.paassdk.utils.DbyEngineConstant;
import com.lanberio.paassdk.utils.JsonUtils;
import com.lanberio.paassdk.utils.StatusCode;
import com.lanberio.paassdk.utils.StreamIdUtils;
import com.lanberio.paassdk.utils.log.DBYLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 回放sdk的引擎实现类
 */
public class DbyPlaybackEngineImpl extends DbyPlaybackEngine {

    private static final String TAG = DbyPlaybackEngineImpl.class.getSimpleName();
    /**
     * Becomes true after the first initNative call whether or not loadLibrary succeeded, so later
     * calls skip loading and report true.
     */
    private static boolean isLoadNativeLib = false;
    /**
     * Passed to setNativeTimeOut by onResumeApi; leaveChannel and onPauseApi pass 0 instead.
     */
    private static final int NORMAL_TIMEOUT = 200;
    /**
     * 定义seek消息 Id
     */
    public static final int HANDLER_SEEK_WHAT = 12;
    private Context mContext;
    private DbyPlaybackEventHandler mEventHandler;
    /**
     * Created in the constructor and kept so supplementOnline can replay online events through its
     * clientOnLine method.
     */
    private DbyPlayEngineCppCallJava playEngineCppCallJava;
    /**
     * Single worker that runs all queued native calls in order; destroy quits it.
     */
    private final InvokingPipeline mInvokingPipeline;

    /**
     * key为播放流的用户id，value为播放流地址的用户id
     */
    private Map<String, String> userIDsMap = new ConcurrentHashMap<>();
    /**
     * key为播放流的用户id，value为音频流id
     */
    private Map<String, String> userAudiosMap = new ConcurrentHashMap<>();
    /**
     * key为播放流的用户id，value为对象
     */
    private Map<String, VideoInfoBean> userVideosMap = new ConcurrentHashMap<>();

    /**
     * Maps internal user id to business uid. processDataEvent replaces the whole map with the
     * dat's user map. initAudioPcm and onRemoteVideoInit read it to resolve the uid callers know.
     */
    private Map<String, String> userListMap = new ConcurrentHashMap<>();

    /**
     * Recorded by joinChannel on the caller thread and read later by realJoinChannel on the
     * worker.
     */
    private String mRecordId;
    private boolean isPlay;
    /**
     * Last dat JSON from native; processDataEvent parses it into playInfo, which supplementOnline
     * reads.
     */
    private String datJson;
    private PlaybackPlayInfo playInfo;
    /**
     * 文件的总时长
     */
    private long mTotalTime = -1;
    /**
     * True only while nativeSeek runs on the worker, so durationCallBack drops progress updates
     * during a seek. It is volatile because the callback that reads it may run on a different
     * thread.
     */
    private volatile boolean isSeeking = false;
    private AVPlayerManager mAvPlayerManager;
    /**
     * Set by leaveChannel before its work is queued, so setVideoRender and clientOnline stop at
     * once. joinChannel clears it.
     */
    private volatile boolean isStop = false;
    /**
     * Target of the previous successful seek. doSeekEvent compares against it to tell forward
     * seeks from backward ones.
     */
    private long lastSeek = 0;
    /**
     * Index into DBConstant.DBY_PLAYBACK_URLS for the current join attempt. It advances on each
     * failed attempt and goes back to 0 once every URL has failed.
     */
    private int downLoadCount = 0;
    /**
     * Set from native getCourseStartTime in processDataEvent, but only when a handler is present;
     * otherwise it stays 0. doSeekEvent adds seek offsets to it.
     */
    private long courseStartTime;

    /**
     * appkey and partner are stored in static DbyEngineConstant fields, so they are shared by
     * every engine instance in the process.
     */
    public DbyPlaybackEngineImpl(Context context, String appkey, String partner, DbyPlaybackEventHandler eventHandler) {
        mContext = context;
        mEventHandler = eventHandler;
        DbyEngineConstant.appkey = appkey;
        DbyEngineConstant.partner = partner;
        DBYLog.init(mContext);
        DBYLog.i("DbyPlaybackEngineImpl parameter context=" + context + ", DbyEventHandler=" + eventHandler);
        initCppCallJavaCallback();
        mInvokingPipeline = new InvokingPipeline("playback_call_cpp");
        mAvPlayerManager = new AVPlayerManager(context);
    }


    /**
     * 静态初始化native
     *
     * @return native库是否已载入
     */
    public synchronized static boolean initNative() {

        // Static and synchronized, so concurrent first callers load the library only once.
        if (!isLoadNativeLib) {
            loadNativeLib();
            isLoadNativeLib = true;
        }
        return isLoadNativeLib;
    }

    /**
     * 载入static的native代码块
     */
    private synchronized static void loadNativeLib() {
        // An UnsatisfiedLinkError is printed and swallowed, so the caller gets no signal that the
        // load failed.
        try {
            System.loadLibrary("DbyEngine");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void joinChannel(final String recordId, boolean isPlay) {
        // Saved before queuing so realJoinChannel sees these values when it later runs on the
        // worker.
        this.mRecordId = recordId;
        this.isPlay = isPlay;
        // A join after leaveChannel on this engine takes renders and users again.
        isStop = false;
        DBYLog.i("joinChannel channel recordId=" + recordId);
        postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {

                realJoinChannel();

            }
        });
    }

    @Override
    public int exchangeLine() {
        return 0;
    }

    @Override
    public void leaveChannel() {
        // isStop and the zero timeout take effect on the caller thread straight away. The teardown
        // itself is queued with blockQueue true. On the worker it drops pending seeks, releases
        // players and clears online users, stops the native channel, flushes the log and finally
        // notifies the handler.
        isStop = true;
        setTimeOut(0);
        postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (mInvokingPipeline != null) {
                    mInvokingPipeline.removeMessageByWhat(HANDLER_SEEK_WHAT);
                }
                realStop();
                nativeStopChannel();
                DBYLog.releaseAndFlush();
                if (mEventHandler != null) {
                    mEventHandler.onLeaveChannel();
                }
            }
        }, true);
    }

    @Override
    public void onResumeApi() {
        // The timeout goes back to NORMAL_TIMEOUT synchronously, before the queued native recovery
        // runs.
        setTimeOut(NORMAL_TIMEOUT);
        postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {
                nativerecoveryApi();
            }
        });

    }

    @Override
    public void onPauseApi() {
        // Timeout drops to 0 at once; the native pause itself waits its turn on the worker.
        setTimeOut(0);
        postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {
                nativePauseApi();
            }
        });
    }

    @Override
    public void destroy() {
        if (mInvokingPipeline != null) {
            mInvokingPipeline.quit();
        }
        super.destroy();
    }


    @Override
    public SurfaceView createRenderView() {
        // Returns null when no Context was given.
        if (mContext != null) {
            return new GLFrameSurfaceView(mContext);
        }
        return null;
    }

    @Override
    public int setVideoRender(VideoDraw videoDraw) {
        DBYLog.i("setVideoRender" + videoDraw);
        // Return codes: -6 after leaveChannel, -1 with no player manager, -2 for a null draw, -3
        // when no video for that uid has reached onRemoteVideoInit yet. Otherwise it returns the
        // manager's result. It runs on the caller thread, not the pipeline.
        if (isStop) {
            return -6;
        }
        if (mAvPlayerManager == null) {
            return -1;
        }
        if (videoDraw == null) {
            return -2;
        }
        String internalUid = getVideoInternalUserId(videoDraw.getUid());
        if(internalUid.equals("8154e54b7bba43d5a2c06cdb4c86148a")){
            Log.e("resolvingChange---->", "setVideoRender ");
        }

        // An empty id means no userVideosMap entry has this api uid, so the video must be
        // initialised before a render can bind to it.
        if ("".equals(internalUid)) {
            return -3;
        }
        // The new VideoDraw is keyed by the internal uid because playVideoData hands frames to the
        // manager under that same id.
        return mAvPlayerManager.setRemoteVideo(new VideoDraw(videoDraw.getSurfaceView(), internalUid));
    }

    @Override
    public int play() {
        // Returns 0 once queued (or -1 with no pipeline), not the native result, which is only
        // logged.
        return postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {
                int result = nativePlay();
                DBYLog.i("nativePlay result=" + result);
            }
        });
    }

    @Override
    public int pause() {
        return postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {
                int result = nativePause();
                DBYLog.i("nativePause result=" + result);
            }
        });
    }

    @Override
    public int seek(final long seekTime, final ResultCallback callback) {
        // Until totalTimeCallBack arrives, mTotalTime is -1, so every seek is refused with -3.
        // Example: total 60000, seek 70000 gives -3; seek 30000 is queued and returns 0.
        if (seekTime < 0 || seekTime > mTotalTime) {
            return -3;
        }
        if (mInvokingPipeline == null) {
            return 0;
        }
        // Drops a seek that is still waiting, so a quick run of seeks collapses to the latest one.
        // A seek already running is not affected.
        mInvokingPipeline.removeMessageByWhat(HANDLER_SEEK_WHAT);
        mInvokingPipeline.queueEvent(HANDLER_SEEK_WHAT, new InvokingPipeline.Action() {
            @Override
            public void run() {
                isSeeking = true;
                int seekResult = nativeSeek(seekTime);
                DBYLog.i("nativeSeek  seekTime=" + seekTime + " result=" + seekResult);
                isSeeking = false;
                // doSeekEvent only runs on a native result of 0; the callback gets the raw result
                // either way.
                if (seekResult == 0) {
                    doSeekEvent(seekTime);
                }

                if (callback != null) {
                    callback.callResult(seekResult);
                }
            }
        });

        return 0;
    }

    /**
     * A forward seek only records the new position. A seek to an equal or earlier time re-adds the
     * users who were online at that point of the course. Example: lastSeek 50000, seek to 20000
     * calls supplementOnline(courseStartTime + 20000) and sets lastSeek to 20000. Because lastSeek
     * starts at 0, a first seek to 0 takes the backward path.
     */
    private void doSeekEvent(long currentTime) {
        if (currentTime > lastSeek) {//快进
            lastSeek = currentTime;
            return;
        }
        lastSeek = currentTime;
        try {
            supplementOnline(courseStartTime + currentTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public float setSpeed(float ratio) {
        // Clamps to the range (0, 2]: 0 or below becomes 1.0, above 2 becomes 2.0. Example: 3.5
        // gives 2.0, -1 gives 1.0, 0.5 stays 0.5. The clamped value is returned at once, before
        // the native call runs.
        if (ratio <= 0) {
            ratio = 1.0f;
        } else if (ratio > 2) {
            ratio = 2.0f;
        }
        final float finalRatio = ratio;
        postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {
                int ret = nativeSetPlaySpeed(finalRatio);
                DBYLog.i("nativeSetPlaySpeed result=" + ret);
            }
        });
        return ratio;
    }

    /**
     * 切换对端视频流类型
     *
     * @param uid            用户id
     * @param remoteStreamID 为1时开启双流模式
     */
    @Override
    public void setRemoteVideoStreamType(final String uid, final int remoteStreamID) {

        // The stream id is looked up on the worker when the action runs. remoteStreamID 1 asks for
        // dual-stream mode; any other value turns it off.
        postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {
                int ret = nativeSwitchDualStreamMode(getVideoInternalStreamId(uid), remoteStreamID == 1);
                DBYLog.i("nativeSwitchDualStreamMode:username=" + uid + " type=" + remoteStreamID + " result=" + ret);

            }
        });
    }

    /**
     * 控制是否播放远端视频流
     *
     * @param mute 是否静音
     */
    @Override
    public int muteRemoteVideoStream(final String uid, String extra, final boolean mute) {
        // The stream id is resolved now, on the caller thread, from userVideosMap. An uid with no
        // initialised video gives an empty id, which is still queued.
        final String streamId = getVideoInternalStreamId(uid);

        return postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {
                playbackMuteVideoStreamByStreamId(streamId, mute);
            }
        });
    }

    /**
     * 控制是否播放远端音频流
     *
     * @param mute 是否静音
     */
    @Override
    public int muteRemoteAudioStream(final String uid, String extra, final boolean mute) {
        // Returns -3 when initAudioPcm has not yet stored an audio stream under this business uid.
        final String streamId = getAudioInternalStreamId(uid);
        if ("".equals(streamId)) {
            return -3;
        }
        return postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {
                playbackMuteAudioStreamByStreamId(streamId, mute);
            }
        });
    }

    /**
     * 设置要播放的流
     * 用户进入房间后，可以通过该接口设置想要播放的流
     *
     * @return 返回的结果
     */
    @Override
    public int setWantedStreamId(ArrayList<String> uidList) {
        // The ids reach native setWantedStream as given, without the uid-to-stream translation
        // that the mute calls do.
        final String[] uids = DBCollectionUtils.strArrayList2strArray(uidList);
        return postAsyThread(new InvokingPipeline.Action() {
            @Override
            public void run() {
                setWantedStream(uids);
            }
        });
    }

    /**
     * 加入到子线程去处理
     *
     * @return 队列不存在时为-1，否则为0
     */
    private int postAsyThread(InvokingPipeline.Action action) {

        // Returns -1 when there is no pipeline, otherwise 0 once queued; the action's own outcome
        // is not reported.
        return postAsyThread(action, false);
    }

    private int postAsyThread(InvokingPipeline.Action action, boolean blockQueue) {
        if (mInvokingPipeline == null) {
            return -1;
        }
        // Only leaveChannel passes true, choosing the queueEvent overload that takes the flag.
        if (blockQueue) {
            mInvokingPipeline.queueEvent(action, true);
        } else {
            mInvokingPipeline.queueEvent(action);
        }
        return 0;
    }

    private void setTimeOut(int timeOut) {
        // Calls native directly on the caller thread rather than queuing, so the timeout changes
        // before any work already in the queue.
        setNativeTimeOut(timeOut);
    }

    /**
     * 初始化Java方法的回调给cpp调用
     */
    private void initCppCallJavaCallback() {
        // Each method of this anonymous callback is invoked from the native engine and turns
        // native events into map updates and handler calls.
        playEngineCppCallJava = new DbyPlayEngineCppCallJava();
        playEngineCppCallJava.setPlaybackCppCallJavaCallback(new PlaybackCppCallJavaCallback() {
            @Override
            public void onStatusCode(int code, String msg) {
                Log.e(TAG, "onStatusCode: " + code);
                if (mEventHandler != null) {
                    mEventHandler.onStatusCode(code);
                }
            }
            @Override
            public void clientOnline(String userId, String apiUid) {
                // Ignored after leaveChannel. Otherwise it records internal id to api uid so
                // clientOffline can later report the api uid, and announces the join.
                if (isStop) {
                    return;
                }
                if (userIDsMap == null) {
                    userIDsMap = new ConcurrentHashMap<>();
                }
                userIDsMap.put(userId, apiUid);
                if (mEventHandler != null) {
                    mEventHandler.onUserJoined(apiUid, "");
                }
            }

            @Override
            public void clientOffline(String userId) {
                DbyPlaybackEngineImpl.this.clientOffline(userId);
            }

            @Override
            public void clientkickOff() {
                DBYLog.i(TAG, "clientkickOff ");
                if (mEventHandler != null) {
                    mEventHandler.onClientkickOff();
                }
            }


            @Override
            public void initAudioPcm(String streamId) {
                DBYLog.i(TAG, "initAudioPcm ");
                // The stream id carries the internal uid, and splitGetUid extracts it for the
                // userListMap lookup.
                String internalUserid = StreamIdUtils.splitGetUid(streamId);
                // The business uid comes from userListMap, which the dat data fills. This keeps
                // audio keys equal to the uids callers pass to muteRemoteAudioStream; a user the
                // dat has not named yet is no key (a null key would end the native thread).
                String apiUid = userListMap.get(internalUserid);
                if (apiUid != null) {
                    userAudiosMap.put(apiUid, streamId);
                }
                if (mAvPlayerManager != null) {
                    mAvPlayerManager.initAudioPcm();
                }
            }

            @Override
            public int playPcmData(byte[] pcmData, int length) {
                if (mAvPlayerManager != null) {
                    return mAvPlayerManager.playPcmData(pcmData, length);
                }
                return 0;
            }

            @Override
            public int onRemoteVideoInit(String streamId) {
                // Each init makes a fresh bean in INIT state that replaces any earlier entry for
                // this internal uid. Its api uid is null if the dat has not named the user yet.
                // The handler receives the device-name part of the stream id.
                String internalUid = StreamIdUtils.splitGetUid(streamId);

                DBYLog.i(TAG, "onRemoteVideoInit: " + streamId
                        + "bussId=" + userListMap.get(internalUid) + "  userIDsMap.containsKey(uid)=" + userIDsMap.containsKey(internalUid));
                VideoInfoBean videoInfoBean = new VideoInfoBean();
                videoInfoBean.setUserId(internalUid);
                videoInfoBean.setStreamId(streamId);
                videoInfoBean.setApiUid(userListMap.get(internalUid));
                videoInfoBean.setAVideoState(AVideoState.INIT);
                userVideosMap.put(internalUid, videoInfoBean);
                if (mEventHandler != null) {
                    mEventHandler.onRemoteVideoStateChanged(videoInfoBean.getApiUid(),
                            StreamIdUtils.splitGetDeviceName(streamId), videoInfoBean.getAVideoState());
                }
                return 0;
            }

            @Override
            public void playVideoData(String streamId, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int linesize, int height) {
                Log.e("ygstest12345","playVideoData: ");
                String internalUid = StreamIdUtils.splitGetUid(streamId);
                VideoInfoBean videoInfoBean = userVideosMap.get(internalUid);
                // The first frame after init moves the bean from INIT to FIRST_FRAME once, firing
                // a state change and onFirstRemoteVideoDecoded with linesize as the width. Later
                // frames skip this step.
                if(videoInfoBean!=null&&videoInfoBean.getAVideoState()==AVideoState.INIT){
                    videoInfoBean.setAVideoState(AVideoState.FIRST_FRAME);
                    String apiUid = videoInfoBean.getApiUid();
                    if(mEventHandler!=null){
                        mEventHandler.onRemoteVideoStateChanged(apiUid,StreamIdUtils.splitGetDeviceName(streamId),AVideoState.FIRST_FRAME);
                        mEventHandler.onFirstRemoteVideoDecoded(apiUid,StreamIdUtils.splitGetDeviceName(streamId),linesize,height);
                    }
                }
                // Frames go to the manager keyed by internal uid even when no bean is tracked.
                if (mAvPlayerManager != null) {
                    mAvPlayerManager.playVideoData(internalUid, y, u, v, width, linesize, height);
                }
            }

            @Override
            public void destroyVideoPlayer(String streamID) {
                // The player is closed by internal uid first. The STOP event, player removal and
                // map removal happen only when the uid is tracked and a handler is set.
                String internalUid = StreamIdUtils.splitGetUid(streamID);
                if (mAvPlayerManager != null) {
                    mAvPlayerManager.closeVideoById(internalUid);
                }
                DBYLog.i(TAG, "destroyVideoPlayer: " + internalUid +
                        "bussId=" + userListMap.get(internalUid) + "  userIDsMap.containsKey(uid)=" + userVideosMap.containsKey(internalUid));
                if (userVideosMap.containsKey(internalUid)) {
                    if (mEventHandler != null) {
                        VideoInfoBean videoInfoBean = userVideosMap.get(internalUid);
                        if (videoInfoBean == null) {
                            return;
                        }
                        String apiUid = videoInfoBean.getApiUid();
                        videoInfoBean.setAVideoState(AVideoState.STOP);
                        if(mEventHandler!=null){
                            mEventHandler.onRemoteVideoStateChanged(apiUid,StreamIdUtils.splitGetDeviceName(streamID),AVideoState.STOP);
                        }
                        if (mAvPlayerManager != null) {
                            mAvPlayerManager.removeRemoteVideoPlayer(internalUid);
                        }
                        userVideosMap.remove(internalUid);
                    }
                }

            }

            @Override
            public void durationCallBack(long duration) {
                // Progress updates that arrive during a seek are not forwarded.
                if (isSeeking) {
                    return;
                }
                if (mEventHandler != null) {
                    mEventHandler.durationTimeCallBack(duration);
                }
            }

            @Override
            public void totalTimeCallBack(long time) {
                // Sets the upper bound that seek checks against.
                mTotalTime = time;
                if (mEventHandler != null) {
                    mEventHandler.totalTimeCallBack(time);
                }
            }

            @Override
            public void playEndCallBack() {
                // Same release and native stop that leaveChannel queues, but run directly in this
                // callback, without setting isStop or flushing the log.
                realStop();
                nativeStopChannel();
                if (mEventHandler != null) {
                    mEventHandler.playEndCallBack();
                }
            }

            @Override
            public void setDatCallback(String datJson) {
                // The JSON is saved before parsing, because processDataEvent reads it from the
                // field.
                DbyPlaybackEngineImpl.this.datJson = datJson;
                processDataEvent();
            }

            @Override
            public void setmediaMsgCallback(List<AVDuration> avDurationList) {
                if (mEventHandler != null) {
                    mEventHandler.onAVDurationCallback(avDurationList);
                }
            }

            @Override
            public void seekOverCallback() {
            }

            @Override
            public void onRecoveryCallback() {
                if(mEventHandler!=null){
                    mEventHandler.onRecoveryCallback();
                }
            }

            @Override
            public void onPauseCallback() {
                if(mEventHandler!=null){
                    mEventHandler.onPauseCallback();
                }
            }
        });
    }

    /**
     * Unknown ids are ignored, so a repeated offline event fires onUserLeave only once.
     */
    private void clientOffline(String userId) {
        DBYLog.i(TAG, "clientOffline uid=" + userId + ",bussId=" + userIDsMap.get(userId));
        if (!userIDsMap.containsKey(userId)) {
            return;
        }
        if (mEventHandler != null) {
            mEventHandler.onUserLeave(userIDsMap.get(userId));
        }
        userIDsMap.remove(userId);
    }


    private void realJoinChannel() {
        // Runs on the worker and tries the URL at downLoadCount: it downloads the dat into the
        // external cache and fetches the auth info. An auth code other than 200, a missing
        // playback record or an unsuccessful convert status each report an error and end the join
        // with no retry. Success needs both downloads to be non-null.
        String[] urls = DBConstant.DBY_PLAYBACK_URLS;
        String absolutePath = mContext.getExternalCacheDir().getAbsolutePath();
        String playbackPath = DbyEngineConstant.downloadDatFile(urls[downLoadCount], absolutePath, mRecordId);
        String authInfo = DbyEngineConstant.getPlaybackAuthinfo(mRecordId);
        DBYLog.i("playbackAuthinfo", "playback_realJoinChannel: received=" + (authInfo != null));
        RecordIdAuthInfo recordIdAuthInfo = JsonUtils.GsonToBean(authInfo, RecordIdAuthInfo.class);
        if (recordIdAuthInfo != null) {
            RecordIdAuthInfo.DataBean dataBean = recordIdAuthInfo.getData();
            int code = recordIdAuthInfo.getCode();
            if (code != 200) {
                if(mEventHandler!=null){
                    mEventHandler.onError(code);
                }
                return;
            }
            if (dataBean != null) {
                RecordIdAuthInfo.DataBean.PlaybackBean playback = dataBean.getPlayback();
                if (playback == null) {
                    if (mEventHandler != null) {
                        mEventHandler.onError(StatusCode.Playback.RECORD_ID_NOT_FOUND);
                    }
                    return;
                }
                if (playback != null) {
                    boolean success = RecordIdAuthInfo.ConvertStatus.SUCCESS.value().equals(playback.getConvertStatus());
                    if (!success) {
                        if (mEventHandler != null) {
                            mEventHandler.onError(RecordIdAuthInfo.ConvertStatus.valueOf(playback.getConvertStatus()).code);
                        }
                        return;
                    } else if (playbackPath != null && authInfo != null) {
                        //开始加载回放数据
                        String playbackUrl = urls[downLoadCount] + File.separator + mRecordId + File.separator;
                        // Stops any channel still open, so the join always starts from a stopped
                        // native state.
                        nativeStopChannel();
                        int joinResult = nativeJoinChannel(playbackUrl, playbackPath, authInfo, 5000, isPlay);
                        DBYLog.i(TAG, "nativeJoinChannel result i=" + joinResult);

                        processJoinResult(joinResult);
                        return;
                    }
                }
            }
        }
        // 当前地址失败时依次尝试下一个回放地址
        downLoadCount++;
        if(downLoadCount<urls.length){
            realJoinChannel();
        }else {
            downLoadCount = 0;
            if(mEventHandler!=null){
                if(authInfo==null){
                    mEventHandler.onError(StatusCode.Playback.AuthInfo_Fail);
                }else if(playbackPath==null){
                    mEventHandler.onError(StatusCode.Playback.DOWN_DAT_FAIL);
                }
            }
        }
    }

    /**
     * 0 reports success with the record id; any other native code is passed to onError unchanged.
     */
    private void processJoinResult(int joinResult) {
        if (joinResult == 0) {
            if (mEventHandler != null) {
                mEventHandler.onJoinChannelSuccess(mRecordId,"","");
            }
        } else {
            if (mEventHandler != null) {
                mEventHandler.onError(joinResult);
            }
        }
    }

    /**
     * Parses the dat and replaces userListMap. Users already present before playback are added to
     * userIDsMap and announced, then supplementOnline(0) runs, then the course start time and
     * custom events are sent. Any exception is logged and the remaining steps are skipped.
     */
    private void processDataEvent() {
        try {
            playInfo = DatAnalysisUtils.getPlayInfo(datJson);
            userListMap = playInfo.getUserMap();
            Map<String, String> beforeUserList = DatAnalysisUtils.getBeforeUserList(playInfo);
            if (userIDsMap == null) {
                userIDsMap = new ConcurrentHashMap<>();
            }
            for (String internalUserId : beforeUserList.keySet()) {
                userIDsMap.put(internalUserId, beforeUserList.get(internalUserId));
                if (mEventHandler != null) {
                    mEventHandler.onUserJoined(beforeUserList.get(internalUserId), "");
                }
            }
            supplementOnline(0);
            JSONArray businessCustomEvents = DatAnalysisUtils.getBusinessCustomEvents(playInfo);
            if(mEventHandler!=null){
                courseStartTime = getCourseStartTime();
                mEventHandler.customEventsCallback(courseStartTime,businessCustomEvents.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            DBYLog.e("processDatEvent: has a exception= " + e.getMessage());
        }

    }

    /**
     * Adds every user the dat shows online at startTime to userIDsMap and passes each to
     * playEngineCppCallJava.clientOnLine. It reads playInfo, which is set only after the dat
     * callback has been processed.
     */
    private void supplementOnline(long startTime)throws JSONException {
        Map<String, String> beforeUserList = DatAnalysisUtils.getBeforeUserListHaveOffline(playInfo, startTime);
        for (String internalUserId : beforeUserList.keySet()) {
            String busUserId = beforeUserList.get(internalUserId);
            userIDsMap.put(internalUserId, beforeUserList.get(internalUserId));
            if(playEngineCppCallJava!=null){
                playEngineCppCallJava.clientOnLine(internalUserId,"",2,busUserId,false);
            }
        }
    }

    /**
     * Releases all players and forgets online users; the video and audio stream maps are left as
     * they are.
     */
    private void realStop() {
        if (mAvPlayerManager != null) {
            mAvPlayerManager.releasePlayer();
        }
        if (userIDsMap != null) {
            userIDsMap.clear();
        }
    }

    /**
     * Linear scan for the first bean whose api uid matches; returns its map key. Example: a bean
     * with apiUid "u1" stored under key "i9" gives "i9" for "u1". A null uid or no match gives "".
     */
    private String getVideoInternalUserId(String uid) {
        if (userVideosMap == null) {
            return "";
        }
        if (uid == null) {
            return "";
        }
        for (Map.Entry<String, VideoInfoBean> entry : userVideosMap.entrySet()) {
            VideoInfoBean videoInfoBean = entry.getValue();
            if (videoInfoBean != null) {
                if (uid.equals(videoInfoBean.getApiUid())) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

    /**
     * Same scan as getVideoInternalUserId, but it returns the bean's stream id.
     */
    private String getVideoInternalStreamId(String uid) {
        if (userVideosMap == null) {
            return "";
        }
        if (uid == null) {
            return "";
        }
        for (Map.Entry<String, VideoInfoBean> entry : userVideosMap.entrySet()) {
            VideoInfoBean videoInfoBean = entry.getValue();
            if (videoInfoBean != null) {
                if (uid.equals(videoInfoBean.getApiUid())) {
                    return videoInfoBean.getStreamId();
                }
            }
        }
        return "";
    }

    /**
     * Keys are the business uids stored by initAudioPcm, so a match returns that user's audio
     * stream id, and no match returns "".
     */
    private String getAudioInternalStreamId(String uid) {
        if (userAudiosMap == null) {
            return "";
        }
        if (uid == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : userAudiosMap.entrySet()) {
            if (uid.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return "";
    }

    /**
     * 加入回放频道
     */
    private native int nativeJoinChannel(String path, String datPath, String authInfo, int timeout, boolean isPlay);

    private native int nativeStopChannel();

    /**
     * 播放
     *
     * @return 播放结果的返回码
     */
    private native int nativePlay();

    /**
     * 暂停
     *
     * @return 暂停结果的返回码
     */
    private native int nativePause();

    /**
     * 进入后台后，由java层执行暂停视频的播放
     *
     * @return 暂停结果的返回码
     */
    private native int nativePauseApi();

    /**
     * 回到前台后，由java层执行继续视频的播放
     *
     * @return 继续播放结果的返回码
     */
    private native int nativerecoveryApi();

    /**
     * 跳转到回放的指定时长
     *
     * @param seektime 指定的时间
     * @return 跳转的结果
     */
    private native int nativeSeek(long seektime);

    /**
     * 设置回放的速度
     *
     * @param speed 速度
     * @return 设置回放速度的结果
     */
    private native int nativeSetPlaySpeed(float speed);

    /**
     * 切换大小流
     *
     * @param streamId 内部的流id
     * @return 切换的结果
     */
    private native int nativeSwitchDualStreamMode(String streamId, boolean dual);


    private native int nativeExchangeLine(String line);

    /**
     * 延迟参数设置，充点值到引擎中
     */
    private native int setNativeTimeOut(int time);

    /**
     * 是否静音播放视频
     */
    private native int playbackMuteVideoStreamByStreamId(String subscribeId, boolean mute);

    /**
     * 是否静音播播放音频
     */
    private native int playbackMuteAudioStreamByStreamId(String subscribeId, boolean mute);

    /**
     * 设置要播放的流
     */
    private native int setWantedStream(String[] streamid);

    /**
     * processDataEvent reads this once per dat into courseStartTime.
     */
    private native long getCourseStartTime();

}
