/*
 * Keeps a registry, keyed by nick, of the video frame-custom handles that init adds and destroy
 * removes, exposed through the live map. Unlike the audio registry, a null or empty nick is stored
 * under the empty string. Every uid is reported as H264, and the pause and start callbacks do
 * nothing.
 */
package com.teldaza.hxb.mobile.lanberio;

import com.lanberio.paassdk.media.DBIVideoFrameCustom;
import com.lanberio.paassdk.media.DBVideoSource;
import com.lanberio.paassdk.media.MediaType;
import com.teldaza.hxb.mobile.util.Log.MyLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomVideoSouce
        implements DBVideoSource
{

    private Map<String,DBIVideoFrameCustom> frameCustomMap = new ConcurrentHashMap<>();
    @Override
    public void onVideoSourceInit(String nick,DBIVideoFrameCustom frameCustom) {
        // A null nick becomes "" because ConcurrentHashMap throws on null keys, so a null nick and
        // an empty nick share one entry.
        if(nick==null||"".equals(nick))
            nick = "";
        MyLog.logD("CustomVideoSouce::onVideoSourceInit: "+nick);
        frameCustomMap.put(nick,frameCustom);
    }

    @Override
    public void onVideoSouceDestroy(String nick) {
        if(nick==null||"".equals(nick))
            nick = "";

        if(frameCustomMap.containsKey(nick))
            frameCustomMap.remove(nick);
    }

    @Override
    public int getDBMediaFrameType(String uid) {
        return MediaType.DBMediaFrameType.H264.type;
    }

    @Override
    public void onVideoSourcePause(String s) {

    }

    @Override
    public void onVideoSourceStart(String s) {

    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, DBIVideoFrameCustom> getFrameCustomMap() {
        return frameCustomMap;
    }
}
