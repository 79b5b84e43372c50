/*
 * Reply to a video device open request that carries only a result string.
 */
package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;

/**
 * 开启魔盒视频设备
 * 开启终端设备
 */

public class VideoDeviceResp implements Serializable {

    public String result;

    @Override
    public String toString() {
        return "VideoDeviceResp{" +
                "result='" + result + '\'' +
                '}';
    }
}
