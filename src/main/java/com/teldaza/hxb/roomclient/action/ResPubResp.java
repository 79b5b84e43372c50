package com.teldaza.hxb.roomclient.action;

import java.io.Serializable;

/**
 * respub 主动关闭策略
 */

public class ResPubResp implements Serializable {

    /**
     * result : 请求处理结果, 0 表示成功
     */
    String result;
    /**
     * errorcode : 请求处理出错时，NOTIFY 消息携带的异常编码。
     *  4．1 资源异常
     *  4．2 发布流异常
     *  4．3 取消发布流异常
     */
    String errorcode;

    @Override
    public String toString() {
        // There are no accessors, so outside this package the fields are seen only in this string.
        return "ResPubResp{" +
                "result='" + result + '\'' +
                ", errorcode='" + errorcode + '\'' +
                '}';
    }
}
