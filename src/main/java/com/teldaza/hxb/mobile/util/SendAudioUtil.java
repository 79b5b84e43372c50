package com.teldaza.hxb.mobile.util;

import com.teldaza.hxb.mobile.ui.call.AVPacket;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Send queue for microphone packets: the capture thread puts packets in, and one sender thread
 * hands them, in order, to the GetAudioData callback. When the queue is full (about a second of
 * 20 ms frames) the oldest packet is dropped.
 */
public class SendAudioUtil {
    private static final int MAX_QUEUED = 50;
    private static final SendAudioUtil instance = new SendAudioUtil();

    private final LinkedBlockingQueue<AVPacket> queue = new LinkedBlockingQueue<>(MAX_QUEUED);
    private volatile GetAudioData getAudioData;
    private Thread sender;

    public interface GetAudioData {
        void getAudioData(AVPacket avPacket);
    }

    public static SendAudioUtil getInstance() {
        return instance;
    }

    public void setGetAudioData(GetAudioData getAudioData) {
        this.getAudioData = getAudioData;
    }

    public void putSendData(AVPacket packet) {
        while (!queue.offer(packet)) {
            queue.poll();
        }
        startSender();
    }

    /** Drops every packet not yet sent. */
    public void clear() {
        queue.clear();
    }

    private synchronized void startSender() {
        if (sender != null) {
            return;
        }
        sender = new Thread(() -> {
            while (true) {
                try {
                    AVPacket packet = queue.take();
                    GetAudioData callback = getAudioData;
                    if (callback != null) {
                        callback.getAudioData(packet);
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    // one bad packet must not stop the sender
                    e.printStackTrace();
                }
            }
        }, "SendAudioUtil");
        sender.setDaemon(true);
        sender.start();
    }
}
