/*
 * Keeps the last video size, rotation and aspect mode set on it. doMeasure turns a view's measure
 * specs into the size read back by getMeasureWidth and getMeasureHeight, so it has to run before
 * those getters mean anything.
 */
package com.lanberio.paassdk.utils;

import android.view.View;

/**
 * Measures a video view from its measure specs, the video size, its rotation and the aspect
 * ratio mode.
 */
public class RenderUtils {
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private AspectRatio aspectRatio = AspectRatio.FIT;
    private int measureWidth;
    private int measureHeight;

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setVideoRotation(int rotation) {
        videoRotation = rotation;
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = videoWidth;
        int height = videoHeight;
        // A rotation of 90 or 270 swaps the sides, so a 1280x720 video turned 90 degrees is
        // measured as 720x1280.
        if (videoRotation == 90 || videoRotation == 270) {
            width = videoHeight;
            height = videoWidth;
        }
        measureWidth = View.getDefaultSize(width, widthMeasureSpec);
        measureHeight = View.getDefaultSize(height, heightMeasureSpec);
        // An unknown video size or FILL keeps the size getDefaultSize gave, so the video is
        // stretched to the space.
        if (width <= 0 || height <= 0 || aspectRatio == AspectRatio.FILL) {
            return;
        }
        // Shrinks the longer side so the video's ratio fits inside the space.
        if ((long) measureWidth * height > (long) measureHeight * width) {
            // The products are taken as long so large sizes can't overflow int. For example, space
            // 1920x1080 with video 720x1280: 1920*1280 > 1080*720, so width = 1080*720/1280 = 607.
            measureWidth = (int) ((long) measureHeight * width / height);
        } else {
            // For example, space 1080x1080 with video 1280x720: 1080*720 is not above 1080*1280,
            // so height = 1080*720/1280 = 607.
            measureHeight = (int) ((long) measureWidth * height / width);
        }
    }

    public int getMeasureWidth() {
        return measureWidth;
    }

    public int getMeasureHeight() {
        return measureHeight;
    }
}
