/*
 * Sync reply with a result string, the termIds in the call, a timestamp and the current RoomBean.
 * toString renders the array through Arrays.toString.
 */
package com.teldaza.hxb.roomclient.action;

import com.teldaza.hxb.roomclient.RoomBean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Sync同步 response
 */

public class SyncResp implements Serializable {

    public String result;
    public String[] termIdsCall;
    /**
     * A boxed Long, so it can be null when no timestamp was supplied.
     */
    public Long timestamp;
    public RoomBean room;

    @Override
    public String toString() {
        return "SyncResp{" +
                "result='" + result + '\'' +
                ", termIdsCall=" + Arrays.toString(termIdsCall) +
                ", timestamp=" + timestamp +
                ", room=" + room +
                '}';
    }
}
