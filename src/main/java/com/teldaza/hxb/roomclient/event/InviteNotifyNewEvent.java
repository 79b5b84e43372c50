/*
 * Notice that new parties joined a room. It carries the roomId plus two lists, termIds and
 * sessionIds, which the class never checks against each other for length or order. Unlike most of
 * the other events it implements neither Serializable nor JsonBean, so any path that requires
 * Serializable cannot take it.
 */
package com.teldaza.hxb.roomclient.event;

import java.util.List;

/**
 * @Description: Invite （新Ｃ端加入）被叫－－收到呼叫邀请
 * 这里仅仅是起到了[通知]新人加入的作用
 * 其余部分请参考<b>InviteNotifyEvent</b>
 * @see com.teldaza.hxb.roomclient.event.InviteNotifyEvent 邀请
 */
public class InviteNotifyNewEvent {

    private String roomId;
    private List<String> otherTermIds;
    private List<String> otherSessionIds;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public List<String> getOtherTermIds() {
        return otherTermIds;
    }

    public void setOtherTermIds(List<String> otherTermIds) {
        this.otherTermIds = otherTermIds;
    }

    public void setOtherSessionIds(List<String> otherSessionIds) {
        this.otherSessionIds = otherSessionIds;
    }

    public List<String> getOtherSessionIds() {
        return otherSessionIds;
    }

    /**
     * Prints under the label NotifyEventNewBean, not the class name.
     */
    @Override
    public String toString() {
        return "NotifyEventNewBean{" +
                "roomId='" + roomId + '\'' +
                ", otherTermIds=" + otherTermIds +
                ", otherSessionIds=" + otherSessionIds +
                '}';
    }
}
