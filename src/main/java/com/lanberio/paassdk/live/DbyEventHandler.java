/*
 * Base class for the app's live-engine event callbacks. Every method here has an empty body, so a
 * subclass overrides only the events it needs and the rest are ignored. It adds these events to
 * those of BaseEventHandler. BroadCastMessageHandler is a separate listener, passed with each
 * DbyEngine.sendBroadcastMessage call, that receives the result of that one send.
 */
package com.lanberio.paassdk.live;

import com.lanberio.paassdk.base.BaseEventHandler;
import com.lanberio.paassdk.bean.DBVolumeInfo;
import com.lanberio.paassdk.bean.stats.LocalVideoStats;
import com.lanberio.paassdk.bean.stats.RemoteVideoStats;
import com.lanberio.paassdk.bean.stats.SessionStats;

import java.util.List;

public abstract class DbyEventHandler extends BaseEventHandler {
    private static final String TAG = DbyEventHandler.class.getSimpleName();

     /**
      * Receives the message id of a send result, not the message text, so the caller must keep its
      * own record to match results to messages.
      */
     public interface BroadCastMessageHandler{
        /**发送广播消息后的结果回调*/
        public void onSendBroadCastMessageResult(int msgId);

    }
     /**
      * 本地摄像头状态切换
      * */
     public void onLocalVideoStateChanged(int state, int errorCode){};

     /**
      * 本地麦克风状态切换
      *
      * */
     public void onLocalAudioStateChanged( int state ,int errorCode){};
     
     

     /**
      * 广播信息
      *
      * @param uid
      * @param message
      */
     public void onBroadCastMessage(String uid, String message) {
     };

     /**
      * Gets both the previous and the new role, so a subclass can react to the change without
      * storing the old one.
      */
     public void onClientRoleChanged(int oldRole, int newRole) {
     };
     public void onlineUserCount(int count) {
     };
     public void onNetWorkDelay(int delay) {
     };
     public void onAvActions(double audioRate,double videoRate,double frameRate) {
     };
     
     /**
      * 连接状态变化
      * */
      public void onConnectionStateChanged( int state ){};

     /**
      * 获取会话信息
      * */
     public void getDumpProtocol(String session){ }
     
     /**
      * 网络质量统计
      * @param updateUser 被统计的用户Id
      *@param  txQuality   上行网络质量
      *@param  rxQuality   下行网络质量
      * */
     public void onNetworkQuality(String updateUser ,int txQuality ,int rxQuality){}

    /**
     * 网络质量测试的结果
     * @param quality 网络质量等级
     *
     */
     public void onLastmileQuality(int quality) {};


    /**
     * 说话人音量提示
     *
     * @param speakInfo 各用户的音量信息
     * @param totalVolume  总音量
     */
    public void onAudioVolumeIndication(List<DBVolumeInfo> speakInfo,  int totalVolume){}

    /**
     * 本地视频统计信息
     */
    public void onLocalVideoStatsCallback(LocalVideoStats localVideoStats){}

    /**
     * 远端视频统计信息
     */
    public void onRemoteVideoStatsCallback(RemoteVideoStats remoteVideoStats){}

    /**
     * 会话统计信息
     */
    public void onSessionStatsCallback(SessionStats sessionStats){}

}
