/*
 * Plays 16-bit mono PCM at 16000 Hz through an AudioTrack on a background thread. Callers push
 * byte chunks with addAudioData into a queue of at most 20, and PlayAudioThread polls and writes
 * them to the track, waiting on a lock while the queue is empty. The constructor starts
 * DBAudioManager with a listener whose focus callback sets isCallPhone, and addAudioData drops
 * chunks while it is true. startPlayer builds the track and thread, and stopPlayer ends the
 * thread, clears the queue, releases the track and stops the manager, so a later startPlayer
 * builds them again.
 */
package com.lanberio.paassdk.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import com.lanberio.paassdk.utils.log.DBYLog;

import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

public class AudioPlayer {

    private static final String TAG = "AudioPlayer";
    private static final int DEFAULT_MODE_TYPE = AudioManager.MODE_IN_COMMUNICATION;
    private static final int DEFAULT_PLAY_MODE = AudioTrack.MODE_STREAM;
    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int DEFAULT_SAMPLE_RATE = 16000;
    private int defaultStreamType = AudioManager.STREAM_VOICE_CALL;
    private AudioTrack mAudioTrack;
    private boolean mIsPlayStarted = false;
    /**
     * Overwritten by startPlayer with the AudioTrack minimum, and the track buffer is twice this
     * value.
     */
    private int mMinBufferSize = 640;
    private PlayAudioThread mPlayAudioThread;
    /**音频队列的最大长度个数*/
    private int audioLength = 20;
    /**播放队列*/
    private ArrayBlockingQueue<byte[]> audioQueue = new ArrayBlockingQueue<>(audioLength);
    /**播放线程退出标志*/
    private boolean mPlayThreadExitFlag = false;
    /**audiomanager*/
    DBAudioManager dbAudioManager;
    /** Kept so that startPlayer can start the manager again after stopPlayer stopped it. */
    private DBAudioManager.AudioManagerEvents audioManagerEvents;
    /**
     * True while audio focus is lost, and addAudioData then discards incoming chunks instead of
     * queueing them.
     */
    boolean isCallPhone = false;

    public AudioPlayer(Context context) {
        dbAudioManager = DBAudioManager.create(context);
        audioManagerEvents = new DBAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(DBAudioManager.AudioDevice selectAudioDevices, Set<DBAudioManager.AudioDevice> availableAudioDevices) {
                // Device changes are only logged; nothing here reacts to them.
                DBYLog.i("dbaudioManager selectAudioDevices="+selectAudioDevices);
            }

            @Override
            public void onAudioFocusChange(boolean hasFocus) {
                isCallPhone = !hasFocus;
            }
        };
        dbAudioManager.start(audioManagerEvents);
    }

    public boolean startPlayer() {
        DBYLog.i("startPlayer parameter ");
        // Defaults are the voice-call stream, 16000 Hz, mono output and 16-bit PCM.
        return startPlayer(defaultStreamType, DEFAULT_SAMPLE_RATE, DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT);
    }

    /**
     * Returns false if already started, if the buffer size is rejected, if the track fails to
     * initialise or if the thread start throws; otherwise returns true.
     */
    private boolean startPlayer(int streamType, int sampleRate, int config, int format) {

        if (mIsPlayStarted) {
            return false;
        }
        // Does nothing while the manager runs, i.e. on the first start.
        dbAudioManager.start(audioManagerEvents);

        mMinBufferSize = AudioTrack.getMinBufferSize(sampleRate, config, format);
        // Only ERROR_BAD_VALUE is checked; any other size returned is used as is.
        if (mMinBufferSize == AudioTrack.ERROR_BAD_VALUE) {
            return false;
        }
        int maxVolume = dbAudioManager.getStreamMaxVolume(streamType);
        if (!isVolumeFixed()) {
            // Sets 70% of maximum with integer division, e.g. a maximum of 5 gives 35 / 10 = 3;
            // skipped when the device volume is fixed.
            dbAudioManager.setStreamVolume(streamType, maxVolume * 7 / 10);
        }

        mAudioTrack = new AudioTrack(streamType, sampleRate, config, format, mMinBufferSize * 2, DEFAULT_PLAY_MODE);
        // The failed track is released and nulled so stopPlayer never touches it, and
        // mIsPlayStarted stays false so a retry is allowed.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack.release();
            mAudioTrack = null;
            return false;
        }
        try {
            if (null==mPlayAudioThread) {
                // stopPlayer leaves this flag true, so it must be reset before a new thread starts
                // or its loop would exit at once.
                mPlayThreadExitFlag = false;
                mPlayAudioThread = new PlayAudioThread();
                mPlayAudioThread.start();
            }
        }catch (Exception e){
            DBYLog.e(TAG,"startPlayer hasException"+e.getMessage());
            return false;
        }

        // Set only after the track and thread are ready, so any early return leaves the player
        // restartable.
        mIsPlayStarted = true;
        return true;
    }

    /**
     * 判断音量是否固定无法调节音量
     */
    private boolean isVolumeFixed() {
        return dbAudioManager.isVolumeFixed();
    }

    public void stopPlayer() {
        if (!mIsPlayStarted) {
            return;
        }

        if (mPlayAudioThread != null) {
            // The flag ends the loop after a write, and the interrupt breaks the thread out of
            // SYNC.wait through the exception caught in run.
            mPlayThreadExitFlag = true;
            mPlayAudioThread.interrupt();
            mPlayAudioThread = null;
        }
        // Pending chunks are dropped so a restart does not play stale audio.
        audioQueue.clear();
        if (this.mAudioTrack != null && this.mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                try {
                    this.mAudioTrack.stop();
                }catch (IllegalStateException e){
                    this.mAudioTrack.release();
                    e.printStackTrace();

                }
            }
            this.mAudioTrack.release();
            this.mAudioTrack = null;
            mIsPlayStarted = false;
        }
        // The manager is stopped here; a later startPlayer starts it again.
        if (dbAudioManager!=null){
            dbAudioManager.stop();
        }
    }

    public void setDefaultAudioRoutetoSpeakerphone(boolean isSpeakerphone) {
        if (dbAudioManager!=null){
            // false routes to the earpiece, true to the speakerphone.
            dbAudioManager.setDefaultAudioDevice(isSpeakerphone==false? DBAudioManager.AudioDevice.EARPIECE : DBAudioManager.AudioDevice.SPEAKER_PHONE);
        }
    }

    /**
     * Returns the queue size after the call; while focus is lost the chunk is ignored and the
     * current size is returned.
     */
    public int addAudioData(byte[] data){
        if (isCallPhone){
            return audioQueue.size();
        }
        // Once 20 chunks are pending the whole queue is emptied before adding, so add never meets
        // a full queue and throws; e.g. 20 pending becomes 1 after this call.
        if (audioQueue.size() >= audioLength) {
            audioQueue.clear();  // flush
        }
        audioQueue.add(data);
        if (mPlayAudioThread != null) {
            //唤醒播放线程进行播放
            mPlayAudioThread.notifyNewDataArrive();
        }
        return audioQueue.size();
    }

    /**
     * 停留的太长,清空
     */
    public void clearAudioqueue(){
        // A backlog of up to 3 chunks is kept; only a longer one is discarded.
        if(audioQueue != null && audioQueue.size() > 3){
            audioQueue.clear();
        }
    }

    class PlayAudioThread extends Thread {

        /**
         * Monitor shared by notifyNewDataArrive and the empty-queue wait in run.
         */
        private final Object SYNC = new Object(); // lock

        public void notifyNewDataArrive() {
            synchronized (SYNC) {
                SYNC.notify();
            }
        }

        @Override
        public void run() {
            // Without a track the thread ends without playing.
            if (mAudioTrack == null) {
                return;
            }
            try {
                Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch (Exception e) {
                DBYLog.e(TAG, "Set PlayAudioThread thread priority failed: " + e.getMessage());
            }
            try {
                // A failure of play is only logged and the loop still runs.
                mAudioTrack.play();
            } catch (Exception e) {
                DBYLog.e(TAG, "mAudioTrack play hasExecption: " + e.getMessage());
                e.printStackTrace();
            }
            byte[] target;
            while (!mPlayThreadExitFlag) {
                try {
                    // poll does not block; null means the queue is empty and the thread waits
                    // until notified or interrupted.
                    target = audioQueue.poll();
                    if (target != null) {
                        mAudioTrack.write(target, 0, target.length);
                    } else {
                        synchronized (SYNC) {
                            SYNC.wait();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including the InterruptedException from wait, ends the loop
                    // and the thread.
                    break;
                }
            }
        }

    }
}
