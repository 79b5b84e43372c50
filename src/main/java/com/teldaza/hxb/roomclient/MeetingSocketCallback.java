/*
 * Callback contract for a meeting socket. Seven methods report connection state: connect,
 * disconnect, connecting, connect error, timeout, login success and reconnect error. The rest
 * deliver a reason string or a typed event for invitations, resource notices, release and video
 * device changes. AbsMeetingSocketCallback supplies empty versions of all of them.
 */
package com.teldaza.hxb.roomclient;

import com.teldaza.hxb.roomclient.event.InviteAcceptEvent;
import com.teldaza.hxb.roomclient.event.InviteNotifyEvent;
import com.teldaza.hxb.roomclient.event.InviteNotifyNewEvent;
import com.teldaza.hxb.roomclient.event.ReleaseEvent;
import com.teldaza.hxb.roomclient.event.ResNotifyEvent;
import com.teldaza.hxb.roomclient.event.VideoDeviceCloseEvent;
import com.teldaza.hxb.roomclient.event.VideoDeviceOpenEvent;

public interface MeetingSocketCallback {
    void onConnect();

    void onDisconnect();

    void onConnecting();

    void onConnectError();

    void onConnectTimeout();

    void onLoginSuccess();

    void onReConnectError();

    void onDisconnectReason(String info);

    void onInviteNotify(InviteNotifyEvent event);

    void onInviteNotifyNew(InviteNotifyNewEvent event);

    void onInviteAccept(InviteAcceptEvent event);

    void onResNotify(ResNotifyEvent event);

    void onRelease(ReleaseEvent event);

    void onVideoDeviceOpen(VideoDeviceOpenEvent event);

    void onVideoDeviceClose(VideoDeviceCloseEvent event);
}
