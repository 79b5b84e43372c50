/*
 * Abstract base for session listeners. Every method has an empty body, so a subclass overrides
 * only the events it cares about, and any event it leaves alone is ignored. Remote mic and video
 * changes carry an AVideoState.
 */
package com.lanberio.paassdk.base;

import com.lanberio.paassdk.bean.AVideoState;

public abstract class BaseEventHandler {
    public void onError(int error) {
    }

    public void onJoinChannelSuccess(String channel, String uid, String apiUid) {
    }

    public void onRejoinChannelSuccess(String channel, String uid, String apiUid) {
    }

    public void onLeaveChannel() {
    }

    public void onStatusMessage(String content) {
    }

    public void onStatusCode(int code) {
    }

    public void onClientkickOff(){

    }
    /**
     * 要重写方法,在房间中的远端用户加入
     */
    public void onUserJoined(String uid, String apiId) {
    }

    /**
     * 要重写方法,在房间中的远端用户离开
     */
    public void onUserLeave(String uid) {


    }

    /**
     * Still deprecated, but it keeps an empty default so existing overrides compile.
     */
    @Deprecated
    public void onFirstRemoteVideoDecoded(String uid, String url, int width, int height) {
    }


    public void onRemoteMicStateChange(String uid, String apiId, AVideoState state) {
    }


    public void onRemoteVideoStateChanged(String uid, String apiId, AVideoState state) {
    }

}
