/*
 * Event for the side that hung up. It names the released party by termId and sessionId, carries
 * the updated RoomBean, and is readable as a JsonBean. Fields are private with plain accessors and
 * no checks, and toString prints all three for logging.
 */
package com.teldaza.hxb.roomclient.event;

import com.teldaza.hxb.roomclient.JsonBean;
import com.teldaza.hxb.roomclient.RoomBean;

import java.io.Serializable;

/**
 * 主动发起端－－主动挂断，收到来自respub的反馈
 * Event
 */

public class ReleaseEvent implements Serializable, JsonBean {

    /**
     * otherTermId : 被挂端End[历史命名Invite]
     */
    private String otherTermId;
    /**
     * otherSessionId : 被挂端的sessionId
     */
    private String otherSessionId;
    /**
     * room : 会议信息更新
     */
    private RoomBean room;

    public String getOtherTermId() {
        return otherTermId;
    }

    public void setOtherTermId(String otherTermId) {
        this.otherTermId = otherTermId;
    }

    public void setOtherSessionId(String otherSessionId) {
        this.otherSessionId = otherSessionId;
    }

    public String getOtherSessionId() {
        return otherSessionId;
    }

    public RoomBean getRoom() {
        return room;
    }

    /**
     * Replaces the room reference outright; nothing here merges it with a previous RoomBean.
     */
    public void setRoom(RoomBean room) {
        this.room = room;
    }

    @Override
    public String toString() {
        return "ReleaseEvent{" +
                "otherTermId='" + otherTermId + '\'' +
                ", otherSessionId='" + otherSessionId + '\'' +
                ", room=" + room +
                '}';
    }
}
