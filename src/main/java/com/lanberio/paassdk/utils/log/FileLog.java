/*
 * Wraps a native log writer behind a lazily created singleton. init resolves the log directory,
 * builds a per-day file path and a cache path, and stores the native handle that initNative
 * returns. Every later call passes that handle back to the native write, flush, release or
 * path-change function, so these calls need init to have run first.
 */
package com.lanberio.paassdk.utils.log;

import android.content.Context;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLog {

    /**
     * 10 MiB, that is 10,485,760 bytes.
     */
    private final static long MAX_LOG_FILE_SIZE = 1024 * 1024 * 10;
    /**
     * 80 KiB (81,920 bytes), passed to initNative as the buffer size.
     */
    private final static int BUFFER_SIZE = 1024 * 80;
    private static FileLog instance = null;
    /**
     * Zero until init stores the handle returned by initNative.
     */
    private long nativeLogPointer = 0L;

    private final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    /**
     * Created on first use; the second check inside the lock keeps two first callers from each
     * making an instance.
     */
    public static FileLog getInstance() {
        if (instance == null) {
            synchronized (FileLog.class) {
                if (instance == null)
                    instance = new FileLog();
            }
        }
        return instance;
    }

    public void init(Context context) {
        File logDir = getLogDir(context);
        String logCachePath = logDir.getAbsolutePath() + File.separator + ".logCache";

        // The file name is fixed here, so a process running into the next day keeps writing to the
        // earlier day's file until init runs again or changeLogPathNative moves it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
        String date = sdf.format(new Date());
        String logPath = logDir.getAbsolutePath() + File.separator + date + ".txt";

        nativeLogPointer = initNative(logCachePath, BUFFER_SIZE, logPath, false);
    }

    void printFile(String str) {
        writeNative(nativeLogPointer, str);
    }

    void flushAsyncNative() {
        flushAsyncNative(nativeLogPointer);
    }

    void releaseNative() {
        releaseNative(nativeLogPointer);
    }
    void changeLogPathNative(String logPath) {
        changeLogPathNative(nativeLogPointer, logPath);
    }

    private static File getLogDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the app's
        // internal files directory is the fallback.
        File dir = context.getExternalFilesDir("example_paas");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "example_paas");
        }
        // mkdir creates only the last level, which is enough because the parent is an app files
        // directory.
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    private static native long initNative(String cachePath, int bufferSize, String logPath, boolean append);
    private native void writeNative(long p, String str);
    private native void flushAsyncNative(long p);
    private native void releaseNative(long p);
    private native void changeLogPathNative(long p, String logPath);
}
