/*
 * Implements every MeetingSocketCallback method with an empty body, so a subclass overrides only
 * the connection or meeting events it needs and the rest are ignored.
 */
package com.teldaza.hxb.roomclient;

import com.teldaza.hxb.roomclient.event.InviteAcceptEvent;
import com.teldaza.hxb.roomclient.event.InviteNotifyEvent;
import com.teldaza.hxb.roomclient.event.InviteNotifyNewEvent;
import com.teldaza.hxb.roomclient.event.ReleaseEvent;
import com.teldaza.hxb.roomclient.event.ResNotifyEvent;
import com.teldaza.hxb.roomclient.event.VideoDeviceCloseEvent;
import com.teldaza.hxb.roomclient.event.VideoDeviceOpenEvent;

/**
 * Abstract although no method is abstract, so it cannot be created directly; a method added to
 * MeetingSocketCallback needs an empty override here, or each concrete subclass must implement it.
 */
public abstract class AbsMeetingSocketCallback implements MeetingSocketCallback {
    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnectError() {

    }

    @Override
    public void onConnectTimeout() {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onReConnectError() {

    }

    @Override
    public void onDisconnectReason(String reason) {

    }

    /**
     * Event objects are dropped here, so overrides need not call super.
     */
    @Override
    public void onInviteNotify(InviteNotifyEvent event) {

    }

    @Override
    public void onInviteNotifyNew(InviteNotifyNewEvent event) {

    }

    @Override
    public void onInviteAccept(InviteAcceptEvent event) {

    }

    @Override
    public void onResNotify(ResNotifyEvent event) {

    }

    @Override
    public void onRelease(ReleaseEvent event) {

    }

    @Override
    public void onVideoDeviceOpen(VideoDeviceOpenEvent event) {

    }

    @Override
    public void onVideoDeviceClose(VideoDeviceCloseEvent event) {

    }
}
