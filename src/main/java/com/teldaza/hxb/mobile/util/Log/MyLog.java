/*
 * Static wrappers over android.util.Log that tag each message by kind; every method except
 * logTemple is silenced when isShow is false.
 */
package com.teldaza.hxb.mobile.util.Log;

import android.util.Log;

public class MyLog {
	
    private final static String TAG = "MyLog";
    private static boolean isShow = true;
    

    /*
     * ///////////////////// show the log info//////////////////
     */
    public static void logTime(String msg) {
        if (isShow)
            Log.d("logTime", msg);
    }

    public static void logE(String msg) {
        if (isShow)
            Log.e("errorMsg", msg);
    }

    public static void logD(String msg) {
        if (isShow)
            Log.d("logMsg", msg);
    }

    public static void logDebug(String msg) {
        if (isShow)
            Log.d("logDebug", msg);
    }

    /**
     * Logs under the same logMsg tag as logD but ignores isShow.
     */
    public static void logTemple(String msg) {
        Log.d("logMsg", msg);
    }


}
