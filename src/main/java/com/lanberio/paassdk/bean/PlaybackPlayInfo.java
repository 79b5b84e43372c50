package com.lanberio.paassdk.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stores the maps and lists exactly as given, without copying them, so later changes by the caller
 * show through the getters.
 */
public class PlaybackPlayInfo implements Serializable {
    private Map<String, String > userMap ;
    private Map<String, OnlineUserBean> clientOnlineMap;
    private List<JSONObject> customEvent;//自定义消息列表
    private List<JSONObject> eventList; //系统消息列表

    /**
     * Nothing is checked here. A null argument is stored as null and returned by its getter.
     */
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


    /**
     * A per-user record of uid, api uid and recordTime. All three are fixed at construction.
     */
    public static class OnlineUserBean {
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
