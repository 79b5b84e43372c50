package com.lanberio.paassdk.queue.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread that runs queued actions in order. Actions can be delayed, tagged with a
 * "what" so that pending ones can be removed, or queued and waited for.
 */
public class InvokingPipeline {

    public interface Action {
        void run();
    }

    private final HandlerThread mThread;
    private final Handler mHandler;

    public InvokingPipeline(String threadName) {
        mThread = new HandlerThread(threadName);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void queueEvent(Action action) {
        queueEvent(action, 0);
    }

    public void queueEvent(Action action, int delayMs) {
        mHandler.postDelayed(toRunnable(action), delayMs);
    }

    /**
     * With block set, the caller waits until the action has run. On the pipeline's own thread the
     * action runs at once, since waiting there would never end.
     */
    public void queueEvent(final Action action, boolean block) {
        if (!block) {
            queueEvent(action);
            return;
        }
        if (Looper.myLooper() == mThread.getLooper()) {
            action.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean queued = mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } finally {
                    done.countDown();
                }
            }
        });
        // A quit drops the pending action, so the wait also ends when the thread is gone.
        try {
            while (queued && !done.await(50, TimeUnit.MILLISECONDS) && mThread.isAlive()) {
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void queueEvent(int what, Action action) {
        Message message = Message.obtain(mHandler, toRunnable(action));
        message.what = what;
        mHandler.sendMessage(message);
    }

    public void removeMessageByWhat(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Drops the pending actions and ends the thread. Safe on the pipeline's own thread: the
     * running action finishes first.
     */
    public void quit() {
        mThread.quit();
    }

    private static Runnable toRunnable(final Action action) {
        return new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        };
    }
}
