/*
 * Drives the front camera as a single shared instance. openCamera configures it, and
 * setPreviewTexture attaches a SurfaceTexture and starts the preview. Each NV21 preview frame is
 * handed to an AvcEncoder, whose output goes through cameraCallback to the EncoderCallback given
 * to setEncoderCallback. Calls must come in that order: setPreviewTexture throws when no camera is
 * open, and the encoder is only built once the preview starts. isCameraOn and mCameraDataCallback
 * decide what leaves the encoder, and stopCamera undoes the chain and releases the camera.
 */
package com.teldaza.hxb.mobile.util.Camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.teldaza.hxb3288a.av.player.PreviewOnSurfaceCreatedHandler;

import java.io.IOException;
import java.util.List;

public class CameraHandle implements PreviewOnSurfaceCreatedHandler {
    private static final String TAG = "CameraHandle";
    private static final int REQ_CAMERA_WIDTH = 1280;
    private static final int REQ_CAMERA_HEIGHT = 720;
    private static final int REQ_CAMERA_FPS = 30;
    /**
     * Passed to the AvcEncoder constructor next to the fps; 1 * 1024 * 1024 = 1,048,576.
     */
    private static final int REQ_CAMERA_ENCODE_BITS = 1 * 1024 * 1024;

    //小视频编码数据
    private static final int ENCODER_SMALL_VIDEO_WIDTH = 640;
    /**
     * The 640x480 pair is only reported to the EncoderCallback with each packet; the encoder
     * itself is sized from the camera preview.
     */
    private static final int ENCODER_SMALL_VIDEO_HEIGHT = 480;
    private static final int ENCODER_SMALL_RATE = 25;//25fps
    private static final int ENCODER_SMALL_BIT_RATE = 512 * 1024;//小视频编码码率
    public static final String DEVICE_SMALL_NAME = "";

    /**
     * Volatile because setEncoderCallback writes it on the caller's thread while cameraCallback
     * may read it on another.
     */
    private volatile EncoderCallback mCameraDataCallback;

    private static CameraHandle mInstance = new CameraHandle();

    /**
     * Returns the instance built when the class loads; there is no lazy creation, so the lock only
     * serialises callers.
     */
    public static synchronized CameraHandle getInstance() {
        return mInstance;
    }

    /**
     * Starts true, is set true again by each successful openCamera and false by stopCamera; while
     * false, cameraCallback drops encoded packets even though the encoder keeps running.
     */
    private boolean isCameraOn = true;
    public boolean isCameraOn() {
        return isCameraOn;
    }
    public void setCameraOn(boolean cameraOn) {
        isCameraOn = cameraOn;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    Camera mCamera;
    /**
     * Returns false only when the camera cannot be opened. Otherwise it asks for auto focus when
     * listed, a 1280x720 preview if supported, a fixed 30 fps range (30 * 1000 = 30000, since the
     * API counts thousandths of a frame) and NV21 frames, all applied in one setParameters call.
     */
    public boolean openCamera()
    {
        mCamera = safeCameraOpen(Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (mCamera == null) {
            return false;
        }
        isCameraOn = true;

        setCameraDisplayOrientation(mCamera, Camera.CameraInfo.CAMERA_FACING_FRONT);

        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();

        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        CameraUtils.choosePreviewSize(parameters, REQ_CAMERA_WIDTH, REQ_CAMERA_HEIGHT);

        // The returned fps is ignored; when no fixed 30000 range is listed, the camera keeps its
        // current range.
        CameraUtils.chooseFixedPreviewFps(parameters, REQ_CAMERA_FPS * 1000);
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        return true;
    }

    /**
     * Any exception from Camera.open is logged and swallowed, so the caller sees null and
     * openCamera returns false.
     */
    private Camera safeCameraOpen(int id) {
        Camera camera = null;
        try {

            camera = Camera.open(id);

            if (camera == null)
            {
                Log.d(TAG, "No front-facing camera found; opening default");
                camera = Camera.open(id);
            }
            if (camera == null)
            {
                throw new RuntimeException("Unable to open camera");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to open Camera");
            e.printStackTrace();
        }

        return camera;
    }

    /**
     * degrees is fixed at 0, so only the sensor mounting angle counts. A front sensor at 270 gives
     * (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90 to undo the mirroring; a back sensor at
     * 90 gives 90.
     */
    private void setCameraDisplayOrientation(Camera camera,int cameraId) {
        if(camera == null)
        {
            Log.d(TAG, "Cannot set orientation. mCamera is null.");
            throw new RuntimeException("Unable to open camera");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;
        int result = 0;

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
    /**
     * Requires a successful openCamera: with no camera it throws NullPointerException, which the
     * IOException handler does not catch. Any running preview is stopped first so the texture can
     * be swapped, and the restart builds a fresh encoder.
     */
    public void setPreviewTexture(SurfaceTexture surfaceTexture)
    {
        try
        {

            stopPreview();
            if(mCamera == null)
            {
                throw new NullPointerException("mCamera is null");
            }
            mCamera.setPreviewTexture(surfaceTexture);
            startPreview(mCamera);

        }catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // called after setPreviewTexture; installs the preview callback and starts the encoder
    private void startPreview(Camera camera) {
        if(camera != null)
        {
            // The callback is installed before the preview starts. On the first preview, frames
            // that arrive before initEncode has run are skipped by the null check in
            // MyPreviewCallback.
            camera.setPreviewCallback(new MyPreviewCallback());
            camera.startPreview();
            initEncode();
        }
    }

    /**
     * Runs for every preview frame; it drops frames once stopCamera has cleared mCamera and
     * otherwise passes the NV21 buffer straight to the encoder.
     */
    class MyPreviewCallback implements Camera.PreviewCallback {

        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            if(mCamera == null)
            {
                return;
            }
            if(avcCodec != null)
            {
                avcCodec.encodeFrame(data,false);
            }
        }
    }
    private AvcEncoder avcCodec = null;
    private void initEncode() {
        // The encoder of an earlier preview is stopped before the new one replaces it.
        if(avcCodec != null)
        {
            avcCodec.StopThread();
        }
        // Sized as the preview the camera gives, which openCamera may have chosen other than 1280x720.
        Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
        avcCodec = new  AvcEncoder(previewSize.width,previewSize.height,
                REQ_CAMERA_FPS,REQ_CAMERA_ENCODE_BITS,5);
        avcCodec.setEcodeH264Callback(cameraCallback);
    }
    /**
     * Passing null stops the encoder thread but keeps avcCodec. A later non-null callback doesn't
     * restart it; only the next setPreviewTexture builds a new encoder.
     */
    public void setEncoderCallback(EncoderCallback h264Callback)
    {
        mCameraDataCallback = h264Callback;
        if(h264Callback == null && avcCodec != null)
        {
            avcCodec.StopThread();
        }
    }

    /**
     * The preview callback is cleared before stopping so no further frames reach
     * MyPreviewCallback. Errors are logged and ignored, so calling this without a running preview
     * does not throw.
     */
    private void stopPreview() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (Exception e){
                //ignore: tried to stop a non-existent preview
                Log.e(TAG, "Tried to stop a non-existant preview. Ignoring");
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback and the on flag are cleared, and the encoder thread stopped, before the preview
     * stops, so encoder output that is still in flight is not forwarded.
     */
    public void stopCamera(){
        if (mCamera != null) {
            isCameraOn = false;
            setEncoderCallback(null);
            stopPreview();
            // After release the field is nulled, so isCameraOpen reports false and a second
            // stopCamera does nothing.
            mCamera.release();
            mCamera = null;
        }
    }
    public boolean isCameraOpen()
    {
        return (mCamera != null);
    }

    /**
     * Has no effect until setPreviewTexture has created an encoder, and the next setPreviewTexture
     * replaces that encoder with one at REQ_CAMERA_ENCODE_BITS.
     */
    public void setEncoderBitRate(int bitRate)
    {
        if(avcCodec != null)
        {
            avcCodec.changeBitRate(bitRate);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////
    private AvcEncoder.EcodeH264Callback cameraCallback = new AvcEncoder.EcodeH264Callback() {
        @Override
        public void getH264Data(byte[] data, int offset, int dataSize, boolean isSPSAndPPS, boolean isKeyFrameUnit)
        {
            // The volatile field is read once so the null check and the call use the same callback
            // even if setEncoderCallback(null) runs in between. The receiver gets the whole array
            // with the fixed 640x480 size, a 0 and the current time; offset, dataSize and the two
            // flags are not passed on.
            EncoderCallback callback = mCameraDataCallback;
            if(callback != null && isCameraOn)
            {
               callback.onH264FramePacket(data,
                       DEVICE_SMALL_NAME,
                       ENCODER_SMALL_VIDEO_WIDTH, ENCODER_SMALL_VIDEO_HEIGHT,
                       0, System.currentTimeMillis());
            }
        }
    };
}
