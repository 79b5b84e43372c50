/*
 * Parses the playback dat JSON into a PlaybackPlayInfo and answers user and event questions about
 * it. getPlayInfo builds a user map from "userList", the raw "events" list, a uid-to-online-event
 * map derived from those events, and the "customEvents" list. The public helpers then read that
 * object to find users present before their first recorded event, users online before a seek key
 * time, and broadcast custom events. The last two helpers offer generic key difference and
 * intersection over maps.
 */
package com.lanberio.paassdk.playback.utils;

import com.lanberio.paassdk.bean.PlaybackPlayInfo;
import com.lanberio.paassdk.bean.PlaybackPlayInfo.OnlineUserBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatAnalysisUtils {

    //用户上线
    private static final String EVENT_CLIENT_ONLINE = "clientOnline";
    //用户下线
    private static final String EVENT_CLIENT_OFFLINE = "clientOffline";
    //commd自定义事件
    private static final String CUSTOM_EVENT_CLIENTBROADCAST = "clientBroadcast";



    /**
     * Throws JSONException if the text is not an object or lacks "userList" or "events", or if a
     * clientOnline event is malformed. A missing "customEvents" array only yields an empty list.
     */
    public static PlaybackPlayInfo getPlayInfo(String datJson) throws JSONException {
        JSONObject playInfoJson = new JSONObject(datJson);
        Map<String, String> userMap = getUserMap(playInfoJson);
        //事件类playInfoJson["events"]
        List<JSONObject> eventList = getEventList(playInfoJson);
        //userId,onlineEvent
        Map<String, OnlineUserBean> clientOnlineMap = getEventClientOnlineEvent(eventList);
        //自定义事件 playInfoJson["customEvents"]
        List<JSONObject> customEvents = getCustomEvents(playInfoJson);
        return new PlaybackPlayInfo(userMap, clientOnlineMap, customEvents, eventList);
    }

    /**
     * 1、获取dat中用户列表
     */
    private static Map<String, String> getUserMap(JSONObject playInfoJson) throws JSONException {
        // Each JSON entry is stored inverted, with its string value as the map key and the JSON
        // key as the map value. For example, {"k1":"u1"} gives u1→k1. If two entries share a
        // value, the one iterated last wins.
        JSONObject userListJson = playInfoJson.getJSONObject("userList");
        Iterator<String> keys = userListJson.keys();
        Map<String, String> map = new ConcurrentHashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(userListJson.getString(key), key);
        }
        return map;
    }

    /**
     * 2、获取dat中事件列表
     */
    private static List<JSONObject> getEventList(JSONObject playInfoJson) throws JSONException {

        List<JSONObject> eventList = new ArrayList<>();
        // getJSONArray throws if "events" is absent. An empty array gives an empty list, and a
        // non-object element throws.
        JSONArray events = playInfoJson.getJSONArray("events");
        if (events != null && events.length() > 0) {
            int length = events.length();
            for (int i = 0; i < length; i++) {
                eventList.add(events.getJSONObject(i));
            }
        }
        return eventList;
    }

    /**
     * 3、获取事件中的上线人员信息
     */
    private static Map<String, OnlineUserBean> getEventClientOnlineEvent(List<JSONObject> eventList) throws JSONException {
        int size = eventList.size();
        Map<String, OnlineUserBean> map = new ConcurrentHashMap<>();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = eventList.get(i);
                // Events without a "type" compare as empty and are skipped.
                String type = jsonObject.optString("type", "");
                //用户上线的回调
                if (EVENT_CLIENT_ONLINE.equals(type)) {
                    //获取上线的用户信息
                    JSONArray argumentsArray = jsonObject.getJSONArray("arguments");
                    JSONObject argumentsJson = argumentsArray.getJSONObject(0);
                    String uid = argumentsJson.getString("uid");
                    String apiUid = argumentsJson.getString("apiUid");
                    // optLong gives 0 when recordTime is absent. Because later events overwrite
                    // earlier ones for the same uid, the map keeps each user's last online event.
                    long recordTime = jsonObject.optLong("recordTime");
                    map.put(uid, new OnlineUserBean(uid, apiUid, recordTime));
                }
            }
        }
        return map;
    }

    /**
     * 4、从使用库中减去上线库中的剩余的用户列表
     */
    public static Map<String, String> getBeforeUserList(PlaybackPlayInfo playInfo) {
        // Returns the user-map entries whose key never appears as a uid in an online event. For
        // example, users {u1,u2,u3} with online {u2} give {u1,u3}. A null playInfo or user map
        // gives an empty map.
        Map<String, String> userMap = new ConcurrentHashMap<>();
        if (playInfo == null) {
            return userMap;
        }
        if (playInfo.getUserMap() == null) {
            return userMap;
        }
        Map<String, String> allMap = playInfo.getUserMap();
        Set<String> allUserKeys = allMap.keySet();
        Set<String> onlineKeys = playInfo.getClientOnlineMap().keySet();
        //创建集合存放两个集合的差集
        Set<String> neverOnlineKeys = new HashSet<>(allUserKeys);
        //求差集，移除上线库中包括的uid
        neverOnlineKeys.removeAll(onlineKeys);

        Iterator<String> iterator = neverOnlineKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            userMap.put(key, allMap.get(key));
        }
        return userMap;
    }

    /**
     * 4、从使用库中减去上线库中的剩余的用户列表  1、过滤上下线事件
     */
    public static Map<String, String> getBeforeUserListHaveOffline(PlaybackPlayInfo playInfo, long currentTime) throws JSONException {
        // For each user, gathers that user's online and offline events in event-list order, but
        // only the first one decides the result. The user is kept when that first event is
        // clientOffline with recordTime greater than currentTime. For example, events
        // [offline@5000, online@8000] give a kept user for currentTime 3000 and a dropped one for
        // 6000. If the first event is online, the user is never kept.
        Map<String, String> map = new ConcurrentHashMap<>();
        if (playInfo == null) {
            return map;
        }
        if (playInfo.getUserMap() == null || playInfo.getUserMap().isEmpty()) {
            return map;
        }
        if (playInfo.getEventList() == null || playInfo.getEventList().isEmpty()) {
            return map;
        }
        List<JSONObject> eventList = playInfo.getEventList();
        int size = playInfo.getEventList().size();
        Map<String, String> userMap = playInfo.getUserMap();
        Set<String> keySet = userMap.keySet();
        Iterator<String> uidIt = keySet.iterator();
        while (uidIt.hasNext()) {
            //找出uid的上下线事件
            List<JSONObject> jsonObjects = new ArrayList<>();
            String uid = uidIt.next();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = eventList.get(i);
                String type = jsonObject.optString("type", "");
                if (EVENT_CLIENT_ONLINE.equals(type) || EVENT_CLIENT_OFFLINE.equals(type)) {
                    if (EVENT_CLIENT_ONLINE.equals(type)) {
                        // Online events carry an object with "uid" in arguments[0], while offline
                        // events carry the uid as a plain string, so the two branches read the
                        // argument differently.
                        String userId = jsonObject.getJSONArray("arguments").getJSONObject(0).getString("uid");
                        if (uid.equals(userId)) {
                            jsonObjects.add(jsonObject);
                        }
                    } else if (EVENT_CLIENT_OFFLINE.equals(type)) {
                        String userId = jsonObject.getJSONArray("arguments").getString(0);
                        if (uid.equals(userId)) {
                            jsonObjects.add(jsonObject);
                        }
                    }
                }

            }
            if (jsonObjects.size() > 0) {
                JSONObject jsonObject = jsonObjects.get(0);
                if (jsonObject == null) {
                    continue;
                }
                String type = jsonObject.optString("type", "");
                if (EVENT_CLIENT_OFFLINE.equals(type)) {
                    String userId = jsonObject.getJSONArray("arguments").getString(0);
                    long recordTime = jsonObject.optLong("recordTime");
                    if (currentTime < recordTime) {
                        map.put(userId, userMap.get(userId));
                    }
                }
            }
        }
        return map;
    }

    /**
     * 5、获取自定义事件
     */
    private static List<JSONObject> getCustomEvents(JSONObject playInfoJson) {

        List<JSONObject> customEvents = new ArrayList<>();
        try {
            // The try makes "customEvents" optional. If an element is not an object, the list
            // keeps only the elements read before it.
            JSONArray eventArray = playInfoJson.getJSONArray("customEvents");
            if (eventArray != null && eventArray.length() > 0) {
                int eventArrayLength = eventArray.length();
                for (int i = 0; i < eventArrayLength; i++) {
                    customEvents.add(eventArray.getJSONObject(i));
                }
            }
        } catch (JSONException e) {

        }
        return customEvents;
    }

    /**
     * 获取业务层自定义事件
     */
    public static JSONArray getBusinessCustomEvents(PlaybackPlayInfo playInfo) throws JSONException {
        // Builds {uid, content, recordTime} for each clientBroadcast event. arguments[0] is looked
        // up among the user map's keys, and arguments[1].d is the content. An unknown key gives a
        // null uid, and JSONObject.put drops a null value, so "uid" is then omitted. recordTime is
        // required here: getLong throws if it is missing, unlike the optLong calls elsewhere.
        JSONArray customEvents = new JSONArray();
        if (playInfo == null) {
            return customEvents;
        }
        List<JSONObject> customEvent = playInfo.getCustomEvent();
        if (customEvent == null) {
            return customEvents;
        }
        int size = customEvent.size();
        if (size > 0) {
            //功能自定义事件、业务自定义事件
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = customEvent.get(i);
                String type = jsonObject.optString("type", "");
                if (CUSTOM_EVENT_CLIENTBROADCAST.equals(type)) {
                    //获取发送者及事件内容
                    String userKey = jsonObject.getJSONArray("arguments").getString(0);
                    String userId = playInfo.getUserMap().get(userKey);
                    Object content = jsonObject.getJSONArray("arguments").getJSONObject(1).get("d");
                    long recordTime = jsonObject.getLong("recordTime");
                    JSONObject customEventInfo = new JSONObject();
                    customEventInfo.put("uid", userId);
                    customEventInfo.put("content", content);
                    customEventInfo.put("recordTime", recordTime);
                    customEvents.put(customEventInfo);
                }
            }
        }
        return customEvents;
    }

    /**
     * 获取上一个关键帧到seek时间点的用户信息集合
     */
    public static Map<String, String> getSeekIntervalOnlineEvents(PlaybackPlayInfo playInfo, long lastKeyTime) {
        // Returns uid→apiUid for users whose last online event is strictly earlier than
        // lastKeyTime. For example, u1@1000 and u2@5000 with lastKeyTime 3000 give {u1}. A
        // lastKeyTime of 0 always gives an empty map.
        Map<String, String> userList = new ConcurrentHashMap<>();
        if (playInfo == null) {
            return userList;
        }
        if (lastKeyTime == 0) {
            return userList;
        }
        Map<String, OnlineUserBean> clientOnlineMap = playInfo.getClientOnlineMap();
        if (clientOnlineMap == null) {
            return userList;
        }
        if (clientOnlineMap.isEmpty()) {
            return userList;
        }
        Set<String> uids = playInfo.getClientOnlineMap().keySet();
        Iterator<String> uidIt = uids.iterator();
        while (uidIt.hasNext()) {
            String uid = uidIt.next();
            if (clientOnlineMap.get(uid) == null) {
                continue;
            }
            long recordTime = clientOnlineMap.get(uid).getRecordTime();
            if (recordTime < lastKeyTime) {
                //获取上线的用户信息
                userList.put(uid, clientOnlineMap.get(uid).getApiUid());
            }
        }
        return userList;
    }

    /**
     * 求两个Map集合的差集
     *
     * @param <T>  key
     * @param <K>  value
     */
    public static <T, K> Map<T, K> getDifferenceSetMap(Map<T, K> map1, Map<T, K> map2) {
        // Keeps map1's entries whose keys are absent from map2, with values taken from map1. The
        // result is a ConcurrentHashMap, so a null key or value in map1 throws
        // NullPointerException.
        Map<T, K> diffMap = new ConcurrentHashMap<>();
        Set<T> allUserKeys = map1.keySet();
        Set<T> filterKeys = map2.keySet();

        //创建集合存放两个集合的差集
        Set<T> diffKeys = new HashSet<>(allUserKeys);
        //求差集，移除map2中包括的key
        diffKeys.removeAll(filterKeys);

        Iterator<T> iterator = diffKeys.iterator();
        while (iterator.hasNext()) {
            T key = iterator.next();
            diffMap.put(key, map1.get(key));
        }
        return diffMap;
    }

    /**
     * 求两个Map集合的交集
     *
     * @param <T>  key
     * @param <K>  value
     */
    public static <T, K> Map<T, K> getSameMap(Map<T, K> map1, Map<T, K> map2) {

        // Keeps map1's entries whose keys are also in map2. Values always come from map1, even
        // when map2 holds a different value for the same key.
        Map<T, K> sameMap = new ConcurrentHashMap<>();
        Set<T> allUserKeys = map1.keySet();
        Set<T> filterKeys = map2.keySet();

        //创建集合存放两个集合的交集
        Set<T> sameKeys = new HashSet<>(allUserKeys);
        //求交集，只保留map2中也包括的key
        sameKeys.retainAll(filterKeys);

        Iterator<T> iterator = sameKeys.iterator();
        while (iterator.hasNext()) {
            T key = iterator.next();
            sameMap.put(key, map1.get(key));
        }
        return sameMap;
    }
}
