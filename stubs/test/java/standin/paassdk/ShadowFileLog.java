// Stand-in for the file log of the native library libDbyEngine.so: a Robolectric shadow (robolectric.properties) whose
// @Implementation methods stand for the native methods of FileLog. Each handle buffers its lines in memory (the native
// writer keeps them in its cache file) and appends them to its log file when the buffer is full or flushed. Lines
// written with handle 0, before init, are dropped.
package standin.paassdk;

import com.lanberio.paassdk.utils.log.FileLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FileLog.class)
public class ShadowFileLog {
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Log> LOGS = new ConcurrentHashMap<>();

    /** append false starts the log file afresh. */
    @Implementation
    protected static long initNative(String cachePath, int bufferSize, String logPath, boolean append) {
        Log log = new Log(logPath, bufferSize);
        if (!append) {
            log.write(false);
        }
        long p = HANDLES.incrementAndGet();
        LOGS.put(p, log);
        return p;
    }

    @Implementation
    protected void writeNative(long p, String text) {
        Log log = LOGS.get(p);
        if (log != null) {
            log.add(text);
        }
    }

    @Implementation
    protected void flushAsyncNative(long p) {
        Log log = LOGS.get(p);
        if (log != null) {
            log.write(true);
        }
    }

    @Implementation
    protected void releaseNative(long p) {
        Log log = LOGS.remove(p);
        if (log != null) {
            log.write(true);
        }
    }

    @Implementation
    protected void changeLogPathNative(long p, String logPath) {
        Log log = LOGS.get(p);
        if (log != null) {
            log.write(true);
            log.path = logPath;
        }
    }

    private static final class Log {
        private final StringBuilder buffer = new StringBuilder();
        private final int size;
        private volatile String path;

        Log(String path, int size) {
            this.path = path;
            this.size = size;
        }

        synchronized void add(String text) {
            buffer.append(text);
            if (buffer.length() >= size) {
                write(true);
            }
        }

        synchronized void write(boolean append) {
            try (OutputStream out = new FileOutputStream(path, append)) {
                out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
                buffer.setLength(0);
            } catch (IOException e) {
                System.err.println("FileLog: " + e);
            }
        }
    }
}
