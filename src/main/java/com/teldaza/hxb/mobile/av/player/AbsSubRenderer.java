/*
 * Base for GLSurfaceView renderers that keeps a 16-float matrix, a surface-created handler and a
 * render listener for subclasses. Subclasses must supply release, clearing and access to their
 * SurfaceTexture.
 */
package com.teldaza.hxb.mobile.av.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.teldaza.hxb3288a.av.player.OnSurfaceCreatedHandler;

public abstract class AbsSubRenderer implements GLSurfaceView.Renderer {

    protected OnSurfaceCreatedHandler onSurfaceCreatedHandler;
    protected float[] matrix = new float[16];
    protected OnRenderListener mOnRenderListener;

    public void setMatrix(float[] matrix) {
        // Any array that is not exactly 16 elements long is ignored. Valid input is copied, so
        // later edits to the caller's array leave this one unchanged.
        if (matrix != null && matrix.length == 16) {
            System.arraycopy(matrix, 0, this.matrix, 0, matrix.length);
        }
    }

    //绑定外部解码处理画幕回调
    public void setOnSurfaceCreatedHandler(OnSurfaceCreatedHandler onSurfaceCreatedHandler) {
        this.onSurfaceCreatedHandler = onSurfaceCreatedHandler;
    }
    public OnSurfaceCreatedHandler getOnSurfaceCreatedHandler() {
        return onSurfaceCreatedHandler;
    }

    //绑定外部渲染处理回调
    public void setOnRenderListener(OnRenderListener onRenderListener) {
        mOnRenderListener = onRenderListener;
    }

    public abstract void release();
    public abstract void clearSurfaceTexture();
    public abstract SurfaceTexture getSurfaceTexture();
}
