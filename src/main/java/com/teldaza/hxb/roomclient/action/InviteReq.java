/*
 * Caller's invite request: termIds lists the callees and groupId ties the call to a multi-screen
 * group. toString prints the array contents through Arrays.toString.
 */
package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;
import java.util.Arrays;

/**
 * invite [主叫 -- 主动请求]
 * 呼叫请求
 */

public class InviteReq implements Serializable {

    /**
     * termIds : 被叫列表
     */
    public String[] termIds;
    /**
     * groupId : 多屏时的组Id，兼容现场
     */
    public String groupId;

    @Override
    public String toString() {
        return "InviteReq{" +
                "termIds=" + Arrays.toString(termIds) +
                ", groupId='" + groupId + '\'' +
                '}';
    }
}
