/*
 * Reports the screen's width and height in pixels from the display metrics of the context that
 * Appli.getContext() returns.
 */
package com.teldaza.hxb.mobile.util.widget.opengl.util;

import com.teldaza.hxb.mobile.Appli;

public class DisplayUtil {
    public static int getScreenWidth() {
        return Appli.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Appli.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
