/*
 * Adapts a socket.io Emitter listener so each firing reports its fixed event name along with the
 * arguments.
 */
package com.teldaza.hxb.roomclient;

import io.socket.emitter.Emitter;

class SocketEventListener extends Emitter implements Emitter.Listener {
    private String mEvent;
    private SocketEventListener.Listener mListener;

    public SocketEventListener(String event, SocketEventListener.Listener listener) {
        mEvent = event;
        mListener = listener;
    }

    @Override
    public void call(Object... args) {
        // With a null listener the event is silently dropped.
        if (null != mListener) {
            mListener.onEventCall(mEvent, args);
        }
    }

    public interface Listener {
        void onEventCall(String event, Object... args);
    }
}
