/*
 * Event carrying only the stream id from a respub result, with a getter, a setter and a toString
 * for logging.
 */
package com.teldaza.hxb.roomclient.event;

import java.io.Serializable;

/**
 * 收到respub的反馈
 * Event
 */

public class ResNotifyEvent implements Serializable {

    /**
     * resStreamId : 流id
     */
    private String resStreamId;

    public String getResStreamId() {
        return resStreamId;
    }

    public void setResStreamId(String resStreamId) {
        this.resStreamId = resStreamId;
    }

    @Override
    public String toString() {
        return "ResNotifyEvent{" +
                "resStreamId='" + resStreamId + '\'' +
                '}';
    }
}
