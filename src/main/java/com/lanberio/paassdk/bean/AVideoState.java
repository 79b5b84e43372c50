/*
 * The three state values sent to the remote mic and video state callbacks.
 */
package com.lanberio.paassdk.bean;

public enum  AVideoState {
    INIT,
    STOP,
    FIRST_FRAME,
}
