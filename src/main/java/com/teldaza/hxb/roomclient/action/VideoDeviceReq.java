/*
 * Request to open video devices in a room, naming the roomId and the devices. toString prints the
 * contents of the names array.
 */
package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 开启魔盒视频设备
 * 开启终端设备
 */

public class VideoDeviceReq implements Serializable {

    public String roomId;
    public String[] deviceNames;

    @Override
    public String toString() {
        return "VideoDeviceReq{" +
                "roomId='" + roomId + '\'' +
                ", deviceNames=" + Arrays.toString(deviceNames) +
                '}';
    }
}
