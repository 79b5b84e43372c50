/*
 * Routes a native status code to one DbyEventHandler method. The five connection codes go to
 * onConnectionStateChanged. The audio and video encode errors become local state changes with the
 * fixed arguments 3 and 4. Every other code goes to onStatusCode.
 */
package com.lanberio.paassdk.utils;

import com.lanberio.paassdk.live.DbyEventHandler;
import com.lanberio.paassdk.utils.log.DBYLog;

public class StateCodeManage {

    public static void processLiveStateCode(int code, String msg, DbyEventHandler eventHandler) {
        if (code == StatusCode.CPP_APPS_CONNECT_FAIL || code == StatusCode.CPP_APPS_CONNECT_RECONNECT ||
                code == StatusCode.CPP_APPS_CONNECT_SUCCESS || code == StatusCode.CPP_APPS_CONNECT_ERROR || code == StatusCode.CPP_APPS_CONNECT_DISCONNECT) {
            eventHandler.onConnectionStateChanged(code);
        } else if(code == StatusCode.CPP_AUDIO_ENCODE_ERROR) {
            eventHandler.onLocalAudioStateChanged(3, 4);
        } else if (code == StatusCode.CPP_VIDEO_ENCODE_ERROR) {
            eventHandler.onLocalVideoStateChanged(3, 4);
        } else {
            // Example: 602 calls onStatusMessage(msg) and then onStatusCode(602). Code 601 does
            // the same and also logs msg first.
            if (code == 601 || code == 602) {
                if (code == 601) {
                    DBYLog.d(msg);
                }
                eventHandler.onStatusMessage(msg);
            }
            eventHandler.onStatusCode(code);
        }
    }
}
