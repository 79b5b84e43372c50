/*
 * A GLSurfaceView that, on creation, selects OpenGL ES 2, keeps its EGL context across pauses
 * where the device allows, and attaches a YUV-mode GLFrameRenderer. Its measured size comes from
 * RenderUtils, which is fed the video size, rotation and aspect ratio. Size and ratio changes are
 * posted to the UI thread, applied there and followed by requestLayout. RenderInfo holds a render
 * handle, uid and role type that callers attach to the view.
 */
package com.lanberio.paassdk.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.lanberio.paassdk.utils.AspectRatio;
import com.lanberio.paassdk.utils.RenderUtils;

public class GLFrameSurfaceView extends GLSurfaceView {
    private GLFrameRenderer mRender = null;
    private RenderInfo renderInfo = null;
    /**
     * Last video size applied on the UI thread; updateVideoSize compares against it to skip
     * repeats.
     */
    private int width;
    private int height;

    public GLFrameSurfaceView(Context context) {
        this(context, null);
    }

    public GLFrameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Must come before setRenderer, as GLSurfaceView requires.
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        GLFrameRenderer openGLRender = new GLFrameRenderer(this, getResources().getDisplayMetrics());
        setOpenGLRender(openGLRender);
    }

    public GLFrameRenderer getOpenGLRender() {
        return mRender;
    }

    /**
     * GLSurfaceView accepts setRenderer only once per view, and init already calls it, so calling
     * this again throws IllegalStateException.
     */
    public void setOpenGLRender(GLFrameRenderer openGLRender) {
        super.setRenderer(openGLRender);
        this.mRender = openGLRender;
    }

    public RenderInfo getRenderInfo() {
        return renderInfo;
    }

    public void setRenderInfo(RenderInfo renderInfo) {
        this.renderInfo = renderInfo;
    }

    /**
     * Set to null by release and recreated only in onMeasure.
     */
    RenderUtils renderUtils = new RenderUtils();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (renderUtils == null) {
            renderUtils = new RenderUtils();
        }
        renderUtils.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(renderUtils.getMeasureWidth(), renderUtils.getMeasureHeight());
    }

    public void setAspectRatio(final AspectRatio aspectRatio) {
        post(new Runnable() {
            @Override
            public void run() {
                renderUtils.setAspectRatio(aspectRatio);
                requestLayout();
            }
        });
    }

    public void updateVideoSize(final int videoWidth, final int videoHeight) {
        // The check reads values written by the posted runnable, so two quick calls with the same
        // new size both post before either has run.
        if (width == videoWidth && height == videoHeight) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                width = videoWidth;
                height = videoHeight;
                if (renderUtils != null) {
                    renderUtils.setVideoSize(videoWidth, videoHeight);
                }
                // Sets the surface's buffer size to the video resolution; a zero width or height
                // leaves it unchanged.
                fixedSize(videoWidth, videoHeight);
                requestLayout();
            }
        });
    }

    /**
     * Unlike the size and ratio setters, this runs on the caller's thread and requests no layout,
     * so the change shows only on the next measure.
     */
    public void setDisplayOrientation(int orientation) {
        renderUtils.setVideoRotation(orientation);
    }

    private void fixedSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        getHolder().setFixedSize(width, height);
    }


    /**
     * Posted, so it runs after size and ratio updates already queued; it only drops references and
     * frees no GL resources held by the renderer.
     */
    public void release() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mRender != null) {
                    mRender = null;
                }
                if (renderInfo != null) {
                    renderInfo = null;
                }
                if (renderUtils != null) {
                    renderUtils = null;
                }
            }
        });
    }

    public static class RenderInfo {
        public RenderInfo(int handle, String uid, int roleType) {
            this.renderHandle = handle;
            this.uid = uid;
            this.roleType = roleType;
        }

        public int renderHandle;
        /**
         * Both stay -1 until set.
         */
        public int width = -1;
        public int height = -1;
        public String uid;
        public int roleType;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
