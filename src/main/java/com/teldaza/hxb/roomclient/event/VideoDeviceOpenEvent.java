/*
 * Counterpart of the close event, for opening video devices. It has the same public room and
 * deviceNames fields and the same toString shape under its own label.
 */
package com.teldaza.hxb.roomclient.event;

import com.teldaza.hxb.roomclient.RoomBean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 开启魔盒视频设备
 * 开启终端服务[poll]
 */

public class VideoDeviceOpenEvent implements Serializable {

    public RoomBean room;

    public String[] deviceNames;

    @Override
    public String toString() {
        return "VideoDeviceOpenEvent{" +
                "room=" + room +
                ", deviceNames=" + Arrays.toString(deviceNames) +
                '}';
    }
}
