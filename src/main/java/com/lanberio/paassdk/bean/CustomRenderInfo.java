/*
 * Mutable record that links a user and a device name to a DBIVideoCustomRender, plus two integer
 * type codes.
 */
package com.lanberio.paassdk.bean;

import com.lanberio.paassdk.media.DBIVideoCustomRender;

public class CustomRenderInfo {

    private String uid; //用户ID
    private String apiUid;
    private String deviceName;//设备名称
    private DBIVideoCustomRender render;
    /**
     * The constructor does not set this field, so it stays 0 until setMidiaBufferType is called.
     */
    private int midiaBufferType;
    /**
     * The constructor does not set this field either; it stays 0 until setMediaFrameType is
     * called.
     */
    private int mediaFrameType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getApiUid() {
        return apiUid;
    }

    public void setApiUid(String apiUid) {
        this.apiUid = apiUid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public DBIVideoCustomRender getRender() {
        return render;
    }

    public int getMidiaBufferType() {
        return midiaBufferType;
    }

    public void setMidiaBufferType(int midiaBufferType) {
        this.midiaBufferType = midiaBufferType;
    }

    public void setRender(DBIVideoCustomRender render) {
        this.render = render;
    }

    public int getMediaFrameType() {
        return mediaFrameType;
    }

    public void setMediaFrameType(int mediaFrameType) {
        this.mediaFrameType = mediaFrameType;
    }

    /**
     * Only the four identity and render fields are set here; both type codes keep their default of
     * 0.
     */
    public CustomRenderInfo(String uid, String apiUid, String deviceName, DBIVideoCustomRender render) {
        this.uid = uid;
        this.apiUid = apiUid;
        this.deviceName = deviceName;
        this.render = render;
    }
}
