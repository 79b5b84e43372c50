/*
 * printJson pretty-prints an object or array with DBYLog.JSON_INDENT and splits the result on
 * DBYLog.LINE_SEPARATOR. Text that isn't JSON is logged unformatted.
 */
package com.lanberio.paassdk.utils.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prints a JSON string indented to logcat, one line per log call, under its header.
 */
public class JsonLog {

    public static void printJson(String tag, String json, String header) {
        String message;
        try {
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                message = new JSONObject(trimmed).toString(DBYLog.JSON_INDENT);
            } else if (trimmed.startsWith("[")) {
                message = new JSONArray(trimmed).toString(DBYLog.JSON_INDENT);
            } else {
                // Text that starts with neither brace nor bracket is logged as is, and a null json
                // becomes the text "null".
                message = String.valueOf(json);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged raw. json can't be null here, because a null json leads to
            // the else branch above.
            message = json;
        }
        Log.d(tag, header);
        for (String line : message.split(DBYLog.LINE_SEPARATOR)) {
            Log.d(tag, line);
        }
    }
}
