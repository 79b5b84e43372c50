package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;

/**
 * register 应答
 */
public class RegisterResp implements Serializable {

    /**
     * termStat : 终端状态, 1 空闲; 2、3 仍在通话中(需挂断)
     */
    private int termStat;

    public int getTermStat() {
        return termStat;
    }

    @Override
    public String toString() {
        return "RegisterResp{" +
                "termStat=" + termStat +
                '}';
    }
}
