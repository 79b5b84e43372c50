package com.teldaza.hxb.roomclient.action;

import com.teldaza.hxb.roomclient.JsonBean;
import com.teldaza.hxb.roomclient.RoomBean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * invite 应答
 */
public class InviteResp implements Serializable, JsonBean {

    /**
     * room : 创建或加入的房间
     */
    public RoomBean room;
    /**
     * errorcodes : 每个被叫一个结果码, 与请求中 termIds 顺序相同
     */
    public String[] errorcodes;
    /**
     * sessionIdsInvitedToJoin : 被邀请加入的 sessionId, 以被叫的 termId 开头
     */
    public String[] sessionIdsInvitedToJoin;

    @Override
    public String toString() {
        return "InviteResp{" +
                "room=" + room +
                ", errorcodes=" + Arrays.toString(errorcodes) +
                ", sessionIdsInvitedToJoin=" + Arrays.toString(sessionIdsInvitedToJoin) +
                '}';
    }
}
