/*
 * Builds the camera implementation; each call returns a new DBCamera1 for the given camera id and
 * state callback.
 */
package com.lanberio.paassdk.video;

import android.content.Context;
import android.os.Build;

public class CameraFactory {
    public static ICamera createCamera(Context context, int type, DBCamera1.CameraStateCallback callback) {
        return new DBCamera1(context, type, callback);
    }

    private static boolean isNewApi() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }
}
