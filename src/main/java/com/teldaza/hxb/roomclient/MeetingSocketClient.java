/*
 * Wraps the shared DBSocketClient for a meeting and call client. Each request method fills a
 * request object, serializes it to JSON and sends it under a named socket event. When the server
 * acknowledges, the last ack argument is parsed into a typed response for an AckResponseListener.
 * Server events flow the other way: init() hands this object to DBSocketClient as its
 * DBEventCallback and registers event names, and callback() turns each named event into a call on
 * every registered MeetingSocketCallback. The handler set is synchronized because it is touched
 * both by callers adding or removing handlers and by event delivery.
 */
package com.teldaza.hxb.roomclient;

import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.gson.Gson;
import com.teldaza.hxb.roomclient.action.HangupReq;
import com.teldaza.hxb.roomclient.action.HangupResp;
import com.teldaza.hxb.roomclient.action.InviteNotifyReq;
import com.teldaza.hxb.roomclient.action.InviteNotifyResp;
import com.teldaza.hxb.roomclient.action.InviteReq;
import com.teldaza.hxb.roomclient.action.InviteResp;
import com.teldaza.hxb.roomclient.action.RegisterResp;
import com.teldaza.hxb.roomclient.action.ResCloseReq;
import com.teldaza.hxb.roomclient.action.ResCloseResp;
import com.teldaza.hxb.roomclient.action.ResPubReq;
import com.teldaza.hxb.roomclient.action.ResPubResp;
import com.teldaza.hxb.roomclient.action.SyncReq;
import com.teldaza.hxb.roomclient.action.SyncResp;
import com.teldaza.hxb.roomclient.action.VideoDeviceReq;
import com.teldaza.hxb.roomclient.action.VideoDeviceResp;
import com.teldaza.hxb.roomclient.event.InviteAcceptEvent;
import com.teldaza.hxb.roomclient.event.InviteNotifyEvent;
import com.teldaza.hxb.roomclient.event.InviteNotifyNewEvent;
import com.teldaza.hxb.roomclient.event.ReleaseEvent;
import com.teldaza.hxb.roomclient.event.ResNotifyEvent;
import com.teldaza.hxb.roomclient.event.VideoDeviceCloseEvent;
import com.teldaza.hxb.roomclient.event.VideoDeviceOpenEvent;

import io.socket.client.Ack;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class MeetingSocketClient implements DBEventCallback {
    private static final String TAG = "MeetingSocketClient";
    /**
     * Static, so the last term id passed to register() is shared by all instances of this class;
     * it starts empty.
     */
    private static String sTermId = "";
    /**
     * Handlers are notified in no fixed order. Adding a handler already present (by equals) has no
     * effect, and destroy() drops them all.
     */
    private Set<MeetingSocketCallback> callbacks = Collections.synchronizedSet(new HashSet<MeetingSocketCallback>());
    private Logger logger = LoggerFactory.getLogger(MeetingSocketClient.class);

    public void addCallbackHandler(MeetingSocketCallback handler) {
        callbacks.add(handler);
    }

    public void removeCallbackHandler(MeetingSocketCallback handler) {
        callbacks.remove(handler);
    }

    /**
     * Sends the register event with the JSON body {"termId": termId}. The term id is stored before
     * sending, so it is recorded even if no ack ever arrives. JSONObject.put can throw
     * JSONException, which is why the method declares Exception.
     */
    public void register(final String termId, final AckResponseListener<RegisterResp> listener) throws Exception {
        logger.info(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " register: " + termId);
        MeetingSocketClient.sTermId = termId;
        JSONObject socketbody = new JSONObject();
        socketbody.put("termId", termId);
        Log.d(TAG, "register: " + socketbody.toString());
        DBSocketClient.getInstance().sendSocketMsg("register", socketbody, new Ack() {
            @Override
            public void call(Object... args) {
                if (listener != null) {
                    // The response is the last ack argument, turned to a string and parsed; every
                    // request method below follows this pattern. With no listener the ack is
                    // ignored and nothing is parsed.
                    RegisterResp resp = JsonUtils.toObject(args[args.length - 1].toString(), RegisterResp.class);
                    listener.onResponse(resp);
                }
            }
        });
    }

    /**
     * Passes this object to DBSocketClient as the event callback, then registers the server event
     * names that callback() dispatches on.
     */
    public void init(String userId) throws Exception {
        DBSocketClient.getInstance().initDBSocket(userId, this);
        initEvent();
    }

    public void connect() {
        DBSocketClient.getInstance().connect();
    }

    public void disconnect() {
        DBSocketClient.getInstance().disconnect();
    }

    public boolean connected() {
        return DBSocketClient.getInstance().connected();
    }

    /**
     * Handlers are cleared before the socket is destroyed, so any event that still reaches
     * callback() afterwards finds no handler to notify.
     */
    public void destroy() {
        callbacks.clear();
        DBSocketClient.getInstance().destroy();
    }

    /**
     * 发送通话邀请请求
     */
    public void inviteRequest(final String groupId, String[] termIds, final AckResponseListener<InviteResp> listener) {
        final InviteReq data = new InviteReq();
        data.groupId = groupId;
        data.termIds = termIds;
        logger.info(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " inviteRequest: " + data.toString());
        Log.e(TAG, "InviteReq body" + data);
        // The event name on the wire is inviteCall, not the method name, and the ack parses into
        // InviteResp.
        DBSocketClient.getInstance().sendSocketMsg("inviteCall", JsonUtils.tojson(data), new Ack() {
            @Override
            public void call(Object... args) {
                if (listener != null) {
                    InviteResp resp = JsonUtils.toObject(args[args.length - 1].toString(), InviteResp.class);
                    Log.e(TAG, "InviteResp body" + resp);
                    listener.onResponse(resp);
                }
            }
        });
    }

    /**
     * 发布请求
     */
    public void resPub(final AckResponseListener<ResPubResp> listener) {
        // ResPubReq is sent exactly as constructed; no field is set here, so the body holds only
        // what the class itself sets. resClose below does the same with ResCloseReq.
        final ResPubReq data = new ResPubReq();
        logger.info(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " resPub: " + data.toString());
        DBSocketClient.getInstance().sendSocketMsg("resPub", JsonUtils.tojson(data), new Ack() {
            @Override
            public void call(Object... args) {
                if (listener != null) {
                    ResPubResp resp = JsonUtils.toObject(args[args.length - 1].toString(), ResPubResp.class);
                    listener.onResponse(resp);
                }
            }
        });
    }

    /**
     * 取消发布
     */
    public void resClose(final AckResponseListener<ResCloseResp> listener) {
        final ResCloseReq data = new ResCloseReq();
        logger.info(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " resClose: " + data.toString());
        DBSocketClient.getInstance().sendSocketMsg("resClose", JsonUtils.tojson(data), new Ack() {
            @Override
            public void call(Object... args) {
                if (listener != null) {
                    ResCloseResp resp = JsonUtils.toObject(args[args.length - 1].toString(), ResCloseResp.class);
                    listener.onResponse(resp);
                }
            }
        });
    }

    public void hangup(final AckResponseListener<HangupResp> listener) {
        final HangupReq data = new HangupReq();
        // The request carries a null term id, and no other field is set here.
        data.setTermId(null);
        logger.info(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " hangup: " + data.toString());
        DBSocketClient.getInstance().sendSocketMsg("hangup", JsonUtils.tojson(data), new Ack() {
            @Override
            public void call(Object... args) {
                if (listener != null) {
                    HangupResp resp = JsonUtils.toObject(args[args.length - 1].toString(), HangupResp.class);
                    listener.onResponse(resp);
                }
            }
        });
    }

    /**
     * Replies to an invite notification under the event inviteNotifyReply. Note that the errcode
     * parameter lands in the field errorcode.
     */
    public void inviteNotifyAck(final String result, final String sessionId, final String errcode, final AckResponseListener<InviteNotifyResp> listener) {
        final InviteNotifyReq data = new InviteNotifyReq();
        data.result = result;
        data.sessionId = sessionId;
        data.errorcode = errcode;
        logger.info(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " inviteNotifyAck: " + data.toString());
        DBSocketClient.getInstance().sendSocketMsg("inviteNotifyReply", JsonUtils.tojson(data), new Ack() {
            @Override
            public void call(Object... args) {
                if (listener != null) {
                    InviteNotifyResp resp = JsonUtils.toObject(args[args.length - 1].toString(), InviteNotifyResp.class);
                    listener.onResponse(resp);
                }
            }
        });
    }

    /**
     * Unlike the other senders, the body is any object serialized as given, and the caller's Ack
     * receives the raw arguments without any parsing.
     */
    public void newTest(Object body, Ack ack) {
        DBSocketClient.getInstance().sendSocketMsg("newTest", JsonUtils.tojson(body), ack);
    }

    public void sync(final AckResponseListener<SyncResp> listener) {
        final SyncReq data = new SyncReq();
        // The id sent is always the string "0"; sync takes no parameter to change it.
        data.id = "0";
        DBSocketClient.getInstance().sendSocketMsg("sync", JsonUtils.tojson(data), new Ack() {
            @Override
            public void call(Object... args) {
                // Logged before the listener check, so the raw reply appears in the log even when
                // no listener is given.
                Log.e(TAG, "sync args: " + args[args.length - 1]);
                if (listener != null) {
                    SyncResp resp = JsonUtils.toObject(args[args.length - 1].toString(), SyncResp.class);
                    listener.onResponse(resp);
                }
            }
        });
    }

    /**
     * Sends roomId and the device names under videoDeviceOpen. videoDeviceClose below builds the
     * identical request and differs only in its event name.
     */
    public void videoDeviceOpen(String roomId, String[] deviceNames, final AckResponseListener<VideoDeviceResp> listener) {
        final VideoDeviceReq data = new VideoDeviceReq();
        data.roomId = roomId;
        data.deviceNames = deviceNames;
        logger.info(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " videoDeviceOpen: " + data.toString());
        DBSocketClient.getInstance().sendSocketMsg("videoDeviceOpen", JsonUtils.tojson(data), new Ack() {
            @Override
            public void call(Object... args) {
                Log.e(TAG, "videoDeviceOpen args: " + args[args.length - 1]);
                if (listener != null) {
                    VideoDeviceResp resp = JsonUtils.toObject(args[args.length - 1].toString(), VideoDeviceResp.class);
                    listener.onResponse(resp);
                }
            }
        });
    }

    public void videoDeviceClose(String roomId, String[] deviceNames, final AckResponseListener<VideoDeviceResp> listener) {
        final VideoDeviceReq data = new VideoDeviceReq();
        data.roomId = roomId;
        data.deviceNames = deviceNames;
        logger.info(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + " videoDeviceClose: " + data.toString());
        DBSocketClient.getInstance().sendSocketMsg("videoDeviceClose", JsonUtils.tojson(data), new Ack() {
            @Override
            public void call(Object... args) {
                Log.e(TAG, "videoDeviceClose args: " + args[args.length - 1]);
                if (listener != null) {
                    VideoDeviceResp resp = JsonUtils.toObject(args[args.length - 1].toString(), VideoDeviceResp.class);
                    listener.onResponse(resp);
                }
            }
        });
    }

    /**
     * Each name here has a matching branch in callback(). The connection-state names that
     * callback() also matches, such as connect and disconnect, are not registered here.
     */
    private void initEvent() {
        DBSocketClient.getInstance().putEvent("loginSuccess");
        DBSocketClient.getInstance().putEvent("InviteNotify");
        DBSocketClient.getInstance().putEvent("InviteNotifyNew");
        DBSocketClient.getInstance().putEvent("InviteAccept");
        DBSocketClient.getInstance().putEvent("Release");
        DBSocketClient.getInstance().putEvent("ResNotify");
        DBSocketClient.getInstance().putEvent("disconnectReason");
        DBSocketClient.getInstance().putEvent("VideoDeviceOpenEvent");
        DBSocketClient.getInstance().putEvent("VideoDeviceCloseEvent");
    }

    @Override
    public void callback(String event, Object... args) {
        Log.e(TAG, new Date().getMinutes() + ":" + new Date().getSeconds() + "收到对应的socket的消息的回调: " + event);
        // A snapshot taken under the set's lock, so a handler added or removed meanwhile, or one
        // removing itself, does not break the loop.
        for (MeetingSocketCallback callback : callbacks.toArray(new MeetingSocketCallback[0])) {
            // There is no else, so every check runs for each handler. The names are distinct, so
            // at most one branch fires per handler, and an event matching no name is ignored.
            if (event.equals("disconnectReason")) {
                // disconnectReason may arrive without arguments, and then handlers get an empty
                // string instead of the last argument's text.
                callback.onDisconnectReason(args.length > 0 ? args[args.length - 1].toString() : "");
            }
            if (event.equals("ResNotify")) {
                // A fresh Gson parse runs per handler. With three handlers, one ResNotify payload
                // is parsed three times into three separate ResNotifyEvent objects.
                callback.onResNotify(new Gson().fromJson(args[args.length - 1].toString(), ResNotifyEvent.class));
            }
            if (event.equals("InviteAccept")) {
                callback.onInviteAccept(new Gson().fromJson(args[args.length - 1].toString(), InviteAcceptEvent.class));
            }
            if (event.equals("VideoDeviceOpenEvent")) {
                callback.onVideoDeviceOpen(new Gson().fromJson(args[args.length - 1].toString(), VideoDeviceOpenEvent.class));
            }
            if (event.equals("VideoDeviceCloseEvent")) {
                callback.onVideoDeviceClose(new Gson().fromJson(args[args.length - 1].toString(), VideoDeviceCloseEvent.class));
            }
            if (event.equals("InviteNotify")) {
                callback.onInviteNotify(new Gson().fromJson(args[args.length - 1].toString(), InviteNotifyEvent.class));
            }
            if (event.equals("InviteNotifyNew")) {
                callback.onInviteNotifyNew(new Gson().fromJson(args[args.length - 1].toString(), InviteNotifyNewEvent.class));
            }
            if (event.equals("loginSuccess")) {
                // loginSuccess passes no payload to the handler; any arguments are ignored.
                callback.onLoginSuccess();
            }
            if (event.equals("Release")) {
                callback.onRelease(new Gson().fromJson(args[args.length - 1].toString(), ReleaseEvent.class));
            }
            if (event.equals("connecting")) {
                // Connection-state events carry nothing to the handler; it is only told which
                // state was reached.
                callback.onConnecting();
            }
            if (event.equals("connect")) {
                callback.onConnect();
            }
            if (event.equals("disconnect")) {
                callback.onDisconnect();
            }
            if (event.equals("connect_error")) {
                callback.onConnectError();
            }
            if (event.equals("connect_timeout")) {
                callback.onConnectTimeout();
            }
            if (event.equals("reconnect_error")) {
                callback.onReConnectError();
            }
            if (event.equals("pong")) {
                // The pong log sits inside the handler loop, so it is written once per registered
                // handler: two handlers give two lines, and none gives no line.
                logger.info(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + "event: EVENT_PONG: " + Arrays.toString(args));
            }
        }
    }
}
