/*
 * Receives a socket event name together with the raw arguments that arrived with it.
 */
package com.teldaza.hxb.roomclient;

public interface DBEventCallback {
    void callback(String eventName, Object... args);
}
