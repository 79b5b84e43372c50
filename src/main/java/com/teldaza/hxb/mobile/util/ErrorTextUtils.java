/*
 * Maps a signalling response code to display text by comparing it, using equals on the constant,
 * against four known codes.
 */
package com.teldaza.hxb.mobile.util;

import com.teldaza.hxb.roomclient.JsonBean;

/**
 * Text shown after a terminal id for a signalling error code.
 */
public class ErrorTextUtils {

    public static String getErrorMsg(String code) {
        if (JsonBean.RESPONSE_CODE_OFF_LINE.equals(code)) {
            return "对方不在线";
        } else if (JsonBean.RESPONSE_CODE_REFUSING_ANSWER.equals(code)) {
            return "拒不接听";
        } else if (JsonBean.RESPONSE_CODE_TIME_OUT.equals(code)) {
            return "超时";
        } else if (JsonBean.RESPONSE_CODE_IN_THE_CALL.equals(code)) {
            return "正在通话中";
        }
        // Any other code, null included, gets a generic failure text with the code in parentheses.
        return "呼叫失败(" + code + ")";
    }
}
