/*
 * Holds one socket.io Socket for the room client as a process-wide singleton. initDBSocket fetches
 * the user's socket from DbSocketFactory and binds a SocketEventListener for each event name; each
 * listener calls back into onEventCall, which logs and passes the event name and arguments to the
 * DBEventCallback given at init. Outgoing commands leave through sendSocketMsg as one "command"
 * emit. initDBSocket must run before connect and sendSocketMsg, and after destroy another
 * initDBSocket is needed.
 */
package com.teldaza.hxb.roomclient;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import io.socket.client.Ack;
import io.socket.client.Socket;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

class DBSocketClient implements SocketEventListener.Listener {
    private Logger logger = LoggerFactory.getLogger(DBSocketClient.class);
    /**
     * Socket event under which every outgoing command is emitted; the command name travels as its
     * first argument.
     */
    private final static String EVENT = "command";
    private Socket sSocketInstance;
    /**
     * Maps each event name to the listener instance bound for it, so off() can later unbind that
     * exact object.
     */
    private ConcurrentHashMap<String, SocketEventListener> listenersMap;
    private DBEventCallback mDBEventCallback;

    /**
     * Lazy singleton: the holder class below is initialized by the JVM once, on the first call.
     */
    static DBSocketClient getInstance() {
        return DBSocketClientHolder.instance;
    }

    void initDBSocket(String userId, final DBEventCallback dbEventCallback) throws Exception {
        // A null userId already throws from isEmpty; an empty one throws the NullPointerException
        // below.
        if (userId.isEmpty()) {
            throw new NullPointerException("参数userId不能为null");
        }
        // Replaced on every init, so events reach only the latest callback.
        mDBEventCallback = dbEventCallback;
        // The factory caches its socket per userId, so the listeners of an earlier init without
        // destroy are unbound first, or every event would reach the callback once more.
        if (sSocketInstance != null && listenersMap != null) {
            unbindListeners();
        }
        // The same userId as the cached socket returns that socket, and a different one builds a
        // new one.
        sSocketInstance = DbSocketFactory.getSocketInstance(userId);

        if (sSocketInstance != null) {
            // The fresh map holds only the defaults, so events added earlier with putEvent are not
            // rebound after a re-init.
            listenersMap = new ConcurrentHashMap<>();
            initSocketListener();
            for (Map.Entry<String, SocketEventListener> entry : listenersMap.entrySet()) {
                sSocketInstance.on(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Does nothing before init or after destroy; the same holds for disconnect, and connected then
     * reports false.
     */
    void connect() {
        if (sSocketInstance != null) {
            sSocketInstance.connect();
        }
    }

    void disconnect() {
        if (sSocketInstance != null) {
            sSocketInstance.disconnect();
        }
    }

    boolean connected() {
        if (sSocketInstance != null) {
            return sSocketInstance.connected();
        }
        return false;
    }

    void destroy() {
        if (sSocketInstance != null) {
            sSocketInstance.disconnect();
            // unbindListeners reads listenersMap, so it runs before both fields are cleared;
            // afterwards sendSocketMsg throws until the next init.
            unbindListeners();
            sSocketInstance = null;
            listenersMap = null;
        }
    }

    /**
     * Needs both sSocketInstance and listenersMap to be set.
     */
    private void unbindListeners() {
        for (Map.Entry<String, SocketEventListener> entry : listenersMap.entrySet()) {
            sSocketInstance.off(entry.getKey(), entry.getValue());
        }
    }

    private static class DBSocketClientHolder {
        private static DBSocketClient instance = new DBSocketClient();
    }

    /**
     * Eleven fixed connection, reconnection and message events, each listener tagged with its own
     * name so onEventCall can tell them apart.
     */
    private void initSocketListener() {
        listenersMap.put("error", new SocketEventListener("error", this));
        listenersMap.put("message", new SocketEventListener("message", this));
        listenersMap.put("connect", new SocketEventListener("connect", this));
        listenersMap.put("disconnect", new SocketEventListener("disconnect", this));
        listenersMap.put("connecting", new SocketEventListener("connecting", this));
        listenersMap.put("connect_error", new SocketEventListener("connect_error", this));
        listenersMap.put("connect_timeout", new SocketEventListener("connect_timeout", this));
        listenersMap.put("reconnect", new SocketEventListener("reconnect", this));
        listenersMap.put("reconnect_error", new SocketEventListener("reconnect_error", this));
        listenersMap.put("reconnect_failed", new SocketEventListener("reconnect_failed", this));
        listenersMap.put("reconnect_attempt", new SocketEventListener("reconnect_attempt", this));
    }

    /**
     * Adds an event after init; before init or after destroy the name is dropped, not queued.
     * Adding a name again swaps the listener, and the old one is unbound first so the event is not
     * delivered twice.
     */
    void putEvent(String event) {
        if (listenersMap != null) {
            SocketEventListener old = listenersMap.put(event, new SocketEventListener(event, this));
            if (old != null) {
                sSocketInstance.off(event, old);
            }
            sSocketInstance.on(event, listenersMap.get(event));
        }
    }

    /**
     * Unknown names are ignored; defaults such as connect can be removed as well.
     */
    void removeEvent(String event) {
        if (listenersMap != null && listenersMap.get(event) != null) {
            sSocketInstance.off(event, listenersMap.get(event));
            listenersMap.remove(event);
        }
    }

    /**
     * Emits EVENT with the command name, then the body, then the ack, which socket.io treats as
     * the reply callback because it comes last; throws NullPointerException before init or after
     * destroy.
     */
    void sendSocketMsg(String event, JSONObject body, Ack ack) {
        checkObjNull(sSocketInstance);
        sSocketInstance.emit(EVENT, event, body, ack);
    }

    private void checkObjNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException("socket为null,请先初始化后再发送消息");
        }
    }

    @Override
    public void onEventCall(String event, Object... args) {
        // Only the last argument is logged, e.g. args ("x", obj) log obj.toString(), and with no
        // args params stays empty; all args are still forwarded unchanged below.
        String params = "";
        if (args.length > 0) {
            params = args[args.length - 1].toString();
        }
        logger.debug(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                + "onEventCall: 收到对应的socket的消息的回调: " + event + " params:" + params);

        mDBEventCallback.callback(event, args);
    }

}
