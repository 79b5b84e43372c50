/*
 * Decodes encoded video packets with an asynchronous MediaCodec that renders into a
 * caller-supplied SurfaceTexture. Producers hand frames to putData, which fills a bounded queue.
 * The codec's onInputBufferAvailable callback drains one frame per input buffer, and
 * onOutputBufferAvailable posts each output buffer as a message to MyHandler on a private
 * HandlerThread, which releases it to the surface. Calls must come in the order initDecoder,
 * setSurfaceTexture, startDecoder; releaseDecoder stops the codec and ends the thread. The queue
 * is shared between the thread calling putData and the codec's callback thread.
 */
package com.teldaza.hxb.mobile.av.player;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.teldaza.hxb3288a.av.player.DecoderOnSurfaceCreatedHandler;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * @描述:生产消费者Surface通过Texture生产帧数据
 */
public class DecoderHandler implements DecoderOnSurfaceCreatedHandler {

    private static final String TAG = "DecoderHandler";

    /**
     * Capacity of inputQueue; when the queue is full, putData drops the oldest frame rather than
     * waiting.
     */
    private static final int QUEUE_SIZE = 8;
    private String name;
    /**
     * Set only after a successful start and cleared by stop or teardown; startDecoder reads it to
     * stop a running codec before configuring again.
     */
    private boolean mediaCodecStart = false;
    private MediaCodec mediaCodec;
    private MediaFormat mediaFormat;
    private ArrayBlockingQueue<byte[]> inputQueue = new ArrayBlockingQueue<>(QUEUE_SIZE);
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private HandlerThread mediaCodecHandlerThread;
    private MyHandler myHandler;

    /**
     * The thread is started first so getLooper can return its Looper, which makes MyHandler
     * process messages on that thread instead of the caller's.
     */
    public DecoderHandler() {
        mediaCodecHandlerThread = new HandlerThread("SubRendererDrawer_Encode_Thread");
        mediaCodecHandlerThread.start();
        Looper looper = mediaCodecHandlerThread.getLooper();
        myHandler = new MyHandler(looper);
    }

    /**
     * 按mime和宽高创建解码器，参数未变化时不重新创建
     *
     * @param mime
     * @param width
     * @param height
     */
    public void initDecoder(String mime, int width, int height) {
        // A repeated call with the same values returns here even while the codec runs, so the
        // codec is neither stopped nor rebuilt. For example, two calls with video/avc, 1280, 720
        // keep one codec.
        if (mediaFormat != null && mediaCodec != null) {
            if (mediaFormat.getString(MediaFormat.KEY_MIME).equals(mime)
                    && mediaFormat.getInteger(MediaFormat.KEY_WIDTH) == width
                    && mediaFormat.getInteger(MediaFormat.KEY_HEIGHT) == height) {
                return;
            }
        }
        // The old codec is torn down before a new one is created. mediaCodecStart is cleared even
        // if stop throws. A released codec leaves the field, so a failed creation below is retried.
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
                mediaCodecStart = false;
                mediaCodec.setCallback(null);
                mediaCodec.release();
                mediaCodec = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaCodecStart = false;
            }
        }
        try {
            mediaFormat = MediaFormat.createVideoFormat(mime, width, height);
            mediaCodec = MediaCodec.createDecoderByType(mime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMediaCodecStart() {
        return mediaCodecStart;
    }

    public void setName(String name) {
        this.name = name;
        Log.e(TAG, "setName " + this);
    }

    public String getName() {
        return name;
    }

    /**
     * MediaCodec.reset returns the codec to its uninitialized state, so startDecoder must
     * configure and start it again before any frames decode.
     */
    public void resetDecoder() {
        if (mediaCodec != null) {
            mediaCodec.reset();
        }
    }


    /**
     * 启动Decoder
     */
    public void startDecoder() {
        // configure is allowed only on a stopped codec, so a running one is stopped before it is
        // reconfigured below.
        if (isMediaCodecStart()) {
            stopDecoder();
        }
        try {
            // The callback is set before configure, which MediaCodec requires for asynchronous
            // mode.
            MediaCodecCallback mediaCodecCallback = new MediaCodecCallback();
            mediaCodec.setCallback(mediaCodecCallback);
            // Decoded frames render into mSurfaceTexture, so setSurfaceTexture must be called
            // before this. The surface of an earlier start, which the stopped codec no longer
            // uses, is released first.
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = new Surface(mSurfaceTexture);
            mediaCodec.configure(mediaFormat, mSurface, null, 0);
            mediaCodec.start();
            // Set only once the codec runs, so a failed start is tried again on the next packet.
            mediaCodecStart = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "startDecoder " + this);
    }

    /**
     * Exceptions from stop are only printed, and the flag is cleared anyway, so a later
     * startDecoder proceeds without stopping again.
     */
    public void stopDecoder() {
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mediaCodecStart = false;
        Log.e(TAG, "stopDecoder " + this);
    }

    /**
     * Pending messages are removed before the thread quits, so MyHandler makes no further
     * releaseOutputBuffer calls on the released codec.
     */
    public void releaseDecoder() {
        stopDecoder();
        if (mediaCodec != null) {
            mediaCodec.setCallback(null);
            mediaCodec.release();
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        if (mediaCodecHandlerThread != null) {
            mediaCodecHandlerThread.quitSafely();
            mediaCodecHandlerThread = null;
        }
    }

    /**
     * Keeps the newest frames: with 8 frames queued, a ninth call polls the oldest and then puts
     * the new one, leaving 8.
     */
    public void putData(byte[] data) {
        if (inputQueue.size() >= QUEUE_SIZE) {
            inputQueue.poll();
        }
        try {
            inputQueue.put(data);
        } catch (InterruptedException e) {
            Log.e(TAG, "decode error: " + e.getMessage());
        }
    }

    /**
     * Takes effect at the next startDecoder, which wraps this texture in a new Surface for the
     * codec's output.
     */
    public void setSurfaceTexture(SurfaceTexture surface) {
        this.mSurfaceTexture = surface;
    }

    @Override
    public String toString() {
        return super.toString() + "{" +
                "name='" + name + '\'' +
                ", mediaCodecStart=" + mediaCodecStart +
                ", mediaCodec=" + mediaCodec +
                ", mediaFormat=" + mediaFormat +
                ", mSurfaceTexture=" + mSurfaceTexture +
                '}';
    }

    private class MediaCodecCallback extends MediaCodec.Callback {

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // poll does not block. A null result means no frame is waiting and goes to the else
            // branch, as does a zero-length frame.
            byte[] frame = inputQueue.poll();
            ByteBuffer inputBuffer = null;
            if (frame != null && frame.length > 0) {
                try {
                    inputBuffer = codec.getInputBuffer(index);
                    if (inputBuffer == null) {
                        Log.e(TAG, "handleMessage: inputBuffer == null:");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "handleMessage: codec.getInputBuffer:" + e.getMessage());
                }
                if (inputBuffer != null) {
                    try {
                        // If the frame exceeds the buffer's remaining space, put throws before
                        // copying and the position stays 0, so the buffer below is queued with
                        // size 0.
                        inputBuffer.put(frame, 0, frame.length);
                    } catch (Exception e) {
                        Log.e(TAG, "handleMessage: inputBuffer.put:" + e.getMessage());
                    }
                }
                try {
                    // Size is the buffer position after the put, i.e. frame.length. Presentation
                    // time and flags are both 0.
                    codec.queueInputBuffer(index, 0, inputBuffer.position(), 0, 0);
                } catch (Exception e) {
                    Log.e(TAG, "handleMessage:  codec.queueInputBuffer:" + e.getMessage());
                }
            } else {
                try {
                    inputBuffer = codec.getInputBuffer(index);
                    if (inputBuffer == null) {
                        Log.e(TAG, "handleMessage: inputBuffer == null:");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "handleMessage: codec.getInputBuffer:" + e.getMessage());
                }

                // With nothing to decode, the buffer goes back to the codec with size 0. The 1024
                // filler bytes are therefore not read as data, and the index becomes free for a
                // later callback.
                byte[] tempB = new byte[1024];
                try {
                    if (inputBuffer != null) {
                        inputBuffer.put(tempB, 0, 1024);
                    }
                    codec.queueInputBuffer(index, 0, 0, 0, 0);
                } catch (MediaCodec.CryptoException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            // Once releaseDecoder has nulled the thread field, late output callbacks return here
            // without posting anything.
            if (mediaCodecHandlerThread == null) {
                return;
            }
            // The buffer index goes in arg1 and its byte count in arg2; MyHandler reads both to
            // decide whether to render.
            Message msg = new Message();
            msg.what = CodecMsg.DEAL_AVAILABLE_OUTPUT;
            msg.arg1 = index;
            msg.arg2 = info.size;
            msg.obj = codec;
            if (myHandler != null) {
                myHandler.sendMessage(msg);
            }
            // Flags are compared for equality, so this logs only when end-of-stream is the sole
            // flag set.
            if (info.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                Log.e(TAG, " info=" + info.flags);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            Log.e(TAG, "onError:handleMessage " + e);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            Log.e(TAG, "onOutputFormatChanged:handleMessage " + format);
        }
    }

    /**
     * Static, so it holds no reference to the outer decoder; everything it needs arrives in the
     * message.
     */
    private static class MyHandler extends Handler {

        /**
         * Static, so one lock is shared by the handlers of all decoders, and their buffer releases
         * run one at a time.
         */
        private static final byte[] mLock = new byte[0];

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (mLock) {
                switch (msg.what) {
                    case CodecMsg.DEAL_AVAILABLE_INPUT:
                        break;

                    case CodecMsg.DEAL_AVAILABLE_OUTPUT:
                        MediaCodec codec = (MediaCodec) msg.obj;
                        int index = msg.arg1;
                        int size = msg.arg2;
                        try {
                            // Render is true only for buffers that hold data, which sends that
                            // frame to the configured Surface; empty buffers are returned without
                            // drawing.
                            if (size > 0) {
                                codec.releaseOutputBuffer(index, true);
                            } else {
                                codec.releaseOutputBuffer(index, false);
                            }
                        } catch (Exception e) {
                            //忽略释放输出缓冲区时的异常
                        }
                        break;
                }
            }
        }
    }

    private static final class CodecMsg {
        static final int DEAL_AVAILABLE_INPUT = 5003;
        static final int DEAL_AVAILABLE_OUTPUT = 5004;
        static final int DEAL_ON_ERROR = 5;
        static final int DEAL_STATISTICS = 6;
    }
}
