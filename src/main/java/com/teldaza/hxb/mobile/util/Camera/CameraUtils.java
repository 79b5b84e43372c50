/*
 * Static helpers that fill in a Camera.Parameters object before the caller applies it with
 * setParameters; neither helper touches the camera itself.
 */
package com.teldaza.hxb.mobile.util.Camera;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class CameraUtils {

    private static final String TAG = "CameraUtils";

    /**
     * Takes the exact width x height if it is listed; otherwise it falls back to the preferred
     * size for video, and if that is null too the parameters keep their current preview size. Both
     * loops walk the same supported list, the first only to log it.
     */
    public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
        Camera.Size ppsfv = parms.getPreferredPreviewSizeForVideo();
        if (ppsfv != null) {
            Log.d(TAG, "Camera preferred preview size for video is " +
                    ppsfv.width + "x" + ppsfv.height);
        }

        for (Camera.Size size : parms.getSupportedPreviewSizes()) {
            Log.d(TAG, "supported: " + size.width + "x" + size.height);
        }

        for (Camera.Size size : parms.getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) {
                parms.setPreviewSize(width, height);
                return;
            }
        }

        Log.w(TAG, "Unable to set preview size to " + width + "x" + height);
        if (ppsfv != null) {
            parms.setPreviewSize(ppsfv.width, ppsfv.height);
        }
    }

    /**
     * Works in thousandths of a frame per second, so 30 fps is 30000. Only a fixed range such as
     * {30000, 30000} is set; otherwise nothing is changed and the current range is reported, so
     * {15000, 30000} gives 30000, its upper bound.
     */
    public static int chooseFixedPreviewFps(Camera.Parameters parms, int desiredThousandFps) {
        List<int[]> supported = parms.getSupportedPreviewFpsRange();

        for (int[] entry : supported) {
            if ((entry[0] == entry[1]) && (entry[0] == desiredThousandFps)) {
                parms.setPreviewFpsRange(entry[0], entry[1]);
                return entry[0];
            }
        }

        int[] tmp = new int[2];
        parms.getPreviewFpsRange(tmp);
        int guess;
        if (tmp[0] == tmp[1]) {
            guess = tmp[0];
        } else {
            guess = tmp[1];
        }

        Log.d(TAG, "Couldn't find match for " + desiredThousandFps + ", using " + guess);
        return guess;
    }

}
