package com.teldaza.hxb.mobile.state;

import android.content.Context;
import android.provider.Settings;

import com.teldaza.hxb.mobile.Appli;

/**
 * Identity of this device.
 */
public class DeviceInfo {

    /**
     * The device's ANDROID_ID (a serial number apps may read); "" before the application context
     * exists.
     */
    public static String getDeviceSN() {
        Context context = Appli.getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
