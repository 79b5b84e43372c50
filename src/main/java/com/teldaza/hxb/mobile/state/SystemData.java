package com.teldaza.hxb.mobile.state;

import com.teldaza.hxb.mobile.util.Utils;

/**
 * A process-wide singleton holding runtime flags for the camera, Wi-Fi resources, codec readiness,
 * stream mode and hang-up time. It also holds static ids that are computed once. The instance is
 * created eagerly, so getInstance never returns null.
 */
public class SystemData {

    /**
     * Camera release and codec readiness start true; the Wi-Fi flags start false.
     */
    private boolean cameraRelease = true;
    private boolean wifiResPub = false;
    private boolean receiveWifiResState=false;
    private boolean mediaCodecReadyState = true;

    public boolean isCameraRelease() {
        return cameraRelease;
    }

    public void setCameraRelease(boolean cameraRelease) {
        this.cameraRelease = cameraRelease;
    }

    private static SystemData instance = new SystemData();

    private SystemData() {
    }

    public static SystemData getInstance() {
        return instance;
    }

    /**
     * These ids are computed when the class loads; MainActivity reads userId again at each start.
     */
    public static String userId = Utils.getAllCode();
    public static String oldUserId = Utils.getUserId();
    public static String deviceId = DeviceInfo.getDeviceSN();

    /**
     * Static and mutable, shared by all code independently of the singleton instance.
     */
    public static boolean autoAnswer = false;
    public static boolean globalIsAuth = true;

    /**
     * Starts at 0, the same value as StreamMode.SINGLE, until it is set.
     */
    private int streamMode;

    public int getStreamMode() {
        return streamMode;
    }

    public boolean getWifiResPub() {
        return wifiResPub;
    }

    public void setWifiResPub(boolean wifiResPub) {
        this.wifiResPub = wifiResPub;
    }

    public boolean getReceiveWifiResState() {
        return receiveWifiResState;
    }

    public void setReceiveWifiResState(boolean receiveWifiResState) {
        this.receiveWifiResState = receiveWifiResState;
    }

    public boolean getMediaCodecReadyState() {
        return mediaCodecReadyState;
    }

    public void setMediaCodecReadyState(boolean mediaCodeReadyState) {
        this.mediaCodecReadyState = mediaCodeReadyState;
    }

    public void setStreamMode(int streamMode) {
        this.streamMode = streamMode;
    }


    public void setHangupTime(long hangupTime) {
        this.hangupTime = hangupTime;
    }

    //挂断的时间
    private long hangupTime;

    public long getHangupTime() {
        return hangupTime;
    }
}
