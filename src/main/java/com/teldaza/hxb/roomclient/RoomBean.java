/*
 * Serializable data holder for one room: its id, joined and called session lists, video and audio
 * devices, timing values and a status code.
 */
package com.teldaza.hxb.roomclient;

import java.io.Serializable;
import java.util.Arrays;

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
        // Uses Arrays.toString so array contents are printed rather than array identities; a null
        // array prints as null.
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
