/*
 * Callee's answer to a conference invite. It holds three public string fields with no checks, so
 * callers fill them in directly, and a toString for logging.
 */
package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;

/**
 * invite(被叫－－应答)，被叫对呼叫会议的应答请求
 */

public class InviteNotifyReq implements Serializable {

    /**
     * result : 请求处理结果, 0 表示成功
     */
    public String result;
    /**
     * errorcode : 请求处理出错时，NOTIFY 消息携带的异常编码。
     * 1．1 不存在该会议
     * 1．2 该会议已结束
     * 1．3 人数超限制
     * 1．4 本端不在呼叫列表中
     */
    public String errorcode;
    /**
     * sessionId : 会话id
     */
    public String sessionId;

    /**
     * Quotes each string field, so an unset value prints as result='null' and not as a bare null.
     */
    @Override
    public String toString() {
        return "InviteNotifyReq{" +
                "result='" + result + '\'' +
                ", errorcode='" + errorcode + '\'' +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
