/*
 * Request to publish or withdraw a stream for a terminal. termId and streamId pick the stream,
 * termStat gives the terminal kind and stats gives the action. Fields are package-private and
 * reached through getters and setters with no checks, and there is no toString.
 */
package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;

/**
 * respub 主动关闭策略
 */

public class ResPubReq implements Serializable {

    /**
     * termId : 终端id
     */
    String termId;
    /**
     * streamId : 流id
     */
    String streamId;
    /**
     * 终端类型[设备/前端]
     */
    int termStat;
    /**
     * 0-发布流，1-取消发布流
     */
    int stats;

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public int getTermStat() {
        return termStat;
    }

    public void setTermStat(int termStat) {
        this.termStat = termStat;
    }

    public int getStats() {
        return stats;
    }

    public void setStats(int stats) {
        this.stats = stats;
    }
}
