/*
 * Renders video on a GLSurfaceView. update() copies each incoming frame, either as Y, U and V
 * planes or as one RGB buffer depending on the mode fixed at construction, into reused byte
 * arrays, queues it as a VideoBean and requests a render. On the GL thread, onDrawFrame takes the
 * oldest queued frame, or redraws the last one when the queue is empty. Frames are accepted only
 * after onSurfaceCreated has built the program and setWidth_Height has given a positive size, and
 * update(w, h) supplies the video size recorded with each frame.
 */
package com.lanberio.paassdk.opengles;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
    private GLProgramBase prog = null;
    private GLSurfaceView mTargetSurface;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Lengths the cached plane arrays were allocated for; an incoming buffer of another size makes
     * the matching array be allocated again.
     */
    private int olddatalength = 0;
    private int olddatalengthY = 0;
    private int olddatalengthU = 0;
    private int olddatalengthV = 0;
    private byte[] rgbBytes, yBytes, uBytes, vBytes;

    private int height, width;
    /**
     * Counts calls to the four-buffer update, including dropped frames; it wraps back to 1 past
     * Integer.MAX_VALUE and is reset to 0 by releaseFinal.
     */
    private int statisticsFPS = 0;
    public Context context;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Frame most recently taken from the queue, drawn again while the queue is empty and fed back
     * in by renderLastFrame.
     */
    private VideoBean lastVideoFrame;

    class VideoBean {
        public ByteBuffer yBuffer;
        public ByteBuffer uBuffer;
        public ByteBuffer vBuffer;
        public ByteBuffer rgbBuffer;
        public int width;
        public int height;
    }

    private boolean useRGB = false;
    /**
     * Once the queue holds more than this, that is 21 frames, it is emptied before the next frame
     * is added.
     */
    private final int MAX_STORE_FRAMES = 20;
    private ConcurrentLinkedQueue<VideoBean> byteBuffersQueue;


    public void setOpenglSupport(OpenglSupport openglSuppor) {
        prog.setOpenglSupport(openglSuppor);
    }

    public GLFrameRenderer(GLSurfaceView targetSurface, DisplayMetrics metrics) {
        this(targetSurface, metrics, false);
    }

    public GLFrameRenderer(GLSurfaceView targetSurface, DisplayMetrics metrics, boolean useRGB) {
        mTargetSurface = targetSurface;
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        this.useRGB = useRGB;
        byteBuffersQueue = new ConcurrentLinkedQueue<VideoBean>();
        if (!useRGB) {
            prog = new GLProgram(0);
        } else {
            prog = new GLprogramRGB(0);
        }
    }

    /**
     * Empties pending frames and the last frame, then tears down and rebuilds the GL program for
     * the new surface; update drops frames until the build succeeds.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        release();
        prog.release();
        prog.buildProgram();
    }


    /**
     * After a fresh surface, onSurfaceCreated has already cleared the last frame, so only the
     * viewport changes; on a resize alone, the last frame is queued again.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        renderLastFrame(w, h);
    }

    /**
     * These values also gate update: frames are dropped while either is below 1. glViewport
     * affects only a GL context current on the calling thread.
     */
    public void setWidth_Height(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        if (useRGB) {
            VideoBean videoBean = byteBuffersQueue.poll();
            if (videoBean != null) {
                lastVideoFrame = videoBean;
            } else {
                videoBean = lastVideoFrame;
            }
            if (videoBean != null) {
                if (videoBean.rgbBuffer != null) {
                    // Rewinds the buffer, since the same frame may be drawn again while the queue
                    // is empty.
                    videoBean.rgbBuffer.position(0);
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    prog.buildTextures(videoBean.rgbBuffer, videoBean.width, videoBean.height);
                    prog.drawFrame();
                }
            }
        } else {
            VideoBean videoBean = byteBuffersQueue.poll();
            if (videoBean != null) {
                lastVideoFrame = videoBean;
            } else {
                videoBean = lastVideoFrame;
            }
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (videoBean != null) {
                if (videoBean.yBuffer != null && prog != null) {
                    prog.buildTextures(videoBean.yBuffer, videoBean.uBuffer, videoBean.vBuffer, videoBean.width, videoBean.height);
                    prog.drawFrame();
                }
            }
        }
    }

    /**
     * Only a positive size that differs from the stored one has any effect: the program's buffers
     * are recreated when the screen size is known, the size is stored, and queued frames are
     * discarded. For example, going from 640x480 to 1280x720 clears the queue, while 1280x720
     * again does nothing.
     */
    public void update(int w, int h) {
        if (w > 0 && h > 0) {
            if (mVideoWidth != w || mVideoHeight != h) {
                if (mScreenWidth > 0 && mScreenHeight > 0) {
                    prog.createBuffers();
                }
                if (w != mVideoWidth || h != mVideoHeight) {
                    this.mVideoWidth = w;
                    this.mVideoHeight = h;
                    byteBuffersQueue.clear();
                }
            }
        }
    }

    /**
     * Synchronized with onDrawFrame, so the reused plane arrays are not overwritten while a frame
     * is drawn from them.
     */
    public synchronized void update(ByteBuffer y, ByteBuffer u, ByteBuffer v, ByteBuffer rgb) {
        if (statisticsFPS < Integer.MAX_VALUE) {
            ++statisticsFPS;
        } else {
            statisticsFPS = 1;
        }
        if (width < 1 || height < 1) {
            return;
        }
        if (prog.isBuilt()) {
            if (byteBuffersQueue.size() > MAX_STORE_FRAMES) {
                byteBuffersQueue.clear();
            }
            if (!useRGB) {
                // Sizes come from remaining(), and get() moves the caller's buffers to their
                // limit, so each plane is read from its current position and the source buffers
                // are consumed.
                if (yBytes == null || olddatalengthY != y.remaining()) {
                    olddatalengthY = y.remaining();
                    yBytes = new byte[y.remaining()];
                }
                if (uBytes == null || olddatalengthU != u.remaining()) {
                    olddatalengthU = u.remaining();
                    uBytes = new byte[u.remaining()];
                }
                if (vBytes == null || olddatalengthV != v.remaining()) {
                    olddatalengthV = v.remaining();
                    vBytes = new byte[v.remaining()];
                }
                y.get(yBytes);
                u.get(uBytes);
                v.get(vBytes);
                ByteBuffer yBuffer = ByteBuffer.wrap(yBytes);
                ByteBuffer uBuffer = ByteBuffer.wrap(uBytes);
                ByteBuffer vBuffer = ByteBuffer.wrap(vBytes);
                VideoBean temp = new VideoBean();
                temp.yBuffer = yBuffer;
                temp.uBuffer = uBuffer;
                temp.vBuffer = vBuffer;
                // The frame records the size from update(w, h), not the size set by
                // setWidth_Height.
                temp.height = mVideoHeight;
                temp.width = mVideoWidth;
                if (!byteBuffersQueue.offer(temp)) {
                    return;
                }
                mTargetSurface.requestRender();
            } else {
                // Only the RGB path drops frames while the view is not visible.
                if (mTargetSurface.getVisibility() != View.VISIBLE) {
                    return;
                }
                // Sized by limit() but read from the current position, so the RGB buffer must be
                // at position 0 for get() to fill the array.
                if (rgbBytes == null || olddatalength != rgb.limit()) {
                    olddatalength = rgb.limit();
                    rgbBytes = new byte[rgb.limit()];
                }
                rgb.get(rgbBytes);
                ByteBuffer rgbBuffer = ByteBuffer.wrap(rgbBytes);
                VideoBean temp = new VideoBean();
                temp.rgbBuffer = rgbBuffer;
                temp.height = mVideoHeight;
                temp.width = mVideoWidth;
                if (!byteBuffersQueue.offer(temp)) {
                    return;
                }
                mTargetSurface.requestRender();
            }
        }
    }

    public int getStatisticsFPS() {
        return statisticsFPS;
    }

    public void setStatisticsFPS(int statisticsFPS) {
    }

    public boolean isInitSuccess() {
        return prog.isBuilt();
    }

    public void release() {
        if (byteBuffersQueue != null) {
            byteBuffersQueue.clear();
        }
        if (lastVideoFrame != null) {
            lastVideoFrame = null;
        }
    }

    /**
     * Also releases the GL program and resets the counter; the YUV arrays stay allocated, and a
     * later onSurfaceCreated builds the program again.
     */
    public void releaseFinal() {
        if (rgbBytes != null) {
            rgbBytes = null;
        }
        if (lastVideoFrame != null) {
            lastVideoFrame = null;
        }
        if (prog != null) {
            prog.release();
        }
        if (byteBuffersQueue != null) {
            byteBuffersQueue.clear();
        }
        statisticsFPS = 0;
    }

    /**
     * Resumes the view's render thread and pushes the last frame through update so it is queued
     * again and drawn at the new size; the viewport is set in every case.
     */
    private void renderLastFrame(int w, int h) {
        if (lastVideoFrame != null) {
            if (mTargetSurface != null)
                mTargetSurface.onResume();
            update(lastVideoFrame.yBuffer, lastVideoFrame.uBuffer, lastVideoFrame.vBuffer, lastVideoFrame.rgbBuffer);
        }
        GLES20.glViewport(0, 0, w, h);
    }

}
