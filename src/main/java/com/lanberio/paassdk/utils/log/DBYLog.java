/*
 * Routes every log call either to Android's console logger or to a native-backed log file,
 * depending on the static IS_SHOW_LOG flag, which is read on each call. Each public level method
 * funnels into printLog. printLog builds a tag, a message and a call-site header through
 * wrapperContent, then hands them to printSub, JsonLog or printFile. File text is formatted here
 * and written through the FileLog singleton, so init should run before logging while the flag is
 * off. releaseAndFlush asks that writer to flush its buffer.
 */
package com.lanberio.paassdk.utils.log;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 封装所有日志调用，可打印到控制台或写入文件
 */
public class DBYLog {

    //Verbose = 1, Debug = 2, Info = 3, Warn = 4, Error = 5, Assert = 6
    private final static int LEVEL_VERBOSE = 1;
    private final static int LEVEL_DEBUG = 2;
    private final static int LEVEL_INFO = 3;
    private final static int LEVEL_WARN = 4;
    private final static int LEVEL_ERROR = 5;
    private final static int LEVEL_ASSERT = 6;
    /**
     * Not an Android level: on the console it sends the message to JsonLog, and in files getLogTag
     * labels it Info.
     */
    private static final int JSON = 7;
    final static String PARAM = "Param";
    final static String NULL = "null";
    final static String NULL_TIPS = "打印的object是null";
    static final int JSON_INDENT = 4;
    static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * 默认false：是否显示日志在控制台，否则写入文件
     */
    public static boolean IS_SHOW_LOG = false;

    /**
     * 初始化日志写入文件
     * @param context 防止内存泄漏，传递getApplicationContext参数
     */
    public static void init(Context context) {
        // The day in the log file name is fixed by this call, since FileLog builds the path once
        // here.
        FileLog.getInstance().init(context);
    }

    /**
     * 将缓存的日志数据写入文件
     */
    public static void releaseAndFlush() {
        // Only flushes: the native writer is not released, so logging can go on afterwards.
        FileLog.getInstance().flushAsyncNative();
    }


    /**
     * Single-argument forms pass a null tag, so wrapperContent uses the caller's file name as the
     * tag. msg arrives as a one-element array, so a null msg prints as "null".
     */
    public static void v(Object msg) {
        printLog(LEVEL_VERBOSE, null, msg);
    }

    /**
     * With two or more objects, each prints on its own Param[i] line. An explicitly null array, as
     * in v(tag, (Object[]) null), prints NULL_TIPS instead.
     */
    public static void v(String tag, Object... objects) {
        printLog(LEVEL_VERBOSE, tag, objects);
    }

    public static void d(Object msg) {
        printLog(LEVEL_DEBUG, null, msg);
    }

    public static void d(String tag, Object... objects) {
        printLog(LEVEL_DEBUG, tag, objects);
    }

    public static void i(Object msg) {
        printLog(LEVEL_INFO, null, msg);
    }

    public static void i(String tag, Object... objects) {
        printLog(LEVEL_INFO, tag, objects);
    }

    public static void w(Object msg) {
        printLog(LEVEL_WARN, null, msg);
    }

    public static void w(String tag, Object... objects) {
        printLog(LEVEL_WARN, tag, objects);
    }

    public static void e(Object msg) {
        printLog(LEVEL_ERROR, null, msg);
    }

    public static void e(String tag, Object... objects) {
        printLog(LEVEL_ERROR, tag, objects);
    }

    public static void a(Object msg) {
        printLog(LEVEL_ASSERT, null, msg);
    }

    public static void a(String tag, Object... objects) {
        printLog(LEVEL_ASSERT, tag, objects);
    }

    /**
     * On the console the string goes to JsonLog with the call-site header. In a file it is written
     * raw under the "Info" label.
     */
    public static void logJson(String json) {
        printLog(JSON, null, json);
    }
    public static void logJson(String TAG, String json) {
        printLog(JSON, TAG, json);
    }


    private static void printLog(int level, String tag, Object... objects) {
        if (IS_SHOW_LOG) {
            String[] contents = wrapperContent(tag, objects);
            String logTag = contents[0];
            String msg = contents[1];
            String headString = contents[2];
            // Levels 1 to 6 share one path that puts the call-site header in front of the message.
            switch (level) {
                case LEVEL_VERBOSE:
                case LEVEL_DEBUG:
                case LEVEL_INFO:
                case LEVEL_WARN:
                case LEVEL_ERROR:
                case LEVEL_ASSERT:
                    printSub(level, logTag, headString + msg);
                    break;
                case JSON:
                    JsonLog.printJson(logTag, msg, headString);
                    break;

            }
        } else {
            // Every level, JSON included, takes this path when console output is off, and nothing
            // reaches Logcat.
            printFile(tag, level, objects);
        }
    }

    private static void printFile(String tag, int lever, Object... objects) {
        String[] contents = wrapperContent(tag, objects);

        StringBuffer sbf = new StringBuffer();

        Date curDate = new Date();
        // A new format per call keeps logging threads from sharing a SimpleDateFormat, which is
        // not thread-safe. Only the time of day is written, because the day is in the file name.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS");
        String timerStr = format.format(curDate);
        // Example line start: "Warn 14:03:05:123, ", followed by the tag, message and header, each
        // ending in CRLF.
        sbf.append(getLogTag(lever) + " " + timerStr + ", ");
        // tag, message and call site, one per line
        for (String content : contents) {
            sbf.append(content);
            sbf.append("\r\n");
        }
        FileLog.getInstance().printFile(sbf.toString());
    }

    private static String[] wrapperContent(String tag, Object... objects) {
        // The call site is the first frame after this class's own frames, since console and file
        // output reach this method at different depths.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        int index = 0;
        // The first loop skips the frames below DBYLog, such as Thread.getStackTrace. The second
        // skips every DBYLog frame, whatever the nesting depth.
        while (!DBYLog.class.getName().equals(elements[index].getClassName())) {
            index++;
        }
        while (DBYLog.class.getName().equals(elements[index].getClassName())) {
            index++;
        }
        String className = elements[index].getFileName();
        String methodName = elements[index].getMethodName();
        int lineNumber = elements[index].getLineNumber();
        // Only the first letter changes, so onCreate becomes OnCreate.
        methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
        String logTag = tag == null ? className : tag;
        String msg = objects == null ? NULL_TIPS : getObjectsString(objects);
        String headString = "[ (" + className + ":" + lineNumber + ")#" + methodName + " ] ";
        return new String[]{logTag, msg, headString};
    }

    private static String getObjectsString(Object... objects) {
        // Example: d("T", "a", null) gives "\nParam[0] = a\nParam[1] = null\n". The leading
        // newline puts the list below the header.
        if (objects.length > 1) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("\n");
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object == null) {
                    stringBuilder.append(PARAM).append("[").append(i).append("]").append(" = ").append(NULL).append("\n");
                } else {
                    stringBuilder.append(PARAM).append("[").append(i).append("]").append(" = ").append(object.toString()).append("\n");
                }
            }
            return stringBuilder.toString();
        } else if (objects.length >= 1) {
            Object object = objects[0];
            return object == null ? NULL : object.toString();
        }
        // An empty array, as from d(tag, new Object[0]), yields null, which both string
        // concatenation and StringBuffer.append print as "null".
        return null;
    }

    private static void printSub(int level, String tag, String msg) {
        switch (level) {
            case LEVEL_VERBOSE:
                Log.v(tag, msg);
                break;
            case LEVEL_DEBUG:
                Log.d(tag, msg);
                break;
            case LEVEL_INFO:
                Log.i(tag, msg);
                break;
            case LEVEL_WARN:
                Log.w(tag, msg);
                break;
            case LEVEL_ERROR:
                Log.e(tag, msg);
                break;
            case LEVEL_ASSERT:
                Log.wtf(tag, msg);
                break;
        }
    }

    /**
     * Maps levels to file labels; JSON (7) and any unknown value fall back to "Info".
     */
    private static String getLogTag(int level) {
        if (LEVEL_VERBOSE == level) {
            return "Verbose";
        } else if (LEVEL_DEBUG == level) {
            return "Debug";
        } else if (LEVEL_INFO == level) {
            return "Info";
        } else if (LEVEL_WARN == level) {
            return "Warn";
        } else if (LEVEL_ERROR == level) {
            return "Error";
        } else if (LEVEL_ASSERT == level) {
            return "Assert";
        }

        return "Info";
    }
}
