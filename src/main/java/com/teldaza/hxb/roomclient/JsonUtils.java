package com.teldaza.hxb.roomclient;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * Returns null when Gson's output is not a JSON object, for example when value is a string or a
     * collection.
     */
    static JSONObject tojson(Object value) {
        Gson gson = new Gson();
        String json = gson.toJson(value);
        try {
            Log.d(TAG, "tojson: " + json);
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gson returns null for null or empty input.
     */
    static <T> T toObject(String json, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }
}
