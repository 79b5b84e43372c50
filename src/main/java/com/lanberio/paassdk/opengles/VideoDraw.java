package com.lanberio.paassdk.opengles;

import android.view.SurfaceView;

/**
 * A view paired with the id whose video it shows. Callers pass an API uid; the engines rewrap the
 * same view with the internal stream id or uid that frames are routed by.
 */
public class VideoDraw {
    private final SurfaceView surfaceView;
    private final String uid;

    public VideoDraw(SurfaceView surfaceView, String uid) {
        this.surfaceView = surfaceView;
        this.uid = uid;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public String getUid() {
        return uid;
    }
}
