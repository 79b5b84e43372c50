/*
 * Converts objects to JSON with fastjson and back again. tojson re-parses fastjson's text into an
 * org.json JSONObject, so callers get that type.
 */
package com.teldaza.hxb.mobile.signalling.socket.utils;

import com.alibaba.fastjson.JSON;
import com.teldaza.hxb.mobile.util.Log.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static JSONObject tojson(Object value) {
        // If the serialized text is not a JSON object, such as a plain string or an array, the
        // org.json parse throws and the method returns null.
        String jsonString = com.alibaba.fastjson.JSONObject.toJSONString(value);
        JSONObject jsonObject;
        try {
            MyLog.logD("JsonUtils::tojson: "+jsonString);
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException ex) {
            // Error in converting to JSON
            jsonObject = null;
        }
        return jsonObject;
    }
    public static <T>T toObject(String jsonString,Class<T> clazz) {
        // Delegates to fastjson, which maps the JSON fields onto a new clazz instance.
        return JSON.parseObject(jsonString,clazz);
    }

}
