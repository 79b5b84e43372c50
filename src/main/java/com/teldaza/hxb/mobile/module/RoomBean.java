package com.teldaza.hxb.mobile.module;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Serializable room record with public, unvalidated fields for session and device id arrays, three
 * long time values and a stat code.
 */
public class RoomBean implements Serializable {
    public String id;
    public String[] sessionsJoin;
    public String[] sessionsCall;
    public String[] videoDevices;
    public String[] audioDevices;
    public long createTime;
    public long endTime;
    public long duration;
    public int stat;

    @Override
    public String toString() {
        // Arrays.toString prints each element and writes "null" for a null array, so logging a
        // partly filled bean does not throw.
        return "RoomBean{" +
                "id='" + id + '\'' +
                ", sessionsJoin=" + Arrays.toString(sessionsJoin) +
                ", sessionsCall=" + Arrays.toString(sessionsCall) +
                ", videoDevices=" + Arrays.toString(videoDevices) +
                ", audioDevices=" + Arrays.toString(audioDevices) +
                ", createTime=" + createTime +
                ", endTime=" + endTime +
                ", duration=" + duration +
                ", stat=" + stat +
                '}';
    }
}
