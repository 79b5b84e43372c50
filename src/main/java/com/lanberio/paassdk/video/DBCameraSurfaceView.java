/*
 * A plain SurfaceView subclass that DBCamera1 requires for its preview; both constructors defer to
 * SurfaceView.
 */
package com.lanberio.paassdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 相机预览用的SurfaceView
 */

public class DBCameraSurfaceView extends SurfaceView {


    public DBCameraSurfaceView(Context context) {
        this(context, null);
    }

    public DBCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

}
