/*
 * Builds the socket.io client for a user. The query carries a fixed room id, an app id and a JSON
 * token holding the user id, and the client connects over websocket only, to a URL taken from a
 * system property. One socket is cached in static fields until a different userId asks for one.
 */
package com.teldaza.hxb.roomclient;

import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

class DbSocketFactory {
    private static final String TAG = "DbSocketFactory";
    /**
     * Read once at class load; without the hxb.socket.url property the localhost default is used.
     */
    private static final String IO_URL = System.getProperty("hxb.socket.url", "http://localhost:18082");
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String ROOM_ID = "default";
    private static final String ARGUMENT_TEMPLATE = "roomId=%s&app=%s&token=%s";

    private static Socket mSocket;
    private static String mUserId;

    /**
     * Double-checked lazy creation, once per userId: the userId is written into the query, so a
     * login as another user gets a new socket.
     */
    static Socket getSocketInstance(String userId) throws Exception {

        // A null userId throws NullPointerException here.
        if (mSocket == null || !userId.equals(mUserId)) {
            synchronized (Socket.class) {
                if (mSocket == null || !userId.equals(mUserId)) {

                    JSONObject json = new JSONObject();
                    json.put("termId", userId);
                    // For userId u1 this gives roomId=default&app= followed by APP_ID, then
                    // &token={"termId":"u1"}.
                    String query = String.format(ARGUMENT_TEMPLATE, ROOM_ID, APP_ID, json.toString());
                    Log.e(TAG, "format: " + query);

                    IO.Options opts = new IO.Options();
                    // forceNew makes socket.io build a new manager instead of reusing one cached
                    // for the same URL, so each user's query is sent on its own connection; the
                    // timeout below is in milliseconds.
                    opts.forceNew = true;
                    opts.query = query;
                    //指定通信方式 polling(短轮询) websocket
                    opts.transports = new String[]{"websocket"};
                    opts.timeout = 3000;
                    mSocket = IO.socket(IO_URL, opts);
                    mUserId = userId;
                }
            }
        }
        return mSocket;
    }
}
