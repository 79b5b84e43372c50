/*
 * Bundles the user maps and the two event lists of a playback so that the whole set can pass
 * through Java serialization. The two maps use default serialization, so their contents must be
 * serializable too, and OnlineUserBean is. The custom writeObject and readObject carry the event
 * lists as two strings in a fixed order.
 */
package com.lanberio.paassdk.bean;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the maps and lists exactly as given, without copying them, so later changes by the caller
 * show through the getters. JSONObject is not serializable, so the two event lists are serialized
 * as JSON text and parsed back into new lists.
 */
public class PlaybackPlayInfo implements Serializable {
    private Map<String, String > userMap ;
    private Map<String, OnlineUserBean> clientOnlineMap;
    /**
     * Marked transient so default serialization skips both lists; writeObject and readObject
     * handle them.
     */
    private transient List<JSONObject> customEvent;//自定义消息列表
    private transient List<JSONObject> eventList; //系统消息列表

    public PlaybackPlayInfo(Map<String, String> userMap,
                            Map<String, OnlineUserBean> clientOnlineMap,
                            List<JSONObject> customEvent,
                            List<JSONObject> eventList) {
        this.userMap = userMap;
        this.clientOnlineMap = clientOnlineMap;
        this.customEvent = customEvent;
        this.eventList = eventList;
    }

    public Map<String, String> getUserMap() {
        return userMap;
    }

    public Map<String, OnlineUserBean> getClientOnlineMap() {
        return clientOnlineMap;
    }

    public List<JSONObject> getCustomEvent() {
        return customEvent;
    }

    public List<JSONObject> getEventList() {
        return eventList;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The order is fixed: customEvent is written first and eventList second, and readObject
        // reads them back in that order. Swapping either side would mix up the lists. A null list
        // is written as null and comes back as null.
        out.writeObject(customEvent == null ? null : new JSONArray(customEvent).toString());
        out.writeObject(eventList == null ? null : new JSONArray(eventList).toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Example: a list holding two objects is written as JSON array text and read back as a new
        // ArrayList holding two new JSONObjects.
        customEvent = readEvents((String) in.readObject());
        eventList = readEvents((String) in.readObject());
    }

    /**
     * Turns the text back into a list. Null gives null, and "[]" gives an empty list. An element
     * that is not an object makes getJSONObject throw JSONException, which is rethrown as
     * InvalidObjectException so the failure shows up as a stream error.
     */
    private static List<JSONObject> readEvents(String json) throws InvalidObjectException {
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<JSONObject> events = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
            return events;
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * Serializable so it can be a value in clientOnlineMap during default serialization. The
     * constructor sets its three fields, and only getters are offered.
     */
    public static class OnlineUserBean implements Serializable {
        private String uid;
        private String apiUid;
        private long recordTime;

        public String getUid() {
            return uid;
        }

        public String getApiUid() {
            return apiUid;
        }

        public long getRecordTime() {
            return recordTime;
        }

        public OnlineUserBean(String uid, String apiUid, long recordTime) {
            this.uid = uid;
            this.apiUid = apiUid;
            this.recordTime = recordTime;
        }
    }
}
