package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;

/**
 * resClose 应答
 */
public class ResCloseResp implements Serializable {

    /**
     * result : 请求处理结果, 0 表示成功
     */
    String result;
    /**
     * errorcode : 请求处理出错时的异常编码
     */
    String errorcode;

    @Override
    public String toString() {
        return "ResCloseResp{" +
                "result='" + result + '\'' +
                ", errorcode='" + errorcode + '\'' +
                '}';
    }
}
