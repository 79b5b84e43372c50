package com.teldaza.hxb.mobile.util.RingtoneManagement;

import android.media.MediaPlayer;

import androidx.annotation.RawRes;

import com.teldaza.hxb.mobile.Appli;

/**
 * Plays the ring tone while a call is dialling or ringing, looping until stopped.
 */
public class LocalRingManagement {
    private static final LocalRingManagement instance = new LocalRingManagement();

    private MediaPlayer mediaPlayer;

    public static LocalRingManagement getInstance() {
        return instance;
    }

    /** Replaces whatever is playing with this raw resource, looped. */
    public synchronized void playMusic(@RawRes int resId) {
        release();
        mediaPlayer = MediaPlayer.create(Appli.getContext(), resId);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public synchronized void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /** Stops and frees the player. */
    public synchronized void release() {
        if (mediaPlayer != null) {
            stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
