/*
 * Event delivered to a callee when an invite arrives. It carries the previous roomId, the local
 * termStat, the sessionId and calling peerId, two term-id lists for dialing and invited members, a
 * groupId and the current RoomBean. It is a plain holder: setters store references as given and
 * getters return them, so lists stay shared with whoever set them.
 */
package com.teldaza.hxb.roomclient.event;

import com.teldaza.hxb.roomclient.RoomBean;

import java.io.Serializable;
import java.util.List;

/**
 * 被叫－[自己]－－收到呼叫邀请
 * Event
 */

public class InviteNotifyEvent implements Serializable {

    /**
     * roomId : 上一次的会议
     */
    private String roomId;
    /**
     * termStat : 本端－发起端－状态,2(多选人-点对点)- 通知
     */
    private int termStat;
    /**
     * sessionId : 多终端呼叫时，返回携带
     */
    private String sessionId;
    /**
     * peerId : [peerId] : //呼叫方
     */
    private String peerId;
    /**
     * otherNotifyTermIds : ACS ==>的dialingIdList
     * 主动呼叫方
     */
    private List<String> otherNotifyTermIds;
    /**
     * otherAcceptTermIds : ACS ==>的inviteIdList
     * 多屏时的新呼叫与上一次的呼叫成员区别
     */
    private List<String> otherAcceptTermIds;
    /**
     * groupId : 现场呼叫与上一次的呼叫联系
     */
    private String groupId;
    /**
     * room : 当前会议，L3 显示的布局,
     * splitMode = 4|6|8|14|15；
     * splitNum = 1+3｜1+5｜1+7｜1+13, 1+14
     */
    private RoomBean room;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Reads 0 when the event never set it, which is distinct from the 2 the field note describes.
     */
    public int getTermStat() {
        return termStat;
    }

    public void setTermStat(int termStat) {
        this.termStat = termStat;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this event. Returns
     * null when the list was never set.
     */
    public List<String> getOtherNotifyTermIds() {
        return otherNotifyTermIds;
    }

    public void setOtherNotifyTermIds(List<String> otherNotifyTermIds) {
        this.otherNotifyTermIds = otherNotifyTermIds;
    }

    /**
     * Follows the same sharing and null rules as getOtherNotifyTermIds.
     */
    public List<String> getOtherAcceptTermIds() {
        return otherAcceptTermIds;
    }

    public void setOtherAcceptTermIds(List<String> otherAcceptTermIds) {
        this.otherAcceptTermIds = otherAcceptTermIds;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Stores the reference, so the same RoomBean object comes back from getRoom.
     */
    public void setRoom(RoomBean room) {
        this.room = room;
    }

    public RoomBean getRoom() {
        return room;
    }

    /**
     * Lists print through their own toString, so a missing list shows as null. The label reads
     * InviteNotifyBean.
     */
    @Override
    public String toString() {
        return "InviteNotifyBean{" +
                "roomId='" + roomId + '\'' +
                ", termStat=" + termStat +
                ", sessionId='" + sessionId + '\'' +
                ", peerId='" + peerId + '\'' +
                ", otherNotifyTermIds=" + otherNotifyTermIds +
                ", otherAcceptTermIds=" + otherAcceptTermIds +
                ", groupId='" + groupId + '\'' +
                ", room=" + room +
                '}';
    }
}
