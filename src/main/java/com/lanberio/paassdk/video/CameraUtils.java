/*
 * Computes the clockwise rotation for a Camera preview from the camera's mounting angle and the
 * current screen rotation, mirroring the result for front-facing cameras. It returns 90 when no
 * default display is available.
 */
package com.lanberio.paassdk.video;

import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class CameraUtils {
    public static int getDisplayOrientation(Context context,int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if(d ==null){
            return 90;
        }
        switch (d.getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }

        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 with the screen at 90 gives (270 + 90) % 360
            // = 0, then (360 - 0) % 360 = 0.
            result = (info.orientation + rotation) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else {  // back-facing
            // Example: a back camera mounted at 90 with the screen at 270 gives (90 - 270 + 360) %
            // 360 = 180.
            result = (info.orientation - rotation + 360) % 360;
        }
        return result;
    }
}
