/*
 * Event telling the caller that a callee accepted or rejected. It holds the callee's state, its
 * peerId, termId and sessionId, an error code and the updated RoomBean, and is readable as a
 * JsonBean. Some accessor names differ from field names: getErrorcode and setErrorcode work on
 * otherErrorcode, and setPeerId writes otherPeerId. Anything that goes by accessor names therefore
 * sees errorcode and peerId.
 */
package com.teldaza.hxb.roomclient.event;

import com.teldaza.hxb.roomclient.JsonBean;
import com.teldaza.hxb.roomclient.RoomBean;

import java.io.Serializable;

/**
 * 被叫－接受/拒绝通知
 * Event
 */

public class InviteAcceptEvent implements Serializable, JsonBean {

    /**
     * termStat : 被叫－－状态
     */
    private String termStat;
    /**
     * otherPeerId : 本人－header-peerId
     */
    private String otherPeerId;
    /**
     * errorcode : 出错时，NOTIFY 消息携带的异常编码。
     *  1．1 该会议已结束
     */
    private String otherErrorcode;
    /**
     * termId : 接受端－－－－sessionId关联termId，dismissRoom只会收到拒绝的反馈
     */
    private String otherTermId;
    /**
     * sessionId : 多终端呼叫时，返回携带
     */
    private String otherSessionId;
    /**
     * room : 当前会议，L3 显示的布局,splitMode = 4|6|8； 1+3｜1+5｜1+7
     */
    private RoomBean room;

    public String getOtherTermId() {
        return otherTermId;
    }

    public void setOtherTermId(String otherTermId) {
        this.otherTermId = otherTermId;
    }

    /**
     * Reads otherErrorcode, although the accessor pair is named errorcode.
     */
    public String getErrorcode() {
        return otherErrorcode;
    }

    public void setErrorcode(String errorcode) {
        this.otherErrorcode = errorcode;
    }

    public String getTermStat() {
        return termStat;
    }

    public void setTermStat(String termStat) {
        this.termStat = termStat;
    }

    public String getOtherPeerId() {
        return otherPeerId;
    }

    /**
     * Writes otherPeerId while the matching getter is getOtherPeerId. By bean naming, the write
     * property is peerId and the read property is otherPeerId.
     */
    public void setPeerId(String peerId) {
        this.otherPeerId = peerId;
    }

    public RoomBean getRoom() {
        return room;
    }

    public void setRoom(RoomBean room) {
        this.room = room;
    }

    public String getOtherSessionId() {
        return otherSessionId;
    }

    public void setOtherSessionId(String otherSessionId) {
        this.otherSessionId = otherSessionId;
    }

    /**
     * Prints under the label InviteAcceptBean and uses the field names, not the accessor names.
     */
    @Override
    public String toString() {
        return "InviteAcceptBean{" +
                "termStat='" + termStat + '\'' +
                ", otherPeerId='" + otherPeerId + '\'' +
                ", otherErrorcode='" + otherErrorcode + '\'' +
                ", otherTermId='" + otherTermId + '\'' +
                ", otherSessionId='" + otherSessionId + '\'' +
                ", room=" + room +
                '}';
    }
}
