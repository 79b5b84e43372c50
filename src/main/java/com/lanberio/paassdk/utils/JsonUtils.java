/*
 * Wraps a single Gson parse of JSON text into the given class, turning parse failures into null
 * for callers.
 */
package com.lanberio.paassdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {

    /**
     * Null for null, empty or malformed JSON.
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
