/*
 * Keeps a registry, keyed by nick, of the audio frame-custom handles that the media layer passes
 * in on init and removes on destroy. A null or empty nick is stored under "default". Other code
 * reads the handles through the shared map.
 */
package com.teldaza.hxb.mobile.lanberio;

import com.lanberio.paassdk.media.DBAudioSource;
import com.lanberio.paassdk.media.DBIAudioFrameCustom;
import com.teldaza.hxb.mobile.util.Log.MyLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomAudioSouce
        implements DBAudioSource
{
    /**
     * ConcurrentHashMap rejects null keys and null values, so the nick must be replaced before
     * put, and a null frameCustom would throw.
     */
    private Map<String,DBIAudioFrameCustom> frameCustomMap = new ConcurrentHashMap<>();
    @Override
    public void onAudioSourceInit(String nick, DBIAudioFrameCustom frameCustom) {
        if(nick==null||"".equals(nick))
            nick = "default";
        MyLog.logD("CustomVideoSouce::onVideoSourceInit: "+nick);
        frameCustomMap.put(nick,frameCustom);
    }
    @Override
    public void onAudioSourceDestroy(String nick) {
        if(nick==null||"".equals(nick))
            nick = "default";
        MyLog.logD("CustomAudioSouce::onAudioSourceDestroy: " );
        if(frameCustomMap.containsKey(nick))
            frameCustomMap.remove(nick);
    }
    /**
     * Returns the live map itself, so callers see later additions and removals.
     */
    public Map<String, DBIAudioFrameCustom> getFrameCustomMap() {
        return frameCustomMap;
    }

}
