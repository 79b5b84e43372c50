package com.teldaza.hxb.mobile.av.screen;

import android.view.MotionEvent;

/**
 * Gestures on the call view, as CameraTouchControl recognises them.
 */
public interface VideoGestureListener {
    void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onSingleTapGesture(MotionEvent event);

    void onDown(MotionEvent event);

    /** position: the tapped thumbnail slot, 1 (bottom) to 4 (top). */
    void onSelectSomeOne(int position);

    void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
