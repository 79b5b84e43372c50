/*
 * GL view that shows decoded video through HxbSurfaceRender and passes touch gestures to a
 * caller's listener. The constructor selects OpenGL ES 2, installs the renderer with continuous
 * redraw, and attaches a CameraTouchControl. That control's gestures reach MyVideoGestureListener,
 * which forwards each one to the listener set by setVideoGestureListener. Packets and screen
 * settings go to the renderer while it exists; onDestroy, run when the view leaves its window,
 * releases the renderer and touch control, after which both calls do nothing. surfaceCreated tells
 * the optional OnSurfaceCreatedListener once GLSurfaceView has handled the new surface.
 */
package com.teldaza.hxb.mobile.av.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.teldaza.hxb.mobile.av.screen.ScreenSettings;
import com.teldaza.hxb.mobile.av.screen.VideoGestureListener;
import com.teldaza.hxb.mobile.util.Log.MyLog;
import com.teldaza.hxb3288a.av.screen.CameraTouchControl;

public class HxbPlayerView extends GLSurfaceView {
    private static final String TAG = "HxbPlayerView";

    private HxbSurfaceRender render;

    private OnSurfaceCreatedListener onSurfaceCreatedListener;
    private VideoGestureListener videoGestureListener;
    private CameraTouchControl control;

    public HxbPlayerView(Context context) {
        this(context, null);
    }

    public HxbPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView accepts the client version only before setRenderer, so this order is
        // required.
        setEGLContextClientVersion(2);
        setRenderer(render = new HxbSurfaceRender(context));
        // Frames are redrawn on every pass of the GL thread, so newly decoded video appears
        // without requestRender calls.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        control = new CameraTouchControl(this);
        control.setVideoGestureListener(new MyVideoGestureListener());
    }

    public void setScreenSettings(ScreenSettings screenSettings) {
        Log.e("ScreenViewModel", "render.setScreenSettings render: " + render + ", screenSettings: " + screenSettings);
        if (render != null) {
            render.setScreenSettings(screenSettings);
        }
    }

    /**
     * type, data and name pass through unchanged; once onDestroy has cleared render, packets are
     * dropped.
     */
    public void decodeAVPacket(int type, byte[] data, String name) {
        if (render != null) {
            render.decodeAVPacket(type, data, name);
        }
    }

    /**
     * Each field is checked before it is cleared, so a second call finds nothing left to release.
     */
    public void onDestroy() {
        Log.e(TAG, "HxbPlayerView onDestroy");
        if (onSurfaceCreatedListener != null) {
            onSurfaceCreatedListener = null;
        }
        if (render != null) {
            render.release();
            render = null;
        }
        if (control != null) {
            control.release();
            control = null;
        }
        if (videoGestureListener != null) {
            videoGestureListener = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MyLog.logTime(TAG + ":surfaceCreated: ");
        // super runs first so GLSurfaceView's GL thread knows of the surface before the listener
        // hears of it.
        super.surfaceCreated(holder);
        if (onSurfaceCreatedListener != null) {
            onSurfaceCreatedListener.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The render and control are kept, as the GL thread keeps the renderer, so decoding goes on
        // when a new surface follows. They are released once the view leaves its window.
        super.surfaceDestroyed(holder);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Release follows GLSurfaceView's own detach handling.
        onDestroy();
    }

    public void setOnSurfaceCreatedListener(OnSurfaceCreatedListener onSurfaceCreatedListener) {
        this.onSurfaceCreatedListener = onSurfaceCreatedListener;
    }

    public void setVideoGestureListener(VideoGestureListener videoGestureListener) {
        this.videoGestureListener = videoGestureListener;
    }

    /**
     * Each callback reads videoGestureListener when the gesture arrives, so a listener that is
     * set, replaced or cleared later is respected, and gestures arriving with none set are
     * dropped.
     */
    class MyVideoGestureListener implements VideoGestureListener {

        @Override
        public void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (videoGestureListener != null) {
                videoGestureListener.onVolumeGesture(e1, e2, distanceX, distanceY);
            }
        }

        @Override
        public void onSingleTapGesture(MotionEvent event) {
            if (videoGestureListener != null) {
                videoGestureListener.onSingleTapGesture(event);
            }
        }

        @Override
        public void onDown(MotionEvent event) {
            if (videoGestureListener != null) {
                videoGestureListener.onDown(event);
            }
        }

        @Override
        public void onSelectSomeOne(int position) {
            if (videoGestureListener != null) {
                videoGestureListener.onSelectSomeOne(position);
            }
        }

        @Override
        public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (videoGestureListener != null) {
                videoGestureListener.onFling(e1, e2, velocityX, velocityY);
            }
        }
    }
}
