package com.lanberio.paassdk.live.impl;

import com.lanberio.paassdk.base.BaseCppCallJavaCallback;
import com.lanberio.paassdk.bean.UserBean;

import java.nio.ByteBuffer;

/**
 * Receives events from DbyEngineCppCallJava. User count, kick-off and broadcast messages arrive
 * through its pipeline thread; the other events arrive on the calling thread.
 */
public interface CppCallJavaCallback extends BaseCppCallJavaCallback {

    /**
     * 获取cpp信息
     * */
    void  setDumpProtocol(String protocol);

    /**
     * Audio and video rates arrive already divided by 1024. The frame rate is unchanged.
     */
    void onAvActions(double audioRate,double videoRate,double frameRate);
    /**
     * 初始化视频录制
     *
     * */
    void initVideoRecord(String userId ,long pointerIndex);
    /**
     * 销毁视频录制
     * @param userId
     *
     * */
    void destroyVideoRecord(String userId,long pointerIndex);
    /**
     * 初始化pcm录制
     * @param userId
     */
    void initRecordPcm(String userId,long pointerIndex);

    /**
     *  销毁pcm录制
     */
    void destroyRecordPcm(String userId);
    /**
     * 用户的数量
     *
     * */
    void onlineUserCount(int count);
    
    /**
     * 用户声音上线
     *
     * @param uid
     *            用户 id
     */
    void userMicOnline(String uid);

    /**
     * 用户声音下线
     *
     * @param uid
     */
    void userMicOffline(String uid);

    /**
     * 用户摄像头上线
     *
     * @param uid
     *            用户 id
     */
    int userCameraOline(String uid);

    /**
     * 用户摄像头下线
     *
     * @param uid
     */
    void userCameraOffline(String uid);

    /**
     * 广播信息
     *
     * @param uid
     *            消息来自的 id
     * @param message
     *            消息内容
     */
    void broadCastMessage(String uid, String message);


    /**
     *  该用户上线
     */
    void  clientOnLine (UserBean userBean);

    /**
     *  该用户下线
     */
    void  clientOffLine(String userName);

    /**
     * 账号被踢下线
     */
    void clientkickOff();

    /**
     *   网络延迟回调
     */
    void onNetWorkDelay(int millisec);

    /**
     * 设置设备信息
     */
    String setDevInfo(String info);

    /**
     * Two forms of the same frame delivery, as a ByteBuffer or as a byte array. The other
     * parameters are the same in both.
     */
    void pushVideoBufferData(String userId, ByteBuffer yuv, int mediaType, int width, int height,int rotation);
    void pushVideoByteArrayData(String userId, byte[] yuv, int mediaType, int width, int height,int rotation);

    void playH264VideoData(String userId, byte[] data, int size, int isKeyFrame);

}
