/*
 * Event asking the terminal to close video devices. The RoomBean and the device names sit in
 * public fields, and toString prints the array contents.
 */
package com.teldaza.hxb.roomclient.event;

import com.teldaza.hxb.roomclient.RoomBean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 关闭魔盒视频设备
 * 关闭终端服务[poll]
 */

public class VideoDeviceCloseEvent implements Serializable {

    public RoomBean room;

    public String[] deviceNames;

    @Override
    public String toString() {
        return "VideoDeviceCloseEvent{" +
                "room=" + room +
                ", deviceNames=" + Arrays.toString(deviceNames) +
                '}';
    }
}
