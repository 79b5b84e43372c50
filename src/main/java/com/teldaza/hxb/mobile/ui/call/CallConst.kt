/*
 * Holds string constants for a call: notification info, terminal id, call data and connection
 * state.
 */
package com.teldaza.hxb.mobile.ui.call

/**
 *   会议中所需要的常量
 */
object CallConst {

    /**
     * 通知信息
     */
    const val NOTIFY_INFO = "NOTIFY_INFO"

    /**
     * 终端id
     */
    const val TERM_ID = "term_id"

    /**
     * 会议信息
     */
    const val CALL_POJO = "CALL_POJO"

    const val IS_CONN = "is_conn"
}
