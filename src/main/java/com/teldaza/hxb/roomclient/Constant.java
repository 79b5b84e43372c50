/*
 * String names for socket traffic: the plain constants name requests such as register, sync,
 * hangup, invitations, resource publish and close, and device open and close, while the EVENT_
 * constants name notifications.
 */
package com.teldaza.hxb.roomclient;

/**
 * Case differs between the groups: request names are lower camel case, the EVENT_ names start
 * upper case except loginSuccess and disconnectReason, and the two video events end in Event,
 * unlike their request counterparts.
 */
public class Constant {
    /*注册*/
    public static final String REGISTER = "register";
    /*同步会议*/
    public static final String SYNC = "sync";
    /*挂断*/
    public static final String HANGUP = "hangup";
    /*邀请*/
    public static final String INVITE_REQ = "inviteCall";
    /*响应-应答*/
    public static final String INVITE_NOTIFY_ACK = "inviteNotifyReply";
    /*测试*/
    public static final String NEW_TEST = "newTest";
    /*发布资源*/
    public static final String RES_PUB = "resPub";
    /*关闭资源*/
    public static final String RES_CLOSE = "resClose";
    /*开启音视频*/
    public static final String VIDEO_DEVICE_OPEN = "videoDeviceOpen";
    /*关闭音视频*/
    public static final String VIDEO_DEVICE_CLOSE = "videoDeviceClose";

    /*登录成功*/
    public static final String EVENT_LOGIN_SUCCESS = "loginSuccess";
    /*断开连接*/
    public static final String EVENT_DISCONNECT_REASON = "disconnectReason";
    /*邀请通知*/
    public static final String EVENT_INVITE_NOTIFY = "InviteNotify";
    /*新邀请通知*/
    public static final String EVENT_INVITE_NOTIFY_NEW = "InviteNotifyNew";
    /*接受邀请*/
    public static final String EVENT_INVITE_ACCEPT = "InviteAccept";
    /*资源发布通知*/
    public static final String EVENT_RES_NOTIFY = "ResNotify";
    /*挂断*/
    public static final String EVENT_RELEASE = "Release";
    /*开启视频*/
    public static final String EVENT_VIDEO_DEVICE_OPEN = "VideoDeviceOpenEvent";
    /*关闭视频*/
    public static final String EVENT_VIDEO_DEVICE_CLOSE = "VideoDeviceCloseEvent";
}
