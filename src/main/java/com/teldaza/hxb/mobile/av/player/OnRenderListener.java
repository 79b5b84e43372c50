/*
 * Callback a sub-renderer invokes when it needs the view redrawn.
 */
package com.teldaza.hxb.mobile.av.player;

public interface OnRenderListener {
    void onRender();
}
