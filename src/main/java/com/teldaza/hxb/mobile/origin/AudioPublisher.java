/*
 * Captures mono 16-bit PCM from the microphone on its own audio-priority thread and passes each
 * filled buffer, with the sample rate, to a registered callback. startPublishAudio sets the loop
 * flag and starts the worker, which opens the recorder, waits until it records, then reads in a
 * loop. On a read error code the worker releases the recorder and reopens it. stopPublishAudio
 * clears the flag and callback, interrupts and joins the worker, and then releases the recorder
 * field that both threads share.
 */
package com.teldaza.hxb.mobile.origin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.teldaza.hxb.mobile.util.Log.MyLog;

public class AudioPublisher {

    private static final String TAG = "AudioPublisher";

    /**
     * Volatile so that a stop written from another thread is seen by the worker's loop checks.
     */
    private volatile boolean aloop = false;

    private Thread aworker;
    private static final int AUDIOFORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;

    private volatile AudioCallback audioCallback;
    private AudioRecord mic;

    /**
     * By default 16000 Hz with 640-byte chunks: at 2 bytes per mono sample that is 320 samples, or
     * 20 ms of audio.
     */
    private int SAMPLERATE = 16000;
    private int PUSH_AUDIO_LENGTH = 640;

    public interface AudioCallback {
        void onGetPcmFrame(byte[] pcmFrame, int rate);

        void AudioOPenFail();
    }

    public AudioPublisher() {
    }

    public AudioPublisher(int sampleRate) {
        SAMPLERATE = sampleRate;
        // At a 48000 Hz rate, for example, 1920 bytes is 960 samples, again 20 ms. The chunk size
        // is fixed whatever rate is passed.
        PUSH_AUDIO_LENGTH = 1920;
    }

    public void setAudioCallback(AudioCallback audioCallback) {
        this.audioCallback = audioCallback;
    }

    public void startPublishAudio() {
        aworker = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                startAudio();
            }
        });
        // Set before start, so the worker's loop conditions already hold when it begins.
        aloop = true;
        aworker.start();
    }

    private void startAudio() {
        // An existing recorder makes this return at once, so a second worker does not open the
        // microphone twice.
        if (mic != null) {
            return;
        }
        try {
            // The same length serves as the recorder's internal buffer size and as the chunk read
            // each time.
            mic = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                    SAMPLERATE,
                    CHANNEL,
                    AUDIOFORMAT,
                    PUSH_AUDIO_LENGTH);
            mic.startRecording();
            MyLog.logD("AudioPublisher::startAudio: " + mic.getRecordingState());
            // Busy-waits without sleeping until recording begins or the flag is cleared.
            while (aloop && mic.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {

            }
            //设置缓冲区大小
            byte[] buffer = new byte[PUSH_AUDIO_LENGTH];
            // Thread.interrupted also clears the interrupt status. An interrupt from
            // stopPublishAudio therefore ends this loop once.
            while (aloop && !Thread.interrupted()) {
                //读取录制数据，放入buffer中
                int size = mic.read(buffer, 0, buffer.length);
                // Any of these codes releases the recorder and calls startAudio again on this
                // thread. Each retry adds one stack frame and reuses the current loop flag.
                if (size == AudioRecord.ERROR_INVALID_OPERATION || size == AudioRecord.ERROR_BAD_VALUE || size == AudioRecord.ERROR
                        || size == AudioRecord.ERROR_DEAD_OBJECT) {
                    stopMuc();
                    startAudio();
                    return;
                }
                //写入录制数据
                if (audioCallback != null) {
                    // The same array is refilled on every read and passed whole, whatever size was
                    // returned. A callback that keeps the data must copy it before returning.
                    audioCallback.onGetPcmFrame(buffer, SAMPLERATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopMuc();
            if (audioCallback != null) {
                audioCallback.AudioOPenFail();
            }
        }
    }

    public void stopPublishAudio() {
        // The flag and callback are cleared first, so the worker stops looping and delivers no
        // more frames before it is joined. The recorder is released only once the worker has ended.
        aloop = false;
        audioCallback = null;
        if (aworker != null) {
            aworker.interrupt();
            try {
                aworker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // If this join is interrupted, the worker is interrupted again and its reference
                // dropped without waiting for it to finish.
                aworker.interrupt();
            }
            aworker = null;
        }
        stopMuc();
    }

    /**
     * Nulls the field after release so that startAudio can open a new recorder. An
     * IllegalStateException from stop is printed, and release still runs in finally.
     */
    private void stopMuc() {
        if (mic != null) {
            mic.setRecordPositionUpdateListener(null);
            try {
                mic.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (mic != null) {
                    mic.release();
                    mic = null;
                }
            }
        }
    }

}
