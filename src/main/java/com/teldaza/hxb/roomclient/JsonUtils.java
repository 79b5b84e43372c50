package com.teldaza.hxb.roomclient;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * Returns null when Gson's output is not a JSON object, for example when res is a string or a
     * collection.
     */
    static JSONObject tojson(Object res) {
        Gson gson = new Gson();
        String toJson = gson.toJson(res);
        try {
            Log.d(TAG, "tojson: " + toJson);
            return new JSONObject(toJson);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gson returns null for null or empty input.
     */
    static <T> T toObject(String item, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(item, clazz);
    }
}
