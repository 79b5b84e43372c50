/*
 * Wraps the Android AudioManager for the length of a call. start() records the current mode and
 * speakerphone state, takes transient voice-call focus, switches to communication mode and applies
 * the selected device. stop() writes the recorded state back and gives up focus. Both are guarded
 * by started, so repeated calls are ignored, and the listener only hears about changes between
 * start and stop.
 */
package com.lanberio.paassdk.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.lanberio.paassdk.utils.log.DBYLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Sets up the audio system for a call: communication mode, voice-call focus and the route to the
 * speakerphone or the earpiece. stop() puts back what start() found.
 */
public class DBAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE,
        EARPIECE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);

        /**
         * @param hasFocus true while this call holds the audio focus, false while another app
         *                 (a phone call) has taken it
         */
        void onAudioFocusChange(boolean hasFocus);
    }

    private final AudioManager audioManager;
    private final boolean hasEarpiece;
    private AudioManagerEvents events;
    /**
     * Kept across start and stop, so a device chosen earlier is applied again on the next start.
     */
    private AudioDevice selectedDevice = AudioDevice.SPEAKER_PHONE;
    private boolean started;
    private int savedMode;
    private boolean savedSpeakerphoneOn;

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            DBYLog.i("DBAudioManager focusChange=" + focusChange);
            // Read once into a local, so the null check and the call use the same reference even
            // if stop() clears the field meanwhile.
            AudioManagerEvents listener = events;
            if (listener != null) {
                // Focus gains are positive codes and losses negative, so any loss, including a
                // transient one, reports false.
                listener.onAudioFocusChange(focusChange > 0);
            }
        }
    };

    private DBAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A device with telephony is taken to have an earpiece; without it only the speakerphone
        // is offered.
        hasEarpiece = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static DBAudioManager create(Context context) {
        return new DBAudioManager(context);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        if (started) {
            return;
        }
        started = true;
        events = audioManagerEvents;
        // Saved before any of the changes below, so stop() restores the values from before the
        // call.
        savedMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        // Runs after events is set, so the listener gets the initial device and the available set
        // at once.
        setDefaultAudioDevice(selectedDevice);
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(focusListener);
        events = null;
    }

    /**
     * The earpiece is taken only where the device has one; otherwise the speakerphone is used.
     */
    public void setDefaultAudioDevice(AudioDevice device) {
        // For example, EARPIECE on a tablet without telephony falls back to SPEAKER_PHONE, and the
        // listener is told that the speakerphone was chosen.
        selectedDevice = device == AudioDevice.EARPIECE && hasEarpiece ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE;
        audioManager.setSpeakerphoneOn(selectedDevice == AudioDevice.SPEAKER_PHONE);
        AudioManagerEvents listener = events;
        if (listener != null) {
            Set<AudioDevice> available = new HashSet<>();
            available.add(AudioDevice.SPEAKER_PHONE);
            if (hasEarpiece) {
                available.add(AudioDevice.EARPIECE);
            }
            listener.onAudioDeviceChanged(selectedDevice, available);
        }
    }

    public int getStreamMaxVolume(int streamType) {
        return audioManager.getStreamMaxVolume(streamType);
    }

    public void setStreamVolume(int streamType, int volume) {
        // Flags 0: the volume changes without showing the system volume UI.
        audioManager.setStreamVolume(streamType, volume, 0);
    }

    public boolean isVolumeFixed() {
        return audioManager.isVolumeFixed();
    }
}
