/*
 * Answers whether a camera runs at the camera2 LEGACY hardware level. It looks up the camera's
 * characteristics through the system CameraManager and compares INFO_SUPPORTED_HARDWARE_LEVEL with
 * LEGACY. It also extends ICamera, so it can stand where a camera object is expected.
 */
package com.lanberio.paassdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.SurfaceView;

public class DBCamera2 extends ICamera {


    public DBCamera2(Context context, int type) {
        super(context, type);
    }


    static boolean isOldDevice(Context context, int id) {
        boolean isLegacy;
        try {

            CameraCharacteristics characteristics = getCameraCharacteristics(context, id);
            // Errors thrown here give true, such as the camera2 classes missing before API 21 or a
            // null hardware level being unboxed. A lookup failure inside getCameraCharacteristics
            // returns null instead, which gives false.
            isLegacy = characteristics != null && characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
        } catch (Throwable e) {
            isLegacy = true;
        }
        return isLegacy;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static CameraCharacteristics getCameraCharacteristics(Context context, int id) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics;
        try {
            // camera2 names cameras by string, so the int id is converted; for example, 1 becomes
            // "1".
            characteristics = manager.getCameraCharacteristics(Integer.toString(id));
        } catch (Exception e) {
            characteristics = null;
        }
        return characteristics;
    }

    @Override
    public void setPreViewSurface(SurfaceView view) {

    }

    @Override
    public int openCamera() {
        return 0;
    }

    @Override
    public int closeCamera() {
        return 0;
    }

    @Override
    public int release() {
        return 0;
    }

    @Override
    public void startPushStream(boolean ispush) {

    }
}
