// Part of the stand-in for the native engine libDbyEngine.so (see ShadowDbyEngineImpl): a thread of the stand-in's own,
// standing for a thread of the native library, that calls a Java bridge object's callbacks as JNI would (private ones
// too, looked up by name).
package standin.paassdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class NativeThread {
    private final Object bridge;
    private final Map<String, Method> callbacks = new HashMap<>();
    private final ScheduledExecutorService executor;
    private volatile Thread thread;

    NativeThread(Object bridge, String name) {
        this.bridge = bridge;
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            m.setAccessible(true);
            callbacks.put(m.getName(), m);
        }
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Calls the bridge's callback of that name; only from tasks of this thread. */
    Object call(String name, Object... args) {
        try {
            return callbacks.get(name).invoke(bridge, args);
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    Future<?> post(Runnable task) {
        return executor.submit(logged(task));
    }

    Future<?> every(long ms, Runnable task) {
        return executor.scheduleAtFixedRate(logged(task), ms, ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the task on this thread and waits for it; what it throws is thrown here. */
    void run(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
            return;
        }
        try {
            executor.submit(task).get();
        } catch (ExecutionException e) {
            throw unchecked(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Tasks already posted still run; periodic ones stop. */
    void quit() {
        executor.shutdown();
    }

    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
                throw e;
            }
        };
    }

    private static RuntimeException unchecked(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        return t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
    }
}
