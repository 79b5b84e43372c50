package com.cyvolia.glview.gles

import android.content.Context
import android.graphics.SurfaceTexture

/**
 * 描述: 视频显示、处理接口
 **/
interface IDrawer {

    /**
     * 获取SurfaceTexture
     */
    val mSurface: SurfaceTexture

    /**
     * 获取纹理图层
     */
    val mTexture: Int

    /**
     * 获取最终的变换矩阵
     */
    val mMVP: FloatArray

    /**
     * 绘制
     */
    fun draw()

    /**
     * 获取context
     */
    fun getContext(): Context

}
