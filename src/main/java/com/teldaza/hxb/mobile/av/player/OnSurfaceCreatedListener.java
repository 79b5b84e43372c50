/*
 * Callback with no arguments for notifying that a surface was created.
 */
package com.teldaza.hxb.mobile.av.player;

public interface OnSurfaceCreatedListener {
	void onSurfaceCreated();
}
