/*
 * Connects an app-facing live-streaming API to a native engine, in both directions. Most requests
 * that must reach native code are wrapped in Action objects and queued on mInvokingPipeline.
 * Native callbacks arrive through the CppCallJavaCallback methods, which keep four concurrent maps
 * keyed by internal uid or stream id and forward events to the DbyEventHandler. Joining goes
 * through getAuthInfo: it checks the input, fetches auth info and then calls native joinChannel.
 * The join is confirmed only when clientOnLine reports the local user, which sets isJoined.
 * release tears down media, clears per-session state and queues stopChannel plus the leave or
 * kick-off event; destroy then quits the pipeline.
 */
package com.lanberio.paassdk.live.impl;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.lanberio.paassdk.analysis.LiveAnalysis;
import com.lanberio.paassdk.audio.AudioPublisher;
import com.lanberio.paassdk.base.AVPlayerManager;
import com.lanberio.paassdk.bean.AVideoState;
import com.lanberio.paassdk.bean.AudioInfoBean;
import com.lanberio.paassdk.bean.CustomRenderInfo;
import com.lanberio.paassdk.bean.UserBean;
import com.lanberio.paassdk.bean.VideoInfoBean;
import com.lanberio.paassdk.constant.InvokeConstant;
import com.lanberio.paassdk.live.DbyEngine;
import com.lanberio.paassdk.live.DbyEventHandler;
import com.lanberio.paassdk.live.impl.config.ExtraConfig;
import com.lanberio.paassdk.media.DBAudioSource;
import com.lanberio.paassdk.media.DBIVideoCustomRender;
import com.lanberio.paassdk.media.DBVideoSource;
import com.lanberio.paassdk.media.MediaType;
import com.lanberio.paassdk.media.impl.DBAudioFrameCustomImpl;
import com.lanberio.paassdk.media.impl.DBIVideoFrameCustomImpl;
import com.lanberio.paassdk.opengles.GLFrameSurfaceView;
import com.lanberio.paassdk.opengles.VideoDraw;
import com.lanberio.paassdk.queue.impl.InvokingPipeline;
import com.lanberio.paassdk.queue.impl.InvokingPipeline.Action;
import com.lanberio.paassdk.utils.DbyEngineConstant;
import com.lanberio.paassdk.utils.StateCodeManage;
import com.lanberio.paassdk.utils.StatusCode;
import com.lanberio.paassdk.utils.StreamIdUtils;
import com.lanberio.paassdk.utils.UserMapsUtils;
import com.lanberio.paassdk.utils.log.DBYLog;
import com.lanberio.paassdk.video.CameraConfig;
import com.lanberio.paassdk.video.CameraFactory;
import com.lanberio.paassdk.video.DBCamera1;
import com.lanberio.paassdk.video.DBCameraSurfaceView;
import com.lanberio.paassdk.video.ICamera;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Serves both as the engine and as the callback target handed to DbyEngineCppCallJava. Users have
 * two ids: the internal uid from native, which keys userIDsMap and is embedded in stream ids, and
 * the api uid the caller uses. getInternalUserId and getExternalUserID convert between them.
 */
public class DbyEngineImpl extends DbyEngine implements CppCallJavaCallback {
    private DbyEventHandler mEventHandler;
    private Context mContext;
    private InvokingPipeline mInvokingPipeline;
    /**
     * Static, so it is shared by every instance. initNative sets it after the first load attempt
     * so later calls skip loading.
     */
    private static boolean isLoadNativeLib = false;
    private LiveAnalysis mLiveAnalysis;
    private static final String EMPTY_STR="";
    private DbyEngineCppCallJava cppCallJava;
    /**
     * Internal uid to UserBean. Entries are added in clientOnLine, removed in removeUser and
     * cleared in releaseUsers. Mute flags stored on a bean are reapplied when that user's streams
     * initialise.
     */
    private Map<String,UserBean> userIDsMap;
    /**
     * Stream id to VideoInfoBean for remote video drawn by the built-in player. Entries are added
     * in userCameraOline only when no custom renderer is registered for the stream, and removed in
     * userCameraOffline.
     */
    private Map<String,VideoInfoBean> userVideosMap;
    /**
     * Stream id to custom renderer, filled by setRemoteVideoCustomRenderer. Frames for these ids
     * go to the renderer instead of the built-in player.
     */
    private Map<String,CustomRenderInfo> customRenderInfoMap;
    /**
     * Stream id to AudioInfoBean, maintained by userMicOnline and userMicOffline.
     * muteRemoteAudioStream uses it to decide whether a stream exists.
     */
    private Map<String,AudioInfoBean> userAudioMap;
    /**
     * Becomes true on the first clientOnLine for the local user. setChannelProfile refuses once it
     * is true. In profile 1 it also gates the queued camera and mic requests.
     */
    private boolean isJoined;
    /**
     * Caller's channel id, kept so the join and rejoin events can report it.
     */
    private String channnel;
    /**
     * Caller's api uid. clientOffLine compares against it so the local user is never reported as
     * leaving.
     */
    private String userId;
    private AudioPublisher audioPublisher;
    private DBCameraSurfaceView surfaceView;
    private ICamera camera;
    private AVPlayerManager mAVPlayerManager;
    private final static String TAG=DbyEngineImpl.class.getSimpleName();
    /**
     * Set by disableLastmileTest as end minus start time in ms. Reported once, when getAuthInfo
     * first creates LiveAnalysis.
     */
    private long lastMileTestDuration;
    private long lastMileTestStartTime;
    private long lastMileTestEndTime;
    /**
     * Channel profile, 0 until setChannelProfile changes it. Profile 0 rejects setClientRole.
     * Profile 1 restricts publishing and rejects setRemoteVideoStreamType. Profile 2 rejects
     * enableDualStreams.
     */
    private int profile;
    /**
     * -1 until setClientRole accepts 1 or 2. Queued camera and mic actions read it when they run,
     * and in profile 1 they skip the request when it is 2.
     */
    private int role=-1;
    /**
     * When set, local video goes through this source instead of the built-in camera. releaseUsers
     * clears it.
     */
    private DBVideoSource mDBVideoSource;
    /**
     * When set, non-default audio devices capture through this source. releaseUsers clears it.
     */
    private DBAudioSource mDBAudioSource;
    /**
     * Auth attempt count reported by the auth callback; sendSdkAnalysis sends it with the
     * environment info.
     */
    int authCount=1;
    /**
     * initConfig is native, so the library must already be loaded (for example via initNative) or
     * this constructor throws UnsatisfiedLinkError. DBYLog is initialised before the first log
     * call, and cppCallJava is wired to this instance before anything can call back.
     */
    public DbyEngineImpl(Context context,String appKey, String partnerId, DbyEventHandler eventHandler) {
        this.userIDsMap=new ConcurrentHashMap<>();
        this.userVideosMap=new ConcurrentHashMap<>();
        this.customRenderInfoMap=new ConcurrentHashMap<>();
        this.userAudioMap=new ConcurrentHashMap<>();
        this.isJoined=false;
        this.lastMileTestStartTime = 0;
        this.lastMileTestEndTime = 0;
        this.profile=0;
        this.mContext=context;
        // These are static fields on DbyEngineConstant, so the most recently constructed engine's
        // key and partner apply to every instance.
        DbyEngineConstant.appkey=appKey;
        DbyEngineConstant.partner=partnerId;
        DBYLog.init(mContext);
        DBYLog.i("DbyEngineImpl parameter context="+context+", DbyEventHandler="+eventHandler);
        this.mEventHandler=eventHandler;
        cppCallJava=new DbyEngineCppCallJava();
        cppCallJava.setCpppCallJavaCallback(this);
        cppCallJava.setmStatisticsCallback(new StatisticsCallbackImpl(mEventHandler,mContext));
        mInvokingPipeline =new InvokingPipeline("dbyEngine_javacallcpp");
        mAVPlayerManager =new AVPlayerManager(mContext);
        mAVPlayerManager.initAudioPcm();
        // Applies the default profile 0 to native; setChannelProfile calls this again with the new
        // value.
        initConfig(profile);
    }

    /**
     * Synchronized so concurrent first calls load the library only once. It returns the flag,
     * which is true after the first call.
     */
    public static synchronized boolean initNative() {
        if (!isLoadNativeLib) {
            loadNativeLib();
            isLoadNativeLib = true;
        }
        return isLoadNativeLib;
    }

    @Override
    public int setChannelProfile(int profile) {
        if(!isJoined){
            this.profile=profile;
            initConfig(profile);
            DBYLog.e("profile="+profile);
            return 0;
        }
        return -5;
    }

    @Override
    public int setClientRole(int role) {
        // Profile 0 rejects role changes with -5, and any role outside 1..2 returns -3. Role 1
        // sends broadcaster=true and queues camera and mic open requests; role 2 queues close
        // requests.
        if(this.profile==0){
            return -5;
        }
        if(role<1||role>2) return -3;
        // Assigned before the camera and mic requests are queued, since their actions check it
        // when they run. The handler still receives the old role.
        int oldRole=this.role;
        this.role=role;
        nativeSetClientRole(role==1);
        enableLocalCamera(role==1);
        enableLocalAudio(role==1);
        //已经进入频道，直接通知角色改变
        if(isJoined&&mEventHandler!=null){
            mEventHandler.onClientRoleChanged(oldRole,role);
        }
        return 0;
    }

    @Override
    public void joinChannel(final String channnel, final String uid,final String userName) {
        this.channnel=channnel;
        this.userId=uid;
        DBYLog.i("joinChannel parameter channnel="+channnel+", uid="+uid);
        postAsyThread(new Action() {
            @Override
            public void run() {
                getAuthInfo(channnel,uid,userName);
            }
        });
    }

    @Override
    public boolean enableLocalAudio(boolean enabled) {
        // Default device: the empty name selects the built-in AudioPublisher path.
        return enableLocalAudio("",enabled);
    }

    /**
     * @param deviceName  audio device name; empty uses the built-in audio publisher
     * @param enabled
     * @return true if the request was queued
     */
    @Override
    public boolean enableLocalAudio(String deviceName, boolean enabled) {
        if(deviceName==null||"".equals(deviceName)){
            if(audioPublisher==null){
                audioPublisher=new AudioPublisher(this);
            }
            DBYLog.i("enableLocalAudio open="+enabled);
            if(sendMicRequestByDeviceName("",enabled)!=0){
                return false;
            }else
                return true;
        }else{
            if(sendMicRequestByDeviceName(deviceName,enabled)!=0){
                return false;
            }else
                return true;
        }
    }

    /**
     * The profile, join and role checks run when the action executes, not when it is queued, so
     * they see the state at that moment. Returns 0 when queued and -1 when there is no pipeline.
     */
    private int sendMicRequestByDeviceName(final String deviceName, final boolean open){
        return postAsyThread(new Action() {
            @Override
            public void run() {
                // in live broadcasting mode, only a joined non-audience client may publish
                if(profile==1){
                    if(!isJoined) return;
                    if(role==2) return;
                }
                sendMicReq(deviceName,open);
            }
        });
    }


    /**
     * local video push on the default device
     * @param open
     * @return
     */
    @Override
    public int enableLocalCamera(final boolean open) {
        // The empty device name means the default camera.
        return enableLocalCamera("", open);
    }

    /**
     * local video push; the built-in camera is used when no custom video source is set
     * @param device_name
     * @param open
     * @return
     */
    @Override
    public int enableLocalCamera(String device_name, boolean open) {
        DBYLog.i("enableLocalAudio open="+open+"  device="+device_name);
        if(mContext==null) return -1;
        if(mDBVideoSource!=null){
            pushLocalVideoStream(device_name,open);
        }else{
            managerCamera(open);
            pushLocalVideoStream(device_name,open);
        }
        return 0;
    }


    /**
     * Creates the camera lazily on first use and forwards its state changes to
     * onLocalVideoStateChanged. The preview flag is set before opening or closing so the camera
     * knows the intended state.
     */
    private void managerCamera(boolean open){
        if(camera==null){
            camera=CameraFactory.createCamera(mContext,1, new DBCamera1.CameraStateCallback() {
                @Override
                public void cameraStateChangeCallback(int state, int errorCode) {
                    if(mEventHandler!=null){
                        mEventHandler.onLocalVideoStateChanged(state,errorCode);
                    }
                }
            });
            camera.setDbyEngine(this);
        }
        DBYLog.i("managerCamera open="+open);
        camera.setpreView(open);
        // Opening only happens once setLocalVideo has supplied a surface; until then only the
        // preview flag changes.
        if(open){
            startpreview();
        }else{
            stopPreview();
        }
    }

    @Override
    public int startPreview(String deviceName) {
        if(mDBVideoSource!=null){
            mDBVideoSource.onVideoSourceStart(deviceName);
        }else{
            startpreview();
        }
        return 0;
    }
    /**
     * surfaceView is set only in setLocalVideo, which requires the camera to exist, so camera is
     * non-null whenever this branch runs.
     */
    private void startpreview(){
        if(surfaceView !=null){
            camera.openCamera();
        }
    }

    /**
     * stops the video preview
     *
     * @return
     */
    @Override
    public int stopPreView(String deviceName) {
        // Mirrors startPreview: the custom source is paused, otherwise the built-in camera closes.
        // Always returns 0.
        if(mDBVideoSource!=null){
            mDBVideoSource.onVideoSourcePause(deviceName);
        }else{
            stopPreview();
        }
        return 0;
    }

    private void stopPreview(){
        if(surfaceView !=null){
            camera.closeCamera();
        }
    }

    /**
     * local video push
     * @param device_name
     * @param open
     * @return 0 if the request was queued
     */
    @Override
    public int pushLocalVideoStream(String device_name, boolean open) {
        // A null name becomes "", the default device, before it reaches native.
        device_name=device_name==null?"":device_name;
        return sendCameraRequestByDevicename(device_name,open);
    }

    private int sendCameraRequestByDevicename(final String deviceName, final boolean open){
        // Returns 0 when the request was queued and -1 without a pipeline.
        return postAsyThread(new Action() {
            @Override
            public void run() {
                Log.e(TAG, "sendCamrearun: "+deviceName+" open="+open);
                // in live broadcasting mode, only a joined non-audience client may publish
                if(profile==1){
                    // Same gate as the mic path: in profile 1, requests made before the join or by
                    // role 2 are dropped when the action runs.
                    if(!isJoined) return;
                    if(role==2) return;
                }
                sendCamReq(deviceName,open);
            }
        });
    }

    /**
     *  applies the config to the camera and the encoder
     * @param config
     * @return
     */
    @Override
    public boolean setCameraConfig(final CameraConfig config) {
        DBYLog.i("setCameraConfig config="+config);
        if(config==null) return false;
        if(camera!=null){
            camera.setCameraConfig(config);
        }
        postAsyThread(new Action() {
            @Override
            public void run() {
                setEncodeConfig(config.videosize.width,config.videosize.height,config.frameRate);
            }
        });

        return true;
    }

    /**
     *  create a camera preview view or a GL frame view
     *
     * @param camera
     * @return
     */
    @Override
    public SurfaceView createRenderView(boolean camera) {
        if(mContext!=null){
            if(camera){
                return new DBCameraSurfaceView(mContext);
            }else{
                return new GLFrameSurfaceView(mContext);
            }
        }
        return null;
    }

    /**
     * remote video
     * @param videoDraw
     * @return
     */
    @Override
    public int setRemoteVideo(VideoDraw videoDraw) {
        return setRemoteVideo("",videoDraw);
    }

    /**
     * remote video
     * @param deviceName  device
     * @param videoDraw
     * @return
     */
    @Override
    public int setRemoteVideo(String deviceName, VideoDraw videoDraw) {
        DBYLog.i("setRemoteVideo deviceName="+deviceName+" videodraw="+videoDraw);
        if(mAVPlayerManager ==null) return -1;
        if(videoDraw==null) return InvokeConstant.CALL_PARAMETER_IS_NULL;
        String internal_user_id=getInternalUserId(videoDraw.getUid());
        if("".equals(internal_user_id)) return InvokeConstant.CALL_PARAMETER_NOT_FOUND;
        String id= StreamIdUtils.getStreamVideoIdById(internal_user_id,deviceName);
        // Returns -1 once release has dropped the player manager.
        return mAVPlayerManager.setRemoteVideo(new VideoDraw(videoDraw.getSurfaceView(),id));
    }

    /**
     * local video
     * @param videoDraw
     * @return
     */
    @Override
    public int setLocalVideo(VideoDraw videoDraw) {
        DBYLog.i("setLocalVideo parameter="+videoDraw);
        if (camera==null) return -1;
        surfaceView =(DBCameraSurfaceView) videoDraw.getSurfaceView();
        camera.setPreViewSurface(surfaceView);
        return 0;
    }

    @Override
    public void leaveChannel() {
        DBYLog.i("leaveChannel");
        if(mLiveAnalysis!=null){
            mLiveAnalysis.clientOffLine();
        }
        release(true);
        super.leaveChannel();
    }

    @Override
    public void recovery(){
        recoveryApi();
    }
    @Override
    public void pause(){
        pauseApi();
    }

    @Override
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        if(mAVPlayerManager==null) return -1;
        mAVPlayerManager.setAudioRoute(defaultToSpeaker);
        return 0;
    }

    /**
     * Returns 1 when stored and 0 for null, in which case any earlier source stays. Set it before
     * enabling the camera so enableLocalCamera and initVideoRecord take the custom path.
     */
    @Override
    public int setDBVideoSource(DBVideoSource source) {
        if(source==null) return 0;
        mDBVideoSource=source;
        return 1;
    }

    @Override
    public int setDBAudioSource(DBAudioSource audioCapturerSourceImpl, boolean internalEchoCancellation) {
        if(audioCapturerSourceImpl==null) return 0;
        this.mDBAudioSource=audioCapturerSourceImpl;
        openInternalInhibitionOfEcho(internalEchoCancellation);
        return 1;
    }

    @Override
    public int setRemoteVideoCustomRenderer(String uid, DBIVideoCustomRender customRenderer) {
        return  setRemoteVideoCustomRenderer(uid,"",customRenderer);
    }

    @Override
    public int setRemoteVideoCustomRenderer(final String uid, final String deviceName, final DBIVideoCustomRender customRenderer){
        if(customRenderer==null) return 0;
        final String internal_user_id=getInternalUserId(uid);
        final String streamId=StreamIdUtils.getStreamVideoIdById(internal_user_id,deviceName);
        CustomRenderInfo customRenderInfo=new CustomRenderInfo(internal_user_id,uid,deviceName,customRenderer);
        DBYLog.i("setRemoteVideoCustomRenderer id="+uid+",deviceName="+deviceName+" render="+customRenderer);
        customRenderInfoMap.put(streamId,customRenderInfo);
        return 1;
    }

    @Override
    public int sendBroadcastMessage(final String messge,
                                     final DbyEventHandler.BroadCastMessageHandler handler) {
        if(messge==null||"".equals(messge)) return InvokeConstant.CALL_PARAMETER_IS_NULL;
        return postAsyThread(new Action() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("t","channel");
                    jsonObject.put("d",messge);
                    jsonObject.put("r",1);
                    int result=sendBroadcastEvent(jsonObject.toString());
                    if(handler!=null){
                        handler.onSendBroadCastMessageResult(result>0?InvokeConstant.CALLBACK_SUCCCESS:InvokeConstant.CALLBACK_FAIL);
                    }
                }catch (Exception ce){
                    ce.printStackTrace();
                }

            }
        });
    }

    @Override
    public int switchCamera() {
        if(camera==null) return -1;
        return camera.changeCamera();
    }


    @Override
    public int muteRemoteVideoStream(String uid, String deviceId,boolean mute ) {
        DBYLog.i("muteRemoteVideoStream id="+uid+" deviceName="+deviceId+" isMute="+mute);
        if("".equals(uid)||uid==null) return InvokeConstant.CALL_PARAMETER_IS_NULL;
        final String internal_user_id=getInternalUserId(uid);
        if("".equals(internal_user_id)) return InvokeConstant.CALL_PARAMETER_NOT_FOUND;
        UserBean userBean=userIDsMap.get(internal_user_id);
        final String streamId=StreamIdUtils.getStreamVideoIdById(internal_user_id,deviceId);
        if(!userVideosMap.containsKey(streamId)&&!customRenderInfoMap.containsKey(streamId)) return InvokeConstant.CALL_PARAMETER_NOT_FOUND;
        if(userBean!=null) userBean.setMuteVideo(mute);
        return postAsyThread(new Action() {
            @Override
            public void run() {
                muteVideoStreamByStreamId(streamId, mute);
            }
        });
    }

    @Override
    public int muteRemoteAudioStream(String uid, String deviceId, boolean mute) {
        DBYLog.i("muteRemoteAudioStream id="+uid+" deviceName="+deviceId+" isMute="+mute);
        if("".equals(uid)||uid==null) return InvokeConstant.CALL_PARAMETER_IS_NULL;
        final String internal_user_id=getInternalUserId(uid);
        if("".equals(internal_user_id)) return InvokeConstant.CALL_PARAMETER_NOT_FOUND;
        // The stream id is built inline: internal uid "7" with device "mic2" gives "7-mic2", and a
        // null or empty device gives "7".
        final String streamId=deviceId==null||"".equals(deviceId)?internal_user_id:internal_user_id+"-"+deviceId;
        UserBean userBean=userIDsMap.get(internal_user_id);
        if(userBean!=null) userBean.setMuteAudio(mute);
        if(!userAudioMap.containsKey(streamId)) return InvokeConstant.CALL_PARAMETER_NOT_FOUND;
        // Queues one mute action for each audio entry whose api uid matches, each muting the same
        // computed streamId. Returns 0 regardless of whether anything was queued.
        for(AudioInfoBean item:userAudioMap.values()){
            if(item.getApiUid().equals(uid)){
                postAsyThread(new Action() {
                    @Override
                    public void run() {
                        muteAudioStreamByStreamId(streamId,mute);
                    }
                });
            }
        }
        return 0;
    }
    @Override
    public int enableDualStreams(final boolean isopen){
        DBYLog.i("enableDualStreams"+isopen);
        if(profile==2) return -5;
        return postAsyThread(new Action() {
            @Override
            public void run() {
                enableDualStream(isopen);
            }
        });
    }
    @Override
    public int enableAudioVolumeIndication(final int interval, final boolean report_local){
        return postAsyThread(new Action() {
            @Override
            public void run() {
                enableNativeAudioVolumeIndication(interval,report_local);
            }
        });
    }
    @Override
    public int setRemoteVideoStreamType(final String uid, final int videoType){
        if(profile==1) return -5;
        final String internal_user_id=getInternalUserId(uid);
        DBYLog.i("setRemoteVideoStreamType parameter uid="+uid+",internalUserId="+internal_user_id+", videoType="+videoType);
        if(uid==null||"".equals(uid)) return InvokeConstant.CALL_PARAMETER_IS_NULL;
        final String id=StreamIdUtils.getStreamVideoIdById(internal_user_id,"");
        if(!userVideosMap.containsKey(id)) return InvokeConstant.CALL_PARAMETER_NOT_FOUND;
        return postAsyThread(new Action() {
            @Override
            public void run() {
                // The internal uid is resolved again when the action runs, so it reflects the user
                // map at that time.
                String internal_user_id=getInternalUserId(uid);
                switchDualStreamMode(internal_user_id,videoType==1);
            }
        });
    }

    @Override
    public int enableLastmileTest(){
        lastMileTestStartTime = System.currentTimeMillis();
        return postAsyThread(new Action() {
            @Override
            public void run() {
                DBYLog.e("enableLastmileTest", "run: " + jniEnableLastmileTest());
            }
        });

    }
    @Override
    public int disableLastmileTest(){
        // Example: start at 1000 and end at 4500 give a duration of 3500 ms. Only a test finished
        // before the first getAuthInfo is reported, because the value is sent when LiveAnalysis is
        // created.
        lastMileTestEndTime = System.currentTimeMillis();
        lastMileTestDuration = lastMileTestEndTime - lastMileTestStartTime;
        return postAsyThread(new Action() {
            @Override
            public void run() {
                DBYLog.e("disableLastmileTest", "run: " + jniDisableLastmileTest());
            }
        });
    }

    @Override
    public int setExtraConfig(final ExtraConfig config){
        if(config==null) return InvokeConstant.CALL_PARAMETER_IS_NULL;
        return postAsyThread(new Action() {
            @Override
            public void run() {
                setNativeExtraConfig(config);
            }
        });
    }

    /**
     * 拿取授权信息并进入频道
     * @param channel
     * @param uid
     */
    private void getAuthInfo(final String channel, final String uid,final String nickName){
        if(!DbyEngineConstant.checkChannel(channel)){
            if(mEventHandler!=null){
                mEventHandler.onError(StatusCode.CHANNEL_ID_NOT_MATCH);
            }
            return;
        }
        if(!DbyEngineConstant.checkUid(uid)){
            if(mEventHandler!=null){
                mEventHandler.onError(StatusCode.CHANNEL_UID_NOT_MATCH);
            }
            return;
        }
        if(!DbyEngineConstant.checkNickName(nickName)){
            if(mEventHandler!=null){
                mEventHandler.onError(StatusCode.CHANNEL_NICKNAME_NOT_MATCH);
            }
            return;
        }
        if(mLiveAnalysis==null){
            mLiveAnalysis=new LiveAnalysis();
            mLiveAnalysis.sendInit();
            mLiveAnalysis.sendLastMileTestResult(lastMileTestDuration);
        }
        final String requestUrl=DbyEngineConstant.generateV2AuthInfoUrl(DbyEngineConstant.appkey,DbyEngineConstant.partner,channel,uid,nickName,"2",false);
        final long authStartTime=System.currentTimeMillis();
        // Success requires code 200 or 0 and a non-empty authInfo. setVersion runs before the
        // native join, and analytics are sent only when the join returns 0. Any other code is
        // passed straight to onError.
        DbyEngineConstant.getLiveAuthInfo(channel, uid,nickName,requestUrl,new DbyEngineConstant.AuthInfoGetCallback() {
            @Override
            public void getAuthInfoCallback(int code, int count,String authInfo) {
                // Recorded before any check so that sendSdkAnalysis reports the count even after
                // retries.
                authCount=count;
                final long authEndTime=System.currentTimeMillis();
                // Milliseconds from building the request to this callback; sendSdkAnalysis narrows
                // it to int.
                long totalTime=authEndTime-authStartTime;
                DBYLog.i("getAuthInfo  authInfo="+authInfo);
                if(code==200||code==0){
                    if(authInfo==null||"".equals(authInfo)){
                        if(mEventHandler!=null){
                            mEventHandler.onError(9900);
                        }
                    }else{
                        String version= DbyEngineConstant.getAPPInfo(mContext);
                        setVersion(version,"1.0.5.4");
                        int result= joinChannel(authInfo,6000,true);
                        DBYLog.i("joinChannel  result="+result);
                        if(mEventHandler!=null){
                            if(result!=0){
                                mEventHandler.onError(result);
                            }else{
                               sendSdkAnalysis(requestUrl,nickName,(int)totalTime);
                            }
                        }
                    }
                }else{
                    if(mEventHandler!=null){
                        mEventHandler.onError(code);
                    }
                }

            }
        });
    }

    /**
     * Must run after a successful native join, since the room id, uid and native version it reads
     * come from native.
     */
    private void sendSdkAnalysis(String url,String nickName,int totalTime){
        if(mLiveAnalysis!=null){
            mLiveAnalysis.init(getRoomId(),getUid(),mContext,getCPPSdkVersion());
            mLiveAnalysis.sendEnvInfo(url,nickName,userId,totalTime,authCount);
        }
    }

    /**
     * A missing library is only logged here. The first native call afterwards throws
     * UnsatisfiedLinkError.
     */
    private static synchronized void loadNativeLib(){
        try {
            System.loadLibrary("DbyEngine");
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }

    /**
     * Media is torn down synchronously: the publisher is stopped and dropped, the camera released,
     * the player released and nulled, and the maps and sources cleared. The native stop, log flush
     * and final event are then queued, so they run after any earlier queued requests.
     */
    public int release(boolean isClientClose){
        if(audioPublisher!=null){
            audioPublisher.stopPublishAudio();
            audioPublisher=null;
        }
        if(camera!=null){
            camera.release();
        }
        if(mAVPlayerManager !=null){
            mAVPlayerManager.releasePlayer();
            mAVPlayerManager =null;
        }
        releaseUsers();
        postAsyThread(new Action() {
            @Override
            public void run() {
                stopChannel();
                DBYLog.releaseAndFlush();
                // false comes from the native kick-off callback and reports onClientkickOff; true
                // comes from leaveChannel and reports onLeaveChannel.
                if(!isClientClose){
                    if(mEventHandler!=null){
                        mEventHandler.onClientkickOff();
                    }
                }else{
                    if(mEventHandler!=null){
                        mEventHandler.onLeaveChannel();
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Custom audio and video sources are dropped too, so they must be set again before the next
     * session.
     */
    private void releaseUsers(){
        if(userIDsMap!=null)
            userIDsMap.clear();
        if(userVideosMap!=null)
            userVideosMap.clear();
        if(customRenderInfoMap!=null)
            customRenderInfoMap.clear();
        if(userAudioMap!=null)
            userAudioMap.clear();
        if(mDBVideoSource!=null){
            mDBVideoSource =null;
        }
        if(mDBAudioSource!=null){
            mDBAudioSource =null;
        }
        UserMapsUtils.clearUserMap();
    }

    @Override
    public void destroy() {
        if(mInvokingPipeline !=null){
            mInvokingPipeline.quit();
        }
        if(cppCallJava!=null){
            cppCallJava.release();
            cppCallJava=null;
        }
        if(mLiveAnalysis!=null){
            mLiveAnalysis.destroy();
            mLiveAnalysis=null;
        }
        if(surfaceView !=null){
            surfaceView =null;
        }
        if(mEventHandler!=null){
            mEventHandler=null;
        }
        super.destroy();
    }

    /**
     * A return of 0 means the action was queued, not that it ran; -1 means there is no pipeline.
     */
    public int postAsyThread(Action action){
        if(mInvokingPipeline ==null) return -1;
        mInvokingPipeline.queueEvent(action);
        return 0;
    }

    @Override
    public void onlineUserCount(int count) {
        if(mEventHandler!=null)
            mEventHandler.onlineUserCount(count);
    }

    @Override
    public void onStatusCode(int code,String errorDes) {
        if(mEventHandler!=null)
            StateCodeManage.processLiveStateCode(code,errorDes,mEventHandler);
    }

    @Override
    public void clientkickOff() {
        DBYLog.i(TAG,"clientkickOff "+userId);
        release(false);
    }

    @Override
    public void initAudioPcm(String streamId) {
        String internal_user_id=StreamIdUtils.splitGetUid(streamId);
        DBYLog.i(TAG,"initAudioPcm "+internal_user_id);
        UserBean userBean=userIDsMap.get(internal_user_id);
        if(userBean!=null) muteAudioStreamByStreamId(streamId,userBean.isMuteAudio());
        String apiUserId=getExternalUserID(internal_user_id);
        if(mEventHandler!=null) mEventHandler.onRemoteMicStateChange(apiUserId, StreamIdUtils.splitGetDeviceName(streamId), AVideoState.INIT);
        if(mAVPlayerManager !=null) mAVPlayerManager.initAudioPcm();
    }

    @Override
    public int playPcmData(byte[] datas,int len) {
        if(mAVPlayerManager !=null){
            return mAVPlayerManager.playPcmData(datas,len);
        }
        return 0;
    }

    @Override
    public void initRecordPcm(String streamId,long nativeHandle){
        DBYLog.i(TAG,"initRecordPcm "+userId);
        if(mAVPlayerManager !=null) mAVPlayerManager.clearAudioQueue();
        String deviceName= StreamIdUtils.splitGetDeviceName(streamId);
        Log.e(TAG, "initRecordPcm: "+deviceName );
        if(!"".equals(deviceName)&&mDBAudioSource!=null){
            mDBAudioSource.onAudioSourceInit(deviceName, new DBAudioFrameCustomImpl(this,nativeHandle));
        } else {
            if(audioPublisher==null) audioPublisher=new AudioPublisher(this);
            audioPublisher.canPushAudio(true,nativeHandle);
            // The callback is registered before startPublishAudio so the open result can reach
            // analytics and onLocalAudioStateChanged.
            audioPublisher.setAudioPushOpenCallback(new AudioPublisher.AudioPushOpenCallback() {
                @Override
                public void openCallback(int state, int errorCode) {
                    if(mLiveAnalysis!=null){
                        mLiveAnalysis.sendMediaswitch(0,1,getUid(),errorCode+"");
                    }
                    if(mEventHandler!=null){
                        mEventHandler.onLocalAudioStateChanged(state,errorCode);
                    }
                }
            });
            audioPublisher.startPublishAudio();
        }
    }

    @Override
    public void destroyRecordPcm(String streamId) {
        DBYLog.i(TAG,"destroyRecordPcm");

        if(mLiveAnalysis!=null){
            mLiveAnalysis.sendMediaswitch(0,2,getUid(),"");
        }
        String device_name=StreamIdUtils.splitGetDeviceName(streamId);
        if(mDBAudioSource!=null&&!"".equals(device_name)){
            mDBAudioSource.onAudioSourceDestroy(StreamIdUtils.splitGetDeviceName(streamId));
        } else {
            if (audioPublisher != null) {
                audioPublisher.canPushAudio(false, 0);
                audioPublisher.stopPublishAudio();
                audioPublisher = null;
            }
        }
    }

    @Override
    public int onRemoteVideoInit(String streamId) {
        DBYLog.d(TAG,"onRemoteVideoInit:"+streamId);
        if(mLiveAnalysis!=null){
            mLiveAnalysis.sendMediaswitch(1,3,streamId,"");
        }
        String internal_user_id=StreamIdUtils.splitGetUid(streamId);
        String deviceName=StreamIdUtils.splitGetDeviceName(streamId);
        UserBean userBean=userIDsMap.get(internal_user_id);
        if(userBean!=null){
            muteVideoStreamByStreamId(streamId,userBean.isMuteVideo());
        }
        if(customRenderInfoMap.containsKey(streamId)){
            CustomRenderInfo renderInfo=customRenderInfoMap.get(streamId);
            if(renderInfo==null) return 0;
            DBIVideoCustomRender render=renderInfo.getRender();
            if(render==null) return 0;
            int bytebuffer_type=render.getDBMediaBufferType(deviceName);
            DBYLog.d("onremotedevicename bufferType="+bytebuffer_type+" devicename="+deviceName);
            renderInfo.setMidiaBufferType(bytebuffer_type);
            return bytebuffer_type;
        }
        return 0;
    }

    @Override
    public void playVideoData( String streamId,ByteBuffer y,ByteBuffer u,ByteBuffer v,int width,int height,int rotation) {
        String internal_user_id=StreamIdUtils.splitGetUid(streamId);
        String apiUserId=getExternalUserID(internal_user_id);
        VideoInfoBean videoInfoBean=userVideosMap.get(streamId);
        if(videoInfoBean!=null&&videoInfoBean.getAVideoState()==AVideoState.INIT){
            videoInfoBean.setAVideoState(AVideoState.FIRST_FRAME);
            DBYLog.d(TAG,"onFirstRemoteVideoDecoded:"+streamId);
            if(mEventHandler!=null){
                mEventHandler.onRemoteVideoStateChanged(apiUserId,StreamIdUtils.splitGetDeviceName(streamId),AVideoState.FIRST_FRAME);
                mEventHandler.onFirstRemoteVideoDecoded(apiUserId,StreamIdUtils.splitGetDeviceName(streamId),height,rotation);
            }

        }
        Log.e(TAG, "DbyEngineImplplayVideoData: " );
        if(mAVPlayerManager !=null){
            mAVPlayerManager.playVideoData(streamId,y,u,v,width,height,rotation);
        }
    }

    @Override
    public void pushVideoBufferData(String streamId,ByteBuffer buff,int mediaType,int width,int height,int rotation) {
        String deviceName=StreamIdUtils.splitGetDeviceName(streamId);
        if(customRenderInfoMap.containsKey(streamId)){
            CustomRenderInfo renderInfo=customRenderInfoMap.get(streamId);
            if(renderInfo!=null){
                renderInfo.getRender().customByteBufferFrame(deviceName,buff,renderInfo.getMidiaBufferType(),width,height,rotation);
            }
        }
    }

    @Override
    public void pushVideoByteArrayData(String streamId,byte[] datas,int mediaType,int width,int height,int rotation) {
        String deviceName=StreamIdUtils.splitGetDeviceName(streamId);
        if(customRenderInfoMap.containsKey(streamId)){
            CustomRenderInfo renderInfo=customRenderInfoMap.get(streamId);
            if(renderInfo!=null){
                renderInfo.getRender().customByteArrayFrame(deviceName,datas,renderInfo.getMidiaBufferType(),width,height,0,rotation);

            }
        }
    }

    @Override
    public void playH264VideoData(String streamId,byte[] datas,int size,int isKeyFrame){
        String deviceName=StreamIdUtils.splitGetDeviceName(streamId);
        if(customRenderInfoMap.containsKey(streamId)){
            CustomRenderInfo renderInfo=customRenderInfoMap.get(streamId);
            if(renderInfo!=null){
                renderInfo.getRender().customByteArrayFrame(deviceName,datas, MediaType.DBMediaFrameType.H264.type,0,0,isKeyFrame!=0?0:1,0);
            }
        }
    }

    @Override
    public void destroyVideoPlayer(String streamId) {
        if(mAVPlayerManager !=null){
            mAVPlayerManager.closeVideoById(streamId);
        }
        if(mLiveAnalysis!=null){
            mLiveAnalysis.sendMediaswitch(1,4,streamId,"");
        }
        DBYLog.d(TAG,"destroyVideoPlayer:"+streamId);
    }

    /**
     * Logs before removal so the external id still resolves, then drops the user from both the
     * local map and UserMapsUtils.
     */
    private void removeUser(String uid){
        DBYLog.d("removeUser:"+uid+"  externalId:"+getExternalUserID(uid));
        if(userIDsMap!=null){
            userIDsMap.remove(uid);
        }
        UserMapsUtils.deleteUser(uid);
    }

    @Override
    public void initVideoRecord(String streamId,long nativeHandle) {
        DBYLog.d(TAG,"initVideoRecord:"+userId);
        if(mLiveAnalysis!=null){
            mLiveAnalysis.sendMediaswitch(1,1,getUid(),"");
        }
        if(mDBVideoSource!=null){
            mDBVideoSource.onVideoSourceInit(StreamIdUtils.splitGetDeviceName(streamId),new DBIVideoFrameCustomImpl(this,nativeHandle));
        } else {
            if (camera != null) {
                camera.setNativeHandle(nativeHandle);
                camera.startPushStream(true);
            }
        }
    }

    @Override
    public void destroyVideoRecord(String streamId,long nativeHandle) {
        DBYLog.d(TAG,"destroyVideoRecord:"+userId);
        if(mLiveAnalysis!=null){
            mLiveAnalysis.sendMediaswitch(1,2,getUid(),"");
        }
        if(mDBVideoSource!=null){
            mDBVideoSource.onVideoSouceDestroy(StreamIdUtils.splitGetDeviceName(streamId));
        } else {
            if (camera != null) {
                camera.startPushStream(false);
            }
        }
    }

    @Override
    public void clientOnLine(UserBean userBean) {
        if(userIDsMap ==null){
            userIDsMap =new ConcurrentHashMap<>();
        }
        DBYLog.d(TAG,"clientOnLine: "+userBean);
        if(!userIDsMap.containsKey(userBean.getUid())){
            userIDsMap.put(userBean.getUid(),userBean);
            UserMapsUtils.saveUser(userBean.getUid(),userBean);
        }
        if(mEventHandler==null) return;
        if(userBean.isMySelf()){
            if(mLiveAnalysis!=null){
                mLiveAnalysis.clientOnLine();
            }
           if(isJoined==false){
               mEventHandler.onJoinChannelSuccess(channnel,userBean.getApiUid(),userBean.getUsername());
               isJoined=true;
           }else{
               mEventHandler.onRejoinChannelSuccess(channnel,userBean.getApiUid(),userBean.getUsername());
           }
        }else{
            mEventHandler.onUserJoined(userBean.getApiUid(),userBean.getUsername());
            mEventHandler.onRemoteVideoStateChanged(userBean.getApiUid(),EMPTY_STR,AVideoState.STOP);
        }

    }

    @Override
    public void clientOffLine(String uid) {
        DBYLog.d(TAG,"clientOffLine uid:"+uid);
        if(!userIDsMap.containsKey(uid)) return;
        if(userId.equals(getExternalUserID(uid))) {
            return;
        }
        if(mEventHandler!=null) mEventHandler.onUserLeave(getExternalUserID(uid));
        if(mAVPlayerManager !=null) mAVPlayerManager.removeRemoteVideoPlayer(StreamIdUtils.getStreamVideoIdById(uid,""));
        removeUser(uid);
    }

    @Override
    public void userMicOnline(String streamId){
        String user_id=StreamIdUtils.splitGetUid(streamId);
        String externalId=getExternalUserID(user_id);
        DBYLog.d(TAG,"userMicOnline uid="+user_id+" apiUid="+externalId);
        if(this.userAudioMap==null){
            this.userAudioMap=new ConcurrentHashMap<>();
        }
        AudioInfoBean audioInfoBean=new AudioInfoBean(user_id,externalId,streamId);
        userAudioMap.put(streamId,audioInfoBean);
        if(mLiveAnalysis!=null){
            mLiveAnalysis.sendMediaswitch(0,3,user_id,"");
        }
    }

    @Override
    public void userMicOffline(String streamId){
        String user_id=StreamIdUtils.splitGetUid(streamId);
        DBYLog.d(TAG,"userMicOnline uid="+user_id);
        if(mEventHandler!=null) mEventHandler.onRemoteMicStateChange(getExternalUserID(user_id),StreamIdUtils.splitGetDeviceName(streamId),AVideoState.STOP);
        if(mLiveAnalysis!=null){
            mLiveAnalysis.sendMediaswitch(0,4,user_id,"");
        }
        userAudioMap.remove(streamId);
    }


    @Override
    public int userCameraOline(String streamId) {
        String uid=StreamIdUtils.splitGetUid(streamId);
        DBYLog.d(TAG,"userCameraOline:"+uid+"  externalId:"+getExternalUserID(uid));
        if(userIDsMap.containsKey(uid)){
            UserBean userBean=userIDsMap.get(uid);
            if(userBean!=null&&userBean.isMySelf()){
                if(mDBVideoSource!=null){
                    return mDBVideoSource.getDBMediaFrameType(StreamIdUtils.splitGetDeviceName(streamId));
                }
                return 0;
            }
        }
        // The INIT event is sent only for users already in the map; streams of unknown users are
        // still tracked below, with an empty api uid.
        if(userIDsMap.containsKey(uid)){
            if(mEventHandler!=null) mEventHandler.onRemoteVideoStateChanged(getExternalUserID(uid),StreamIdUtils.splitGetDeviceName(streamId),AVideoState.INIT);
        }

        CustomRenderInfo renderInfo=customRenderInfoMap.get(streamId);
        if(renderInfo!=null){
            renderInfo.getRender().videoRenderInit(StreamIdUtils.splitGetDeviceName(streamId));
            int type =renderInfo.getRender().getDBMediaFrameType(StreamIdUtils.splitGetDeviceName(streamId));
            renderInfo.setMediaFrameType(type);
            return type;
        }else{
            VideoInfoBean videoInfoBean=new VideoInfoBean();
            videoInfoBean.setUserId(uid);
            videoInfoBean.setApiUid(getExternalUserID(uid));
            videoInfoBean.setAVideoState(AVideoState.INIT);
            this.userVideosMap.put(streamId,videoInfoBean);
        }
        return 0;
    }

    @Override
    public void userCameraOffline(String streamId) {
        String uid=StreamIdUtils.splitGetUid(streamId);
        DBYLog.d(TAG,"userCameraOffline:"+uid+"  externalId:"+getExternalUserID(uid));
        if(customRenderInfoMap.containsKey(streamId)){
            CustomRenderInfo renderInfo=customRenderInfoMap.get(streamId);
            DBYLog.d(TAG,"userCameraOffline:customRenderInfoMap"+uid+"  externalId:"+getExternalUserID(uid)+" render="+renderInfo);
            if(renderInfo!=null)
                renderInfo.getRender().videoRenderDestroy(StreamIdUtils.splitGetDeviceName(streamId));
            return;
        }
        DBYLog.d(TAG,"userCameraOffline:"+uid+"  externalId:"+getExternalUserID(uid));
        VideoInfoBean videoInfoBean=userVideosMap.get(streamId);
        if(videoInfoBean==null) return;
        String apiUid=videoInfoBean.getApiUid();
        videoInfoBean.setAVideoState(AVideoState.STOP);
        if(mEventHandler!=null) mEventHandler.onRemoteVideoStateChanged(apiUid,StreamIdUtils.splitGetDeviceName(streamId),AVideoState.STOP);
        userVideosMap.remove(streamId);
    }

    @Override
    public void broadCastMessage(String uid, String textMessage) {
        if(mEventHandler!=null) mEventHandler.onBroadCastMessage(getExternalUserID(uid),textMessage);
    }

    @Override
    public void onAvActions(double audioRate,double videoRate,double frameRate){
        if(mEventHandler!=null) mEventHandler.onAvActions(audioRate,videoRate,frameRate);
    }

    @Override
    public String setDevInfo(String code) {
        if(mLiveAnalysis==null) return EMPTY_STR;
        String data=mLiveAnalysis.devInfo.get(code);
        return data==null?EMPTY_STR:data;
    }

    @Override
    public void onNetWorkDelay(int delay){
        if(mEventHandler!=null)
            mEventHandler.onNetWorkDelay(delay);
    }

    @Override
    public void setDumpProtocol(String dump){
        if(mEventHandler!=null)
            mEventHandler.getDumpProtocol(dump);
    }



    /**
     * Internal to api uid; returns "" for an unknown uid.
     */
    private String getExternalUserID(String uid){
        if(userIDsMap==null) return EMPTY_STR;
        if(userIDsMap.get(uid)==null) return EMPTY_STR;
        return userIDsMap.get(uid).getApiUid();
    }

    /**
     * Api to internal uid by a linear scan; the first match wins. Returns "" for null or unknown
     * ids, and the callers treat "" as not found.
     */
    private String getInternalUserId(String uid){
        if(userIDsMap==null||uid==null) return EMPTY_STR;
        Collection<UserBean> list=userIDsMap.values();
        for(UserBean bean:list){
            if(uid.equals(bean.getApiUid())){
                return bean.getUid();
            }
        }
        return EMPTY_STR;
    }

    /**
     * get native uid
     * @return
     */
    private native String getUid();
    /**
     * true makes this client a broadcaster; setClientRole passes role==1.
     */
    private native void nativeSetClientRole(boolean isBroadcaster);
    /**
     * get native roomid
     * @return
     */
    private native String getRoomId();
    /**
     * Called from the constructor with 0 and again by setChannelProfile.
     */
    private native void initConfig(int model);

    /**
     * Queued by enableDualStreams except in profile 2.
     */
    private native void enableDualStream(boolean isOpen);
    /**
     * enables the internal echo cancellation
     * @param isOpen
     */
    private native void openInternalInhibitionOfEcho(boolean isOpen);
    /**
     * joinChannel
     * @param json auth info
     * @return 0 on success
     */
    private native int joinChannel(String json, int mediaType, boolean needVerify);


    /**
     * local mic push request
     * @param deviceName
     */
    private native void sendMicReq(String deviceName, boolean isOpen);

    /**
     *  local camera push request
     * @param deviceName
     */
    private native void sendCamReq(String deviceName, boolean isOpen);
    /**
     * mute client audio stream
     * @param player_token  target client streamId
     * @param is_mute true mute, false not mute
     */
    private native int muteAudioStreamByStreamId(String player_token, boolean is_mute);

    /**
     * mute client video stream
     * @param player_token target client streamId
     * @param is_mute true mute, false not mute
     */
    private native int muteVideoStreamByStreamId(String player_token, boolean is_mute);

    /**
     * Receives the width, height and frame rate from setCameraConfig, on the pipeline.
     */
    private native int setEncodeConfig(int width, int height, int fps);

    /**
     * big small stream switch
     * @param client_id targetuid
     * @param liveLargeStream true big,false small
     */
    private native void switchDualStreamMode(String client_id, boolean liveLargeStream);

    /**
     * Queued by release, ahead of the final leave or kick-off event.
     */
    private native int stopChannel();

    /**
     * recovery and pause forward directly, without the pipeline.
     */
    private native int recoveryApi();
    private native int pauseApi();
    /**
     * Empty override; the time is ignored.
     */
    @Override
    public void testInChannelTime(long time){

    }
    private native String getCPPSdkVersion();

    /**
     * Called after successful auth and before the native join, with the app info and a fixed
     * native version string.
     */
    private native void setVersion(String versionPath,String versionCpp);

    /**
     * Takes the ExtraConfig as a plain Object, queued by setExtraConfig.
     */
    private native void setNativeExtraConfig( Object config);

    /**
     * last-mile test
     */
    private native int jniEnableLastmileTest();
    /**
     * Its result is only logged, from disableLastmileTest.
     */
    private native int jniDisableLastmileTest();
    /**
     * @param interval time interval between two consecutive volume indications
     * @param reportLocal whether the local volume is reported too
     * @return
     */
    private native int enableNativeAudioVolumeIndication(int interval,boolean reportLocal);
    /**
     * Public native entry for captured PCM. The first argument is a native address held as a long,
     * like the nativeHandle values native passes to initRecordPcm.
     */
    public native void recordAudioData(long jCppPointerAddress,byte[] datas,int size);

    /**
     * Takes the NV21 source size and, separately, the output width and height.
     */
    public native int recordVideoData(long jCppPointerAddress, byte[] nv21, int size, int srcWidth, int srcHeight,int rotation,int width,int height);

    /**
     * Takes an already-encoded frame with its key-frame flag.
     */
    public native int recordH264VideoData(long jCppPointerAddress, byte[] datas, int size, boolean isKeyFrame);

    /**
     * sendBroadcastMessage treats a positive result as success.
     */
    private native int sendBroadcastEvent(String data);
}
