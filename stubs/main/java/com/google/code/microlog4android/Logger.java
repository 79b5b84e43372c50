// Replacement for microlog4android's Logger (the library is on no registry): a named logger that
// writes to Android's log, at or above the level PropertyConfigurator set. Only the calls the app
// makes are here.
package com.google.code.microlog4android;

import android.util.Log;

public class Logger {
    /** An Android log priority; messages below it are dropped. */
    private static volatile int level = Log.DEBUG;

    /** Set by PropertyConfigurator. */
    public static void setLevel(int priority) {
        level = priority;
    }

    private final String tag;

    Logger(String name) {
        int dot = name.lastIndexOf('.');
        tag = dot >= 0 ? name.substring(dot + 1) : name;
    }

    public void debug(Object message) {
        log(Log.DEBUG, message);
    }

    public void info(Object message) {
        log(Log.INFO, message);
    }

    public void error(Object message) {
        log(Log.ERROR, message);
    }

    private void log(int priority, Object message) {
        if (priority >= level) {
            Log.println(priority, tag, String.valueOf(message));
        }
    }
}
