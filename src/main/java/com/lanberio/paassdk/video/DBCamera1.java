/*
 * Drives a legacy android.hardware.Camera: it opens the camera by id, configures a 1280x720 NV21
 * preview on a DBCameraSurfaceView, and receives frames into one reused callback buffer. When
 * pushing is on, each frame is copied and posted to a private HandlerThread, where
 * CameraDataEncodeCallback passes it to the engine with its size and rotation. surfaceCreated
 * opens the camera when preview is on, so setPreViewSurface must come before the surface exists.
 * openCamera returns -1 until a holder is set.
 */
package com.lanberio.paassdk.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanberio.paassdk.live.impl.DbyEngineImpl;
import com.lanberio.paassdk.utils.log.DBYLog;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class DBCamera1 extends ICamera implements SurfaceHolder.Callback, Camera.PreviewCallback {


    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private DBCameraSurfaceView cameraSurfaceView;
    private Camera.Parameters parameters;
    /**
     * Sized for one NV21 frame, width * height * 3 / 2 bytes, and handed back to the camera after
     * each frame.
     */
    private byte[] mBuffer;

    private Handler mHandler;
    private static final int WRITE_DATA = 100;
    private static final String TAG = "DBCamera1";
    /**
     * Read on the camera callback thread; while false, frames go back to the camera without being
     * posted.
     */
    private boolean ispush = false;
    private HandlerThread thread;

    /**
     * May be null; every report checks it first.
     */
    CameraStateCallback callback;

    public DBCamera1(Context context, int type, CameraStateCallback callback) {
        super(context, type);
        this.callback = callback;
        initHanlderThread();
    }

    /**
     * Each instance starts its own thread, and release quits it, after which no frames are
     * handled.
     */
    private void initHanlderThread() {
        thread = new HandlerThread("db_camera_thread");
        thread.start();
        mHandler = new Handler(thread.getLooper(), new CameraDataEncodeCallback());
    }


    @Override
    public void setPreViewSurface(SurfaceView view) {
        // The cast requires a DBCameraSurfaceView; any other SurfaceView throws
        // ClassCastException.
        this.cameraSurfaceView = (DBCameraSurfaceView) view;
        surfaceHolder = cameraSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public int openCamera() {
        // getCameraById first releases any camera this instance holds, so openCamera also serves
        // to reopen after changeCamera.
        camera = getCameraById(mCameraId);
        return startcamera(camera);
    }

    /**
     * Returns 0 when granted and -1 otherwise, including for a null context.
     */
    private int checkPermission(Context context, String permission) throws SecurityException {
        boolean granted = false;
        if (context != null) {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            }
        }
        return granted ? 0 : -1;
    }

    /**
     * Returns -5 without camera permission, -1 without a preview surface, -5 when the camera
     * failed to open or setting up the preview fails, and 0 otherwise.
     */
    private int startcamera(Camera camera) {

        if (checkPermission(mContext, Manifest.permission.CAMERA) != 0) {
            if (callback != null)
                callback.cameraStateChangeCallback(3, 2);
            return -5;
        }

        if (surfaceHolder == null) {
            return -1;
        }

        if (camera != null) {
            try {
                if (parameters == null)
                {
                    parameters = camera.getParameters();
                }

                parameters = camera.getParameters();

                // 最大的范围
                List<int[]> fpsRangeList = parameters.getSupportedPreviewFpsRange();
                // Ranges are in fps * 1000 units, and the last supported entry is set unchanged.
                // An empty list throws here, and the catch below turns that into the -5 failure.
                int minFps = fpsRangeList.get(fpsRangeList.size() - 1)[0];
                int maxFps = fpsRangeList.get(fpsRangeList.size() - 1)[1];

                parameters.setPreviewFpsRange(minFps, maxFps);

                setPreviewSize(camera, cameraConfig.videosize.width,  cameraConfig.videosize.height,  cameraConfig.videosize.width /  cameraConfig.videosize.height );
                parameters.setPreviewFormat(ImageFormat.NV21);
                camera.setParameters(parameters);
                // Follows the static size just set by setPreviewSize: 1280 * 720 * 3 / 2 =
                // 1,382,400 bytes.
                mBuffer = new byte[CURRENT_WIDTH * CURRENT_HEIGHT * 3 / 2];
                setCameraOrientation(camera);
                surfaceHolder.addCallback(this);
                camera.setPreviewDisplay(surfaceHolder);
                // With setPreviewCallbackWithBuffer, frames are delivered only while a buffer is
                // queued, so onPreviewFrame must give each buffer back.
                camera.addCallbackBuffer(mBuffer);
                camera.setPreviewCallbackWithBuffer(this);
                camera.startPreview();

            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                DBYLog.e("startcamera has a exception=" + e.getMessage());
                // Releases the half-configured camera so a later openCamera can open it again.
                closeCamera();
                if (callback != null)
                    callback.cameraStateChangeCallback(3, 1);
                return -5;
            }

        } else {
            if (callback != null)
                callback.cameraStateChangeCallback(3, 1);
            return -5;
        }
        if (callback != null)
            callback.cameraStateChangeCallback(1, 0);
        return 0;
    }

    private void setCameraOrientation(Camera camera) {
        int displayOrientation = CameraUtils.getDisplayOrientation(mContext, mCameraId);
        if (displayOrientation > 0 && displayOrientation < 180) {
            camera.setDisplayOrientation(90);
        } else {
            // 0, 180 and 270 are set as they are. Values between 0 and 180 are set to 90.
            camera.setDisplayOrientation(displayOrientation);
        }

    }

    private void setPreviewSize(Camera camera, int idealWidth, int idealHeight,
                                float aspectRatio) {
        //TODO 调整大小，适配不同屏幕
        CURRENT_WIDTH = 1280;
        CURRENT_HEIGHT = 720;
        parameters.setPreviewSize(CURRENT_WIDTH, CURRENT_HEIGHT);
        camera.setParameters(parameters);
    }


    @Override
    public int closeCamera() {
        if (camera != null) {
            try {
                // Callbacks are cleared before stopPreview so no frame arrives during teardown.
                // finally releases the camera even if setPreviewDisplay throws.
                camera.setPreviewCallback(null);
                camera.setPreviewCallbackWithBuffer(null);
                camera.setPreviewDisplay(null);
                camera.stopPreview();
            } catch (IOException e) {
                e.printStackTrace();
                DBYLog.e("closeCamera has a exception=" + e.getMessage());
            } finally {
                camera.release();
                camera = null;
            }
        }
        return 0;
    }

    @Override
    public int release() {
        // The camera is closed first so no new frames are posted. Pending frames are then removed
        // before quitSafely, so the thread stops without encoding them.
        closeCamera();
        if(cameraConfig != null){
            // With the config and engine null, the handler drops any frame it still receives.
            this.cameraConfig = null;
        }
        if(surfaceHolder != null){
            this.surfaceHolder = null;
        }
        if(cameraSurfaceView != null){
            this.cameraSurfaceView = null;
        }
        if(mDbyEngine != null){
            this.mDbyEngine = null;
        }
        if(mBuffer != null){
            this.mBuffer = null;
        }
        if(parameters != null){
            this.parameters = null;
        }
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        if(thread != null){
            thread.quitSafely();
            this.thread = null;
        }
        return 0;
    }

    @Override
    public void startPushStream(boolean push) {
        this.ispush = push;
    }

    private Camera getCameraById(int cameraId) {
        if (camera != null) {
            camera.release();
        }
        Camera camera = null;

        try {
            // Camera.open throws if the camera is in use or missing. That leaves null, which
            // startcamera reports as a failure.
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return camera;
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The delivered buffer becomes mBuffer and is queued again at once, keeping a single
        // buffer cycling.
        this.mBuffer = data;
        camera.addCallbackBuffer(mBuffer);
        if (!ispush) {
            return;
        }
        // Carries a copy, because the camera writes the next frame into the buffer given back above.
        Message.obtain(mHandler, WRITE_DATA, data.clone()).sendToTarget();

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {

            // When preview is false the surface appears without opening the camera. Exceptions are
            // logged and not rethrown.
            if (preview) {
                openCamera();
            }

        } catch (Exception e) {
            e.printStackTrace();
            DBYLog.e(TAG, "surfaceCreated has exception=" + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reapplies orientation when the surface changes, such as after a screen rotation, but
        // only while a camera is open.
        if (cameraSurfaceView != null) {
            if (camera != null) {
                if (preview) {
                    setCameraOrientation(camera);

                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public interface CameraStateCallback {

        /**
         * startcamera calls it with (1, 0) after the preview starts, (3, 1) when the camera could
         * not be opened or set up, and (3, 2) without camera permission.
         */
        void cameraStateChangeCallback(int cameraStateType, int stateCode);
    }


    /**
     * Runs on the db_camera_thread, so encoding never blocks the camera callback.
     */
    class CameraDataEncodeCallback implements Handler.Callback {
        byte[] data;

        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == WRITE_DATA) {
                // Frames that arrive before an engine is set, or after release, are dropped. Both
                // are read once, as release() on another thread nulls them.
                DbyEngineImpl engine = mDbyEngine;
                CameraConfig config = cameraConfig;
                if (engine == null || config == null) {
                    return true;
                }
                data = (byte[]) msg.obj;
                // Recomputed for each frame, so a screen rotation takes effect on the next frame.
                int orientation = CameraUtils.getDisplayOrientation(mContext,mCameraId);

                // For camera id 1 the rotation is mirrored, e.g. 90 becomes 270 while 0 stays 0;
                // other ids pass it unchanged. The input size is the static preview size, and the
                // output size comes from the config.
                engine.recordVideoData(nativeHandle,data, data.length, CURRENT_WIDTH, CURRENT_HEIGHT,
                        mCameraId == 1 ? (orientation == 0 ? 0 : (360 - orientation)) : orientation,
                        config.videosize.width,  config.videosize.height);

            }
            return true;
        }
    }



}
