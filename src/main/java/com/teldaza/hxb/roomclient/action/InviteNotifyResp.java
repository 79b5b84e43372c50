/*
 * Reply to a callee's accept or reject, also readable as a JsonBean. It holds an int result, an
 * error code string, the local termStat and a map from peerId to sessionId. Getters and setters
 * store and return values as given, with no copying or checks, so the map passed in is the same
 * object later returned.
 */
package com.teldaza.hxb.roomclient.action;

import com.teldaza.hxb.roomclient.JsonBean;

import java.io.Serializable;
import java.util.Map;

/**
 * 被叫－－接受/拒绝会议通知
 * A->B
 * A->B->C
 */

public class InviteNotifyResp implements Serializable, JsonBean {

    /**
     * result : 请求处理结果, 0 表示成功
     */
    private int result;
    /**
     * errorcode : 请求处理出错时，NOTIFY 消息携带的异常编码。
     * 1．1 接受人数超限制
     * 1．2 接受正在会议中
     * 1．3 接受异常
     * 1．4 拒绝人员不在呼叫列表中
     * 1．5 拒绝异常
     */
    private String errorcode;
    /**
     * termStat : 本端－发起端－状态,2(多选人-点对点)- 接通
     */
    private int termStat;
    /**
     * otherPeerIds : Map<peerId==>sessionId>
     * 呼叫与接收：[方案A,C] ，异常时才有该字段
     */
    private Map<String, String> otherPeerIds;

    /**
     * Zero means success here. Unlike the request's string result this is an int, so a value that
     * was never set also reads as 0.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public int getTermStat() {
        return termStat;
    }

    public void setTermStat(int termStat) {
        this.termStat = termStat;
    }

    public Map<String, String> getOtherPeerIds() {
        return otherPeerIds;
    }

    public void setOtherPeerIds(Map<String, String> otherPeerIds) {
        this.otherPeerIds = otherPeerIds;
    }

    /**
     * The label reads InviteNotifyReplyResp, not the class name, and a line break comes before the
     * closing brace, so each log entry spans two lines.
     */
    @Override
    public String toString() {
        return "InviteNotifyReplyResp{" +
                "result=" + result +
                ", errorcode='" + errorcode + '\'' +
                ", termStat=" + termStat +
                ", otherPeerIds=" + otherPeerIds +
                "\n}";
    }
}
