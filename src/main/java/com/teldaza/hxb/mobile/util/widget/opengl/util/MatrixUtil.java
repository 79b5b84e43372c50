/*
 * Builds a 4x4 OpenGL transform that shrinks a quad to a quarter of its size and then moves it by
 * an offset chosen by a numbered position slot.
 */
package com.teldaza.hxb.mobile.util.widget.opengl.util;

import android.graphics.RectF;
import android.opengl.Matrix;

public class MatrixUtil {

    /**
     * Use Android matrix capabilities to perform translations and scaling for us.
     */
    public static void calculateMatrix(float matrix[], RectF bitmapRect, float viewWidth, float viewHeight, int position) {
        // Starts from identity, so whatever the array held before is overwritten on each call.
        Matrix.setIdentityM(matrix, 0);

        float viewCenterX = viewWidth * 0.375f;
        float viewCenterY = viewHeight * 0.625f;

        // Offset of the bitmap's left edge from viewCenterX, in bitmap widths: a view width of 800
        // gives 300, so left 100 with width 200 gives (100 - 300) / 200 = -1, and slots 1 to 4
        // then translate x by -2.
        float bitmapCenterX = (bitmapRect.left - viewCenterX) / bitmapRect.width();
        float bitmapCenterY = (bitmapRect.top - viewCenterY) / bitmapRect.height();

        // translateM multiplies on the right, so the translations below act in this scaled space
        // and move the quad by a quarter of the given amounts; a z scale of 0 flattens depth.
        Matrix.scaleM(matrix, 0, 0.25f, 0.25f, 0);

        // Slots 1 to 4 share the x offset and use fixed y values, 5 and 6 negate both offsets, and
        // any other value keeps only the scale.
        switch (position) {
            case 1:
                Matrix.translateM(matrix, 0, bitmapCenterX * 2f, -2.9833333f, 0f);
                break;
            case 2:
                Matrix.translateM(matrix, 0, bitmapCenterX * 2f, -1f, 0f);
                break;
            case 3:
                Matrix.translateM(matrix, 0, bitmapCenterX * 2f, 1f, 0f);
                break;
            case 4:
                Matrix.translateM(matrix, 0, bitmapCenterX * 2f, 2.9833333f, 0f);
                break;
            case 5:
                Matrix.translateM(matrix, 0, -bitmapCenterX * 2f, -bitmapCenterY * 2f, 0f);
                break;
            case 6:
                Matrix.translateM(matrix, 0, -bitmapCenterX * 2f, -bitmapCenterY * 2f, 0f);
                break;
        }
    }
}
