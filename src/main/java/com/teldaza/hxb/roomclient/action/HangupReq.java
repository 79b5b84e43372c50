package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;

/**
 * hangup 请求
 */
public class HangupReq implements Serializable {

    /**
     * termId : 挂断的终端, null 时不发送该字段
     */
    String termId;

    public void setTermId(String termId) {
        this.termId = termId;
    }

    @Override
    public String toString() {
        return "HangupReq{" +
                "termId='" + termId + '\'' +
                '}';
    }
}
