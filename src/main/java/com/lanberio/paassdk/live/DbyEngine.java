package com.lanberio.paassdk.live;

import android.content.Context;
import android.view.SurfaceView;

import com.lanberio.paassdk.live.impl.DbyEngineImpl;
import com.lanberio.paassdk.live.impl.config.ExtraConfig;
import com.lanberio.paassdk.media.DBAudioSource;
import com.lanberio.paassdk.media.DBIVideoCustomRender;
import com.lanberio.paassdk.media.DBVideoSource;
import com.lanberio.paassdk.opengles.VideoDraw;
import com.lanberio.paassdk.video.CameraConfig;

/**
 * <h1>直播引擎类</h1>
 * <p>直播引擎类是直播能力的主要接口类。</p>
 */
public abstract class DbyEngine {

    /**
     * Holds the one shared engine. Because it is static, calling destroy() on any engine reference
     * clears it for every caller.
     */
    private static DbyEngineImpl mInstance;

    /**
     * 创建引擎实例
     * <p>实例只创建一次，之后返回同一个实例。
     *
     * @param context 上下文
     * @param appId     App ID
     * @param appKey    应用密钥
     * @param eventHandler 事件回调
     * @return 引擎实例；context 为 null 或本地库初始化失败时返回 null
     */
    public static synchronized DbyEngine createInstance(Context context, String appId, String appKey, DbyEventHandler eventHandler) {
        // The native library check runs on every call, even when an engine already exists. If
        // initNative fails, the caller gets null instead of the existing engine.
        if(context == null || !DbyEngineImpl.initNative() ) {
            return null;
        }
        // Only the first successful call uses its arguments. Later calls get the same engine, and
        // their appId, appKey and eventHandler are ignored.
        if(mInstance == null) {   
            mInstance = new DbyEngineImpl(context, appId, appKey, eventHandler);
        }
        return mInstance;
    }
    /**
     * 释放引擎实例
     * */
    public void destroy() {
        // Only the static reference is cleared. The next createInstance builds a new engine from
        // its own arguments.
        if(mInstance!=null) {
            mInstance = null;
        }
    }

    /**
     * 设置频道模式
     * @param profile 频道模式Id
     * @return
     *     0: 方法调用成功 <br>
     *     <0: 方法调用失败
     */
    public abstract int setChannelProfile(int profile);


    /**
     * 设置用户角色
     * @param role 用户角色
     * @return 0 方法调用成功 <br>
     *     <0：方法调用失败
     */
    public abstract int setClientRole(int role);

    /**
     *加入频道
     *
     * @param channel channel_id
     * @param uid     用户Id
     * @param userName 用户昵称
     */
    public abstract void joinChannel(String channel,String uid,String userName);


    /**
     *离开频道
     */
    public void  leaveChannel(){

    }

    /**
     * 加入频道耗时的信息接口，默认不做处理
     * */
    public void testInChannelTime(long time){

    }

    /***
     * 创建一个渲染View供视频使用 (video view)
     * @param isLocal  为true 表示创建本地渲染view ，false 则是远端渲染view
     * */
    public abstract SurfaceView createRenderView(boolean isLocal);

    /**
     * 切换摄像头
     * */
    public abstract int switchCamera();

    /**
     * 开始预览
     * @param deviceName 启动预览的设备名
     * */
    public abstract int startPreview(String deviceName);

    /**停止预览
     * @param deviceName 停止预览的设备名
     * */
    public abstract int stopPreView(String deviceName);
    /**
     *暂停
     */
    public abstract void pause();
    /**
     * 恢复
     */
    public abstract void recovery();

    /**
     * 停止/重启 本地音频采集
     * @param enabled true: 恢复本地音频采集，false: 暂停本地音频采集。<br>
     * @return 方法调用是否成功
     */
    public abstract boolean enableLocalAudio(boolean enabled);

    /**
     * 停止/重启 指定用户的本地音频采集
     * @param deviceName  设备名
     * @param enabled 如果要启用本地语音采集，则设置为true
     * @return 方法调用是否成功
     */
    public abstract boolean enableLocalAudio(String deviceName,boolean enabled);

    /**
     * 发送广播消息
     * <p>使用该方法可以对频道内其他所有用户发送广播消息</p>
     * @param message 发送消息的内容
     * @param broadCastMessageHandler 发送结果回调
     *
     * @return  0 方法调用成功 <br>
     *     < 0 方法调用失败
     */
    public abstract int sendBroadcastMessage(String message,DbyEventHandler.BroadCastMessageHandler broadCastMessageHandler);

    /**
     * 停止/重启 本地视频采集
     * @param enable true 重启本地视频采集 <br>false 停止本地视频采集
     * @return  0 方法调用成功 <br>
     *     < 0：方法调用失败
     */
    public abstract int enableLocalCamera(boolean enable);

    /**
     * 停止/重启 指定用户的本地视频采集
     * @param deviceName 设备名
     * @param enable true 重启本地视频采集 <br>false 停止本地视频采集
     * @return  0 方法调用成功 <br>
     *     < 0：方法调用失败
     */
    public abstract int enableLocalCamera(String deviceName,boolean enable);


    /**
     * 停止/重启 本地视频推流
     * @param deviceName 设备名
     * @param enable true 推流 <br>false 停止推流
     * @return  0 方法调用成功 <br>
     *     < 0：方法调用失败
     */
    public abstract int pushLocalVideoStream(String deviceName,boolean enable);
    
    /**
     * 设置本地渲染View
     * 
     * @param local 传入一个videoView {@link VideoDraw}
     * @return
     *         0:设置成功<br>
     *         <0: 设置失败
     */
    public abstract int setLocalVideo(VideoDraw local);


    /**
     * 设置远端用户视频的自定义渲染器
     * @param userId 用户Id
     * @param deviceName 设备名
     * @param renderer 自定义渲染器
     * @return
     *     <0:设置失败<br>
     *     =0:设置成功<br>
     */
    public abstract int setRemoteVideoCustomRenderer(String userId,String deviceName,DBIVideoCustomRender renderer);


    public abstract int setRemoteVideoCustomRenderer(String userId,DBIVideoCustomRender renderer);

    /**
     * 设置远端用户的渲染view
     * @param deviceName 设备名
     * @param remote 传入一个videoView {@link VideoDraw}
     *
     */
    public abstract int setRemoteVideo(String deviceName,VideoDraw remote);
    /**
     * 设置远端的渲染view
     * @param remote 传入一个videoView {@link VideoDraw}
     *
     */
    public abstract int setRemoteVideo(VideoDraw remote);

    /**
     * 启用说话人音量提示
     * <p>音量通过 onAudioVolumeIndication 回调</p>
     *
     * @param interval 时间间隔  (单位ms)
     * @param reportLocal  是否同时提示本地音量
     * @return
     *     0: 方法调用成功<br>
     *     <0: 方法调用失败
     */
    public abstract int enableAudioVolumeIndication(int interval,boolean reportLocal);


    /**
     * 启用网络质量测试
     * <p>配合onLastmileQuality使用</p>
     * @return
     *     0: 方法调用成功<br>
     *     <0: 方法调用失败
     */
    public abstract int enableLastmileTest();

    /**
     * 关闭网络质量测试
     * @return
     *     0: 方法调用成功<br>
     *     <0: 方法调用失败
     */
    public abstract int disableLastmileTest();

    /**
     * 设置直播的额外配置
     * */
    public abstract int setExtraConfig(ExtraConfig config);


    /**
     * 设置自定义视频源、音频源
     * */
    public abstract int setDBVideoSource(DBVideoSource source);
    public abstract int setDBAudioSource(DBAudioSource source,boolean internalEchoCancellation);

    /**
     * 设置摄像头相关配置
     * */
    public abstract boolean setCameraConfig(CameraConfig config);

    /**
     * 设置默认音频路由是否为扬声器
     */
    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean enabled);

    /**
     * 设置是否接收指定远端用户的音频流
     * @param userId 用户Id
     * @param deviceName 设备名
     * @param mute 是否屏蔽
     *
     */
    public abstract int muteRemoteAudioStream(String userId ,String deviceName, boolean mute);

    public abstract int muteRemoteVideoStream(String userId,String deviceName,boolean mute);

    /**
     * 启用/关闭双流模式
     * @param enabled 是否启用
     * @return
     */
    public abstract int enableDualStreams( boolean enabled);

    /**
     * 动态切换此用户接收大小流
     * @param userId 用户Id
     * @param streamType 需要切换的流类型
     * @return
     */
    public abstract int setRemoteVideoStreamType(String userId,int streamType);
}
