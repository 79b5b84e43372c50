package com.lanberio.paassdk.live.impl;

import android.util.Log;

import com.lanberio.paassdk.bean.DBVolumeInfo;
import com.lanberio.paassdk.bean.UserBean;
import com.lanberio.paassdk.bean.stats.LocalVideoStats;
import com.lanberio.paassdk.bean.stats.RemoteVideoStats;
import com.lanberio.paassdk.bean.stats.SessionStats;
import com.lanberio.paassdk.queue.impl.InvokingPipeline;
import com.lanberio.paassdk.utils.OkhttpUtils;
import com.lanberio.paassdk.utils.log.DBYLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供本地层回调的 Java 入口
 */
public class DbyEngineCppCallJava {
    private static final String TAG = "ygsgsgsdgsgds";
    /**
     * Status code that is also written to the error log before it is forwarded.
     */
    private static final int STOP_ROOM_LOG = 500;
    /**
     * Static, so every instance shares it. It is null before setCpppCallJavaCallback and after
     * release(); queued entry points then drop their event.
     */
    private static InvokingPipeline invokingPipeline;

    public void setCpppCallJavaCallback(CppCallJavaCallback cpppCallJavaCallback) {
        // The callback is static, so setting it here replaces it for every instance.
        DbyEngineCppCallJava.mCallback = cpppCallJavaCallback;
        // Each call creates a new pipeline thread.
        invokingPipeline = new InvokingPipeline("cppcallJavaPipeLine_thread");
    }

    public void setmStatisticsCallback(StatisticsCallback mStatisticsCallback) {
        DbyEngineCppCallJava.mStatisticsCallback = mStatisticsCallback;
    }

    public static  InvokingPipeline getInvokingPipeline(){
        return invokingPipeline;
    }

    public void release() {
        if (invokingPipeline !=null){
            // The pipeline is quit before the callbacks are cleared. The actions queued by
            // OnlineUserCount, clientkickOff, unregisteredFunCallBack and onNetworkQuality check
            // their callback when they run, so they do nothing once it is cleared.
            invokingPipeline.quit();
            invokingPipeline = null;
        }
       
        if (mCallback !=null){
            mCallback = null;
           
        }
        if (mStatisticsCallback !=null){
            mStatisticsCallback = null;
        }
    }
    /**
     *回报房间内用户数目
     * */
    public void OnlineUserCount(int count) {
        // With no pipeline the count is dropped, not delivered on the calling thread. The field is
        // read once, since release() may clear it on another thread.
        InvokingPipeline pipeline = invokingPipeline;
        if (pipeline == null) {
            return;
        }
        pipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                // Checked when the action runs rather than when it is queued, because release()
                // may clear the callback in between.
                if (mCallback != null) {
                    mCallback.onlineUserCount(count);
                }

            }
        });
    }

/**
 * 状态码回调
 * */
    private  void statusCodeCallBack(int code,String msg){
        // Code 500 is also written to the error log. Every code, including 500, is still
        // forwarded.
        if (code == STOP_ROOM_LOG){
            DBYLog.e("cppStop","statusCodeCallBack:  msg="+msg);
        }
        // Delivered on the calling thread, not through the pipeline.
        if (mCallback !=null){
            mCallback.onStatusCode(code,msg);
        }


    }
    

    /**
     * 账号被踢下线
     * */
    private void clientkickOff(){
        InvokingPipeline pipeline = invokingPipeline;
        if (pipeline == null) {
            return;
        }
        pipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (mCallback!=null){
                    mCallback.clientkickOff();
                }
            }
        });
    }

    /**
     * Static, so one callback serves every instance. The entry points below do nothing or return a
     * default when it is null.
     */
    static CppCallJavaCallback mCallback;
    static StatisticsCallback mStatisticsCallback ;
    /**
     * 初始化音频播放
     * @param playName 远端用户的标识
     * @return 始终为 0
     */
    private int initAudioPcm(String playName) {
        if (mCallback!=null){
            mCallback.initAudioPcm(playName);
        }
        // Always 0, whether or not a callback is set.
        return 0;

    }


    /**
     * 播放直播音频
     * @param uid 远端用户的标识
     * @param data pcm格式的数据
     * @param len pcm data的长度
     * @return 播放情况
     */
    private int pushPcmData(int uid, byte[] data, int len) {

        if (mCallback != null) {
            // Returns the callback's result, or 0 when no callback is set.
            return mCallback.playPcmData(data, len);
        }
        return 0;

    }

    /**
     *  初始化音频采集
     * @param pointerIndex 音频采集的地址
     *
     *
     * */
    private void initRecordPcm(String userId,long pointerIndex){
        Log.e(TAG, "initRecordPcm:  " );
        if (mCallback!=null){
          mCallback.initRecordPcm(userId,pointerIndex);
        }


    }

    /**销毁音频采集
     *
     *
     * */
    private void destroyRecordPcm(String userId){
        Log.e(TAG, "destroyRecordPcm: " );
        if (mCallback!=null){
            mCallback.destroyRecordPcm(userId);
        }

    }

    /**
     * 初始化远端视频播放
     *
     * */
    private int initVideoPlay(String playName){
        Log.e(TAG, "initVideoPlay: "+playName+",  instances="+this);
        if (mCallback!=null){
           // Returns the callback's value, or 0 when no callback is set.
           return  mCallback.onRemoteVideoInit(playName);
        }
        return 0;
    }

    /**
     * 初始化h264解码
     * @param playName 远端用户的标识
     *
     * */
    private void initH264VideoPlay(String playName){
        Log.e(TAG, "initH264VideoPlay: "+playName+",  instances="+this);
        if (mCallback!=null){
             // H.264 playback uses the same init as raw video. The return value is discarded here.
             mCallback.onRemoteVideoInit(playName);
        }


    }

    /**
     * 视频的播放回调
     * @param uid 用户的id
     * @param yuv videoData的数据
     * @param width 视频的宽度
     * @param height 视频的高度
     *
     *
     */
    private static void pushVideoData(String uid, ByteBuffer yuv, ByteBuffer u, ByteBuffer v, int width, int height, int ydex) {
        if (mCallback!=null){
            mCallback.playVideoData(uid,yuv,u,v,width,height,ydex);
        }
    }
    private void pushVideoBufferData(String uid, ByteBuffer yuv, int mediaType, int width, int height,int rotation) {
        if (mCallback!=null){
            mCallback.pushVideoBufferData(uid,yuv,mediaType,width,height,rotation);
        }
    }
    private void pushVideoByteArrayData(String uid, byte[] yuv, int mediaType, int width, int height,int rotation) {
        if (mCallback!=null){
            mCallback.pushVideoByteArrayData(uid,yuv,mediaType,width,height,rotation);
        }
    }

    /**h264数据
     * */
    private void pushH264VideoData(String uid, byte[] buff, int size, int isKeyFrame){
        if (mCallback!=null){
            mCallback.playH264VideoData(uid,buff,size,isKeyFrame);
        }
    }

    /**
     *
     * 释放视频播放
     * */
    private void destroyVideoPlayer(String userName) {
        if (mCallback!=null){
            mCallback.destroyVideoPlayer(userName);
        }
    }

    /**
     * 初始化摄像头录制的回调
     *
     * @param pointerIndex c++中摄像头的地址
     * */
    private void initVideoRecord(String userName,long pointerIndex){
        Log.e(TAG, "initVideoRecord: ");
        if (mCallback!=null){
            mCallback.initVideoRecord(userName,pointerIndex);

        }
    }

    /**
     * 初始化h264录制的回调
     *
     * @param pointerIndex c++中摄像头的地址
     * */
    private void initH264oRecord(String userName,long pointerIndex){
       // H.264 recording shares initVideoRecord and destroyVideoRecord with raw recording, so the
       // receiver cannot tell the two apart.
       if (mCallback!=null){
           //底层调用原有的代码即可
           mCallback.initVideoRecord(userName,pointerIndex);

       }
    }

    /**
     * 销毁h264录制
     * */
    private void destroyH264Recorder(String userName, long pointerIndex){
        if (mCallback!=null){
            //底层调用原有的代码即可
            mCallback.destroyVideoRecord(userName,pointerIndex);

        }
    }
    /**
     * 销毁视频录制
     * */
    private void destroyVideoRecord(String userName, long pointerIndex){
        if (mCallback!=null){
            mCallback.destroyVideoRecord(userName,pointerIndex);
        }
    }

    /**
     * 用户上线
     * @param userName 用户名称
     * @param uid 用户Id
     * @param userRole 用户的角色
     * @param apiUid  用户的唯一标识
     * @param ismySelf 是否是自己
     * */
   private void clientOnLine(String userName,String uid,int userRole ,String apiUid,boolean  ismySelf) {
       Log.e(TAG, "clientOnLine: " + uid + "  role=" + userRole + "  apiUid=" + apiUid + "  ismyself=" + ismySelf);
       if (mCallback != null) {
           // The UserBean constructor takes the role first, unlike this method's parameter order.
           UserBean userBean = new UserBean(userRole,userName,uid,apiUid,ismySelf);
           mCallback.clientOnLine(userBean);
       }

   }
    /**
     *  用户下线
     *
     * @param userName 用户名称
     *
     *
     */
    private void clientOffLine(String userName) {
        Log.e(TAG, "clientOffLine: " + userName);
        if (mCallback != null) {
            mCallback.clientOffLine(userName);
        }
    }
    /**
     *  用户音频上线
     *
     * @param uid 用户名称
     *
     *
     */
    private void userMicOnline(String uid) {
        if (mCallback != null) {
            mCallback.userMicOnline(uid);
        }
    }

    /**
     *  用户音频下线
     *
     * @param uid 用户名称
     *
     *
     */
    private void userMicOffline(String uid) {
        if (mCallback != null) {
            mCallback.userMicOffline(uid);
        }
    }

    /**
     * 用户摄像头上线
     *
     *  @param  uid 用户名称
     *
     */
    private int userCameraOline(String uid) {
        if (mCallback != null) {
           // Returns the callback's value, or 0 when no callback is set.
           return  mCallback.userCameraOline(uid);
        }
         return 0;
    }

    /**
     *  用户摄像头下线
     *
     * @param uid 用户名称
     *
     *
     */
    private void userCameraOffline(String uid) {
        if (mCallback != null) {
            mCallback.userCameraOffline(uid);
        }
    }

    /**
     * 设置设备信息
     *
     * @return 回调的结果，参数或回调为空时返回空串
     *
     */
    private String setDevInfo(String info) {
        // A null argument and a missing callback both return an empty string.
        if (info == null) {
            return "";
        }
        if (mCallback == null) {
            return "";
        }
        return mCallback.setDevInfo(info);
    }

   

    private void pushCpplog(String json, String url) {

        // Posts the JSON body to the URL passed in by the caller.
        OkhttpUtils.getInstance().postJson(url, json);
    }


    private void unregisteredFunCallBack(String eventName,String messageObject){
       // Only clientBroadcast events are handled. Other event names are ignored.
       if ("clientBroadcast".equals(eventName)) {
            //自定义的消息通道
           JSONArray jsonArray;
            try {
                  // Expected shape is a JSON array: element 2 is the sender name, and element 3 is
                  // an object with its type under "t" and its body under "d".
                  jsonArray = new JSONArray(messageObject);
                String uid = (String) jsonArray.get(2);
                JSONObject jsonObject = jsonArray.getJSONObject(3);
                // Only messages of type "channel" are delivered.
                if (MessageConstant.BROADCAST_TYPE_CHANNEL.equals(jsonObject.getString(MessageConstant.BROADCAST_TYPE_NAME))) {
                    final String messageContent = jsonObject.getString(MessageConstant.BROADCAST_MESSAGE_CHANNEL_MESSAGE_BODY);
                    // The message is already parsed but is dropped if the pipeline is gone.
                    InvokingPipeline pipeline = invokingPipeline;
                    if (pipeline == null) {
                        return;
                    }
                    pipeline.queueEvent(new InvokingPipeline.Action() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.broadCastMessage(uid, messageContent);
                            }

                        }
                    });
                }

                } catch (Exception e) {
                // Any parse or cast failure, such as an array shorter than four elements or a
                // non-string at index 2, is printed and the message dropped.
                e.printStackTrace();
                }
           }

    }

   /* 音频码率、视频码率、视频帧率
    * */
  private void avAction(double audioRate, double videoRate,double frameRate){
      if (mCallback !=null){
            //码率除以 1024 换算
          mCallback.onAvActions(audioRate/1024.0, videoRate/1024.0,frameRate);
      }
  }
 //网络延迟，两次回调间隔不足 2 秒时不回调

    private void showNetworkDelay(int delayMs){
        long time = System.currentTimeMillis();
        // The timestamp is refreshed only on a delivery, so a delay is delivered when 2000 ms have
        // passed since the last one delivered: calls at 0, 1500 and 3000 ms deliver the first and
        // the last.
        if (time-showNetworkDelaytime<2000){
            return;

        }else {
            showNetworkDelaytime = time;
        }

        // This only checks for release(). The delay is delivered on the calling thread, not
        // queued.
        if (invokingPipeline == null) {
            return;
        }
        if (mCallback!=null){
            mCallback.onNetWorkDelay(delayMs);
        }

    }
    /**
     * 直播状态日志的反馈
     *
     * @param msg 内部传递过来的信息
     *
     *
     */
    public void statusLogCallback(String msg) {

    }

    private void showPrettyLog(String msg){
       DBYLog.d(msg);
    }

    private void initRoomActivityPolicy(HashMap<String ,String > policy){

    }

    /**
     * Time in ms of the last delay that showNetworkDelay delivered. It belongs to each instance,
     * unlike the static callbacks.
     */
    long showNetworkDelaytime = 0;

    /**
     * 远端统计信息回调
     *
     * @param remoteVideoStats {@link RemoteVideoStats} 对象
     ***/
    private void remoteVideoStatsCallback(Object remoteVideoStats) {
        // The cast runs before the null check, so an object of another type throws
        // ClassCastException even when no callback is set. A null passes through.
        RemoteVideoStats tempRemoteVideoStats = (RemoteVideoStats)remoteVideoStats;
        if (mStatisticsCallback!=null){
            mStatisticsCallback.remoteVideoStatsCallback(tempRemoteVideoStats);
        }
    }

    /**
     * 本地视频统计信息的回调
     *
     * @param localVideoStats {@link LocalVideoStats} 对象
     * */
    private void localVideoStatsCallback(Object localVideoStats) {
        // Same cast-before-check order as the remote statistics above.
        LocalVideoStats tempLocalVideoStats = (LocalVideoStats) localVideoStats;
        if (mStatisticsCallback!=null){
            mStatisticsCallback.localVideoStatsCallback(tempLocalVideoStats);
        }
    }

    /**
     * 会话统计信息的回调
     *
     * @param sessionStats {@link SessionStats} 对象
     *****/

    private void sessionStatsCallback(Object sessionStats) {
        // Same cast-before-check order as the remote statistics above.
        SessionStats tempStats = (SessionStats) sessionStats;
        if (mStatisticsCallback!=null){
            mStatisticsCallback.sessionStatsCallback(tempStats);
        }
    }

    /**网络质量函数*/
    private void onNetworkQuality( String updateUser , int txQuality , int rxQuality) {
        // Queued like the user count. The statistics callback is checked when the action runs.
        InvokingPipeline pipeline = invokingPipeline;
        if (pipeline == null) {
            return;
        }
        pipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                if (mStatisticsCallback != null) {
                    mStatisticsCallback.showNetworkQuality(updateUser, txQuality, rxQuality);
                }
            }
        });
    
    }
    private void onLastmileQuality(int quality) {
        // Delivered on the calling thread, without the pipeline.
        if (mStatisticsCallback==null){
            return;
        }
        mStatisticsCallback.onLastmileQuality(quality);
    }

    private void onAudioVolumeIndication(Object volumeInfos,  int totalVolume) {
       // The list is copied before the callback check, so a null volumeInfos throws even with no
       // statistics callback. The receiver gets a new list whose elements are shared with volumeInfos.
       ArrayList<DBVolumeInfo> speakInfo = new ArrayList<>((List<DBVolumeInfo>)volumeInfos);
        if (mStatisticsCallback==null){
            return;
        }
        mStatisticsCallback.onAudioVolumeIndication( speakInfo,  totalVolume);
    }

    private void setDumpProtocol(String protocol){

        if (mCallback == null) {
            return;
        }
        mCallback.setDumpProtocol(protocol);

    }
}
