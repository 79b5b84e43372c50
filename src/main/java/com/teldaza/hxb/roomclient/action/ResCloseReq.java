/*
 * Request naming a terminal and its state change. Fields are package-private, behind plain getters
 * and setters, with a toString for logging.
 */
package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;

public class ResCloseReq implements Serializable {

    /**
     * termId = 02006
     * termStat = 1|2 ()[静默/主动][设备/前端]状态变化
     */
    String termId;
    /**
     * Defaults to 0 until setTermStat is called, and 0 is outside the 1|2 range the note above
     * names.
     */
    int termStat;

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public int getTermStat() {
        return termStat;
    }

    public void setTermStat(int termStat) {
        this.termStat = termStat;
    }

    @Override
    public String toString() {
        return "ResCloseReq{" +
                "termId='" + termId + '\'' +
                ", termStat=" + termStat +
                '}';
    }
}
