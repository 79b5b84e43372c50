/*
 * Captures 16000 Hz mono 16-bit microphone audio with AudioRecord on a worker thread and passes it
 * to DbyEngineImpl.recordAudioData under the stream handle given by canPushAudio.
 * startPublishAudio starts the thread once; its loop sleeps in 16 ms steps while pushing is
 * disabled and reads and forwards buffers while enabled. Outcomes reach AudioPushOpenCallback as
 * (1,0) once recording starts, (3,3) on a read error code and (3,1) on an exception.
 * stopPublishAudio interrupts and joins the worker, then releases the recorder and the
 * DBAudioEffects.
 */
package com.lanberio.paassdk.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;

import com.lanberio.paassdk.live.impl.DbyEngineImpl;
import com.lanberio.paassdk.utils.log.DBYLog;

import java.io.File;
import java.util.Arrays;

public class AudioPublisher {

    private static final String TAG = "AudioPublisher";
    /**
     * Chunk size in bytes: 16000 samples/s × 2 bytes is 32000 bytes/s, so 640 bytes is 320 samples
     * or 20 ms.
     */
    private static final int PUSH_AUDIO_LENGTH = 640;

    /*audio*/
    private static final int AUDIOFORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static  final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static  final int SAMPLERATE = 16000;

    private AudioRecord mic;
    private boolean aloop = false;
    private boolean isStart = false;
    /**
     * Written by the caller's thread and read by the capture thread, hence volatile.
     */
    private volatile boolean canPushAudio;
    // 持续推流过程中用户是否成功开关麦的回调
    private AudioPushOpenCallback mCallback;

    private Thread aworker; // 采集音频的线程
    /**
     * 0 means no stream, and no data is forwarded until a non-zero handle arrives.
     */
    private long streamHandle = 0;//用于记录直播音频的通道
    private DbyEngineImpl mDbyEngine;
    DBAudioEffects dbAudioEffects;

    public AudioPublisher(DbyEngineImpl dbyEngine){
        mDbyEngine = dbyEngine;
        dbAudioEffects = new DBAudioEffects();
    }

    public void setAudioPushOpenCallback(AudioPushOpenCallback callback){
        mCallback = callback;
    }
    /**
     * 持续推流过程中，用户关闭/打开麦克风等操作事件的回调接口
     */
    public interface AudioPushOpenCallback {
        void openCallback(int resultCode, int reason);
    }

    public void startPublishAudio(){
        DBYLog.i(TAG,"startPublishAudio ");
        // isStart is cleared only by stopPublishAudio, so repeated starts before a stop are
        // ignored.
        if (isStart){
            return;
        }
        isStart = true;
        aworker = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                startAudio();//audio start
            }
        });
        aloop = true;
        aworker.start();
    }

    public void canPushAudio(boolean isCanPush,long streamHandle){
        DBYLog.i(TAG,"canPushAudio "+isCanPush);
        // The handle is written before the volatile flag, so a capture thread that sees the flag
        // true also sees this handle.
        this.streamHandle = streamHandle;
        canPushAudio = isCanPush;
    }

    private void startAudio() {
        // 已经在采集则直接返回
        if (mic != null) {
            return;
        }
        // 640 bytes by default; on KitKat and older it becomes the AudioRecord minimum and serves
        // as both record buffer and read size.
        int audioPushAudioLength = PUSH_AUDIO_LENGTH;
        int readSize ;
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                audioPushAudioLength = AudioRecord.getMinBufferSize(SAMPLERATE,CHANNEL,AUDIOFORMAT);
            }
            mic = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLERATE, CHANNEL
                    , AUDIOFORMAT, audioPushAudioLength);
            mic.startRecording();
            DBYLog.i("startAudio mic success");
            if (mCallback !=null){
                mCallback.openCallback(1, 0);
            }
            byte[] audioBuffer = new byte[audioPushAudioLength];

            while (aloop && !Thread.interrupted()){
                if (!canPushAudio){
                    // An interrupt during this sleep throws InterruptedException, which the catch
                    // below turns into stopMic and callback (3,1).
                    Thread.sleep(16);
                    continue;
                }
                // 完成Audio录制
                readSize = mic.read(audioBuffer,0,audioPushAudioLength);
                // Any of these three error codes reports (3,3), releases the recorder and leaves
                // the loop.
                if (readSize == AudioRecord.ERROR || readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize == AudioRecord.ERROR_BAD_VALUE){
                    // 录制的buffer狗了 麦克风拔了,资源都被人占了;停止对麦的操作了
                    if (mCallback !=null){
                        mCallback.openCallback(3, 3);
                    }
                    stopMic();
                    break;
                }
                if (streamHandle !=0&&mDbyEngine!=null){
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                        // The read may exceed 640 bytes here, so it is sent in whole 640-byte
                        // slices and any remainder is not sent; e.g. readSize 1500 sends i=0 and
                        // i=640, and bytes 1280–1499 are not sent.
                        for (int i=0;i<=readSize-PUSH_AUDIO_LENGTH;i+=PUSH_AUDIO_LENGTH){
                            byte[] copyData = Arrays.copyOfRange(audioBuffer,i,i+PUSH_AUDIO_LENGTH);
                            mDbyEngine.recordAudioData(streamHandle,copyData,copyData.length);
                        }
                    }else {
                        // On newer versions the whole 640-byte buffer goes in one call.
                        mDbyEngine.recordAudioData(streamHandle,audioBuffer,audioPushAudioLength);
                    }
                }


            }
        } catch (Exception e) {
            DBYLog.e("startAudio mic read has Exception ="+e.getMessage());
            e.printStackTrace();
            stopMic();
            if (mCallback !=null){
                mCallback.openCallback(3, 1);
            }
        }
    }

    /**
     * 结束音频推流
     */
    public void stopPublishAudio(){
        DBYLog.e("stopPublishAudio");
        // Cleared first so startPublishAudio can start a new worker afterwards.
        isStart = false;
        if (aworker != null){
            aworker.interrupt();
            try {
                // Waits for the capture thread to leave its loop, so stopMic in finally runs after
                // the worker stops reading.
                aworker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // If this thread is interrupted while joining, the worker is interrupted again and
                // stopMic still runs.
                aworker.interrupt();
            }finally {
                stopMic();
            }
            aworker = null;
        }
    }

    private void stopMic() {
        if (mic != null) {
            mic.setRecordPositionUpdateListener(null);
            try {
                // A failing stop is only logged; release still runs and mic is nulled so
                // startAudio can create a new recorder.
                mic.stop();
            }catch (IllegalStateException e){
                e.printStackTrace();
                DBYLog.e(TAG,"stopMic has exception="+e.getMessage());
            }finally {
                mic.release();
                mic = null;
            }
        }
        if (dbAudioEffects!=null){
            // dbAudioEffects is created only in the constructor, so once released it stays null
            // for this instance.
            dbAudioEffects.release();
            dbAudioEffects = null;
        }
    }

    /**
     * 检测录音权限
     * @return true= 有录音权限
     */
    private boolean checkAudioPermission(){
        // Starts a MediaRecorder writing AMR_NB in a 3GP temp file; true only if start succeeds,
        // and the recorder is stopped and released and the file deleted in every case, with their
        // errors ignored.
        boolean hasPermission = false;
        File f = null;
        MediaRecorder recorder = null;
        try{
            f = File.createTempFile("audioper", "has");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(f.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            hasPermission = true;
        }catch (Exception ex){
            hasPermission = false;
        }finally {
            if(recorder != null){
                try {
                    recorder.stop();
                }catch (Exception ex){
                }
                try {
                    recorder.release();
                }catch (Exception ex){
                }
            }
            if(f != null && f.exists()){
                f.delete();
            }
        }
        return hasPermission;
    }

}
