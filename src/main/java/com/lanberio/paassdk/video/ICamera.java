/*
 * Base for camera implementations, holding their shared state: context, camera id, config, engine,
 * native handle and the preview flag. Callers set these through the setters before opening.
 * changeCamera toggles the id between 0 and 1 and reopens the camera.
 */
package com.lanberio.paassdk.video;

import android.content.Context;
import android.view.SurfaceView;

import com.lanberio.paassdk.live.impl.DbyEngineImpl;

public  abstract  class ICamera {
    protected CameraConfig cameraConfig = new CameraConfig();
    protected DbyEngineImpl mDbyEngine;
    /**
     * Static, so a preview size set by any instance applies to all of them; DBCamera1 sets
     * 1280x720 when it starts.
     */
    protected static int CURRENT_HEIGHT = 240;
    protected static int CURRENT_WIDTH = 320;
    protected Context mContext;
    protected static final int PREVIEWFPS = 15000;
    protected int mCameraId = 0;
    protected long nativeHandle;
    protected boolean preview = true;


    public ICamera(Context context,int type){
        // Keeps the application context rather than the one passed in.
        this.mContext = context.getApplicationContext();
        mCameraId = type;
    }
    public  abstract void setPreViewSurface(SurfaceView view);

    public  abstract  int openCamera();

    public  abstract  int closeCamera();

    public abstract int release();

    public  abstract void startPushStream(boolean ispush);
    public void setNativeHandle(long handle){
        this.nativeHandle = handle;
    }

    public void setCameraConfig(CameraConfig sizeConfig){
        this.cameraConfig = sizeConfig;
    }

    public void setDbyEngine(DbyEngineImpl dbyEngine){
        this.mDbyEngine = dbyEngine;
    }
    public void setpreView(boolean preview) {
        this.preview = preview;
    }



    /**
     * Any id other than 1 switches to 1, e.g. 2 becomes 1. The result of openCamera is dropped,
     * and only the new id is returned.
     */
    public int changeCamera(){

        if(mCameraId == 1){
            mCameraId = 0;
        }else {
            mCameraId = 1;
        }
        openCamera();

        return mCameraId;
    }


}
