package com.lanberio.paassdk.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class AndroidUniqueIdUtils {
    private static String uniqueId;

    /**
     * The device's ANDROID_ID, or a random id kept for the process when there is none. Before the
     * first call with a context, a null context gives "".
     */
    public static synchronized String getUniqueId(Context context) {
        if (uniqueId != null) {
            return uniqueId;
        }
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        uniqueId = id == null || id.isEmpty() ? UUID.randomUUID().toString() : id;
        return uniqueId;
    }
}
