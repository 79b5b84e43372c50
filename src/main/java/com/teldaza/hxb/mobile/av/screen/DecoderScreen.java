/*
 * Identifies one remote device's decoded stream by decoderName, built once in the constructor.
 * equals and hashCode use only decoderName, so two screens for the same uid and device name are
 * equal in lists and maps. The decode format is the same for every device: "video/avc" at
 * 1280x720.
 */
package com.teldaza.hxb.mobile.av.screen;

import com.teldaza.hxb.mobile.ui.call.AVDevice;

/**
 * The decoded H.264 video of one remote device. Its decoderName, "uid_deviceName", is the key
 * incoming packets are matched against.
 */
public class DecoderScreen implements Screen {
    private static final int DECODE_WIDTH = 1280;
    private static final int DECODE_HEIGHT = 720;

    private final String deviceUid;
    private final String deviceName;
    public final String decoderName;

    public DecoderScreen(AVDevice device) {
        this.deviceUid = device.getUid();
        this.deviceName = device.getDeviceName();
        // For example, uid "0001234" and device "frontCameraHD" give "0001234_frontCameraHD".
        this.decoderName = deviceUid + "_" + deviceName;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDecoderMimeType() {
        return "video/avc";
    }

    public int getDecodeWidth() {
        return DECODE_WIDTH;
    }

    public int getDecodeHeight() {
        return DECODE_HEIGHT;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DecoderScreen && ((DecoderScreen) o).decoderName.equals(decoderName);
    }

    @Override
    public int hashCode() {
        return decoderName.hashCode();
    }

    @Override
    public String toString() {
        return "DecoderScreen{" + decoderName + '}';
    }
}
