/*
 * Keeps a process-wide static map from internal user id to UserBean and translates between
 * internal ids and API uids. The map is a ConcurrentHashMap, so its methods can be called from
 * several threads.
 */
package com.lanberio.paassdk.utils;

import com.lanberio.paassdk.bean.UserBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserMapsUtils {

    private static Map<String, UserBean> userMap = new ConcurrentHashMap<String, UserBean>();

    public static void saveUser(String uid, UserBean userBean){
        if (userMap == null){
            userMap = new ConcurrentHashMap<String, UserBean>();
        }
        // ConcurrentHashMap throws NullPointerException on a null uid or bean. A repeated uid
        // replaces the earlier bean.
        userMap.put(uid, userBean);
    }

    public static void deleteUser(String internalUserId){
        if(userMap == null){
            return;
        }
        userMap.remove(internalUserId);
    }

    public static void clearUserMap(){
        if(userMap == null){
            return;
        }
        userMap.clear();
    }

    /**
     * Scans all values linearly, so the cost grows with the number of users. The first match in
     * the map's unspecified order wins, and "" is returned if none matches. apiUid must not be
     * null while any user is stored.
     */
    public static String getInternalUserId(String apiUid) {
        if(userMap == null){
            return "";
        }
        String result = "";
        for (UserBean ele:userMap.values()){
            if (apiUid.equals(ele.getApiUid())) {
                result = ele.getUid();
                break;
            }
        }
        return result;
    }

    /**
     * When no user is found, the input id itself is returned, not "".
     */
    public static String getBusinessUserId(String internalUserId) {
        if(userMap == null){
            return "";
        }
        UserBean userBean = userMap.get(internalUserId);
        if (userBean == null) { // 如果实时查询不到，则返回原始值
            return internalUserId;
        }
        return userBean.getApiUid();
    }
}
