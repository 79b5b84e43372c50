/*
 * Server response codes kept as String constants; 486 covers both a busy line and a call already
 * in progress.
 */
package com.teldaza.hxb.roomclient;

public interface JsonBean {
    /*成功*/
    String RESPONSE_CODE_SUCCESS = "200";
    /*对方不在线*/
    String RESPONSE_CODE_OFF_LINE = "480";
    /*拒不接听*/
    String RESPONSE_CODE_REFUSING_ANSWER = "487";
    /*超时*/
    String RESPONSE_CODE_TIME_OUT = "408";
    /*占线+正在通话中*/
    String RESPONSE_CODE_IN_THE_CALL = "486";
}
