/*
 * Key names and a type value used to pick channel broadcasts out of a JSON message and read their
 * body.
 */
package com.lanberio.paassdk.live.impl;

public class MessageConstant {

    /**
     * 通道广播消息的字段与类型
     *
     * */
    public final static String BROADCAST_MESSAGE_CHANNEL_MESSAGE_RESTORE ="r";
    public final static String BROADCAST_MESSAGE_CHANNEL_MESSAGE_BODY = "d";
    public final static String BROADCAST_TYPE_CHANNEL = "channel";
    public final static String BROADCAST_TYPE_NAME= "t";


}
