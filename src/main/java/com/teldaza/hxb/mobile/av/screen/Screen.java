package com.teldaza.hxb.mobile.av.screen;

/**
 * A picture shown in the call view: a local camera preview or a remote device's decoded video.
 * Screens are equal when they show the same source.
 */
public interface Screen {
}
