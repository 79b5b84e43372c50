/*
 * Wraps an Android MediaCodec video encoder behind a producer/consumer queue. The constructor
 * configures and starts the codec and launches a worker thread. The camera thread then calls
 * encodeFrame, which only queues the frame and may flag a key-frame request. The worker takes each
 * frame, swaps its chroma byte order, feeds it to the codec with a timestamp from a frame counter
 * and drains every ready output to the callback. StopThread ends the worker and releases the
 * codec. If the codec cannot be created, no worker starts, and encodeFrame and changeBitRate
 * return at once.
 */
package com.teldaza.hxb.mobile.util.Camera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * H.264 encoder for camera frames: NV21 frames in, Annex-B units out through EcodeH264Callback.
 * Frames are encoded on a worker thread; each key frame is handed out with the SPS/PPS before it.
 */
public class AvcEncoder {
    private static final String TAG = "AvcEncoder";
    private static final String MIME = "video/avc";
    /**
     * A 10 ms wait, in microseconds, for a free input buffer; if none frees up in that time the
     * frame is skipped.
     */
    private static final long TIMEOUT_US = 10000;

    public interface EcodeH264Callback {
        void getH264Data(byte[] data, int offset, int dataSize, boolean isSPSAndPPS, boolean isKeyFrameUnit);
    }

    private final int width;
    private final int height;
    private final int frameRate;
    /**
     * Holds at most five frames; the producer discards the oldest to make room, so a slow encoder
     * cannot make frames pile up.
     */
    private final ArrayBlockingQueue<byte[]> frames = new ArrayBlockingQueue<>(5);
    private MediaCodec mediaCodec;
    private volatile EcodeH264Callback callback;
    private volatile boolean running;
    /**
     * Set on the producer thread and cleared on the worker; volatile so the worker sees it when it
     * takes its next frame.
     */
    private volatile boolean keyFrameRequested;
    /**
     * Last codec-config output, read and written only on the worker thread.
     */
    private byte[] configData;
    /**
     * Counts frames given to the codec and derives their timestamps; used only by the worker.
     */
    private long frameIndex;
    private Thread worker;

    public AvcEncoder(int width, int height, int frameRate, int bitRate, int iFrameIntervalSec) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameIntervalSec);
        try {
            mediaCodec = MediaCodec.createEncoderByType(MIME);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
        } catch (Exception e) {
            Log.e(TAG, "encoder unavailable", e);
            mediaCodec = null;
            return;
        }
        running = true;
        worker = new Thread(this::encodeLoop, "AvcEncoder");
        worker.start();
    }

    public void setEcodeH264Callback(EcodeH264Callback callback) {
        this.callback = callback;
    }

    /**
     * Queues one NV21 frame of the configured size; when the worker lags, the oldest queued frame
     * is dropped. keyFrame asks for this frame to be encoded as a key frame.
     */
    public void encodeFrame(byte[] nv21, boolean keyFrame) {
        if (!running) {
            return;
        }
        if (keyFrame) {
            keyFrameRequested = true;
        }
        // The array itself is queued, not a copy. When the queue is full, offer fails, the head is
        // polled out and offer is tried again.
        while (!frames.offer(nv21)) {
            frames.poll();
        }
    }

    public void changeBitRate(int bitRate) {
        if (mediaCodec == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitRate);
        // Applies to the running codec; a codec in the wrong state only logs the failure.
        try {
            mediaCodec.setParameters(params);
        } catch (IllegalStateException e) {
            Log.e(TAG, "changeBitRate", e);
        }
    }

    /** Stops the worker and frees the encoder. */
    public void StopThread() {
        // Cleared first so the loop ends. The interrupt then wakes a worker blocked in take(),
        // which exits through InterruptedException.
        running = false;
        if (worker != null) {
            worker.interrupt();
            try {
                // Waiting for the worker before stopping the codec keeps the worker from calling
                // into a released codec.
                worker.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared when it threw.
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop", e);
            }
            mediaCodec.release();
            mediaCodec = null;
        }
        frames.clear();
    }

    private void encodeLoop() {
        // Reused for every frame: width*height luma bytes plus half as many chroma bytes, so
        // 640x480 gives 460800.
        byte[] nv12 = new byte[width * height * 3 / 2];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (running) {
            try {
                byte[] nv21 = frames.take();
                // Consumed before this frame is queued, so the sync-frame request reaches the
                // codec ahead of it.
                if (keyFrameRequested) {
                    keyFrameRequested = false;
                    Bundle params = new Bundle();
                    params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    mediaCodec.setParameters(params);
                }
                nv21ToNv12(nv21, nv12);
                int inIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer input = mediaCodec.getInputBuffer(inIndex);
                    input.clear();
                    // Copies no more than the input buffer holds; a smaller buffer gets a
                    // truncated frame.
                    int size = Math.min(nv12.length, input.remaining());
                    input.put(nv12, 0, size);
                    // Presentation time in microseconds from the frame count: at 25 fps the frame
                    // with index 3 is stamped 3*1000000/25 = 120000.
                    mediaCodec.queueInputBuffer(inIndex, 0, size, frameIndex++ * 1000000L / frameRate, 0);
                }
                drain(info);
            } catch (InterruptedException e) {
                return;
            } catch (IllegalStateException e) {
                Log.e(TAG, "encode", e);
                return;
            }
        }
    }

    private void drain(MediaCodec.BufferInfo info) {
        int outIndex;
        // A timeout of 0 makes each dequeue non-blocking; the loop runs until the codec reports
        // nothing ready.
        while ((outIndex = mediaCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (outIndex < 0) {
                continue; // the output format or buffers changed; the output follows
            }
            ByteBuffer output = mediaCodec.getOutputBuffer(outIndex);
            // Copied into a new array because the buffer is returned to the codec just below and
            // may then be reused.
            byte[] unit = new byte[info.size];
            output.position(info.offset);
            output.get(unit);
            mediaCodec.releaseOutputBuffer(outIndex, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // SPS and PPS: kept to go in front of every key frame
                configData = unit;
                continue;
            }
            boolean keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            // Prepends the stored config. With 20 bytes of config and a 3000-byte key frame, the
            // callback gets one 3020-byte array.
            if (keyFrame && configData != null) {
                byte[] withConfig = new byte[configData.length + unit.length];
                System.arraycopy(configData, 0, withConfig, 0, configData.length);
                System.arraycopy(unit, 0, withConfig, configData.length, unit.length);
                unit = withConfig;
            }
            // Read once into a local so a concurrent setEcodeH264Callback cannot swap it between
            // the null check and the call.
            EcodeH264Callback cb = callback;
            if (cb != null) {
                // isSPSAndPPS is true only when config was prepended; a key frame seen before any
                // config goes out alone with that flag false.
                cb.getH264Data(unit, 0, unit.length, keyFrame && configData != null, keyFrame);
            }
        }
    }

    /** NV21 (V before U) to NV12 (U before V), which COLOR_FormatYUV420SemiPlanar expects. */
    private void nv21ToNv12(byte[] nv21, byte[] nv12) {
        // For a 4x2 frame, luma bytes 0-7 are copied unchanged and chroma bytes 8-11 go from V0 U0
        // V1 U1 to U0 V0 U1 V1.
        int ySize = width * height;
        int length = Math.min(nv21.length, nv12.length);
        System.arraycopy(nv21, 0, nv12, 0, Math.min(ySize, length));
        // Stops before a lone trailing byte and never indexes past the shorter of the two arrays.
        for (int i = ySize; i + 1 < length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
    }
}
