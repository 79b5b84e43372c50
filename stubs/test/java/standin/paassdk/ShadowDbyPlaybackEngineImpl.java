// Stand-in for the playback side of the native engine libDbyEngine.so, which is not here: a Robolectric shadow
// (robolectric.properties) whose @Implementation methods stand for the native methods of DbyPlaybackEngineImpl. It works
// from its inputs: a join reads the downloaded .dat (the recording's index: startTime and endTime, userList, events)
// and hands it to Java with the total time, then plays the recording on a clock of its own, one STEP at a time: the
// users of the .dat come online and go offline at their times, and each media stream its events turn on
// (userCameraOnline [streamId, width, height], userMicOnline [streamId]) plays from its file at the playback address
// ({streamId}.yuv: I420 frames, {streamId}.pcm: 16 kHz mono 16-bit PCM, both in a loop) until its event turns it off;
// progress goes to durationCallBack and the end to playEndCallBack. It answers play, pause, seek (users and streams
// as they were at that time), speed (0 < x <= 2), the pause/recovery API, mute and wanted streams (the API uids whose
// video plays). Its callbacks go through a DbyPlayEngineCppCallJava of its own on a NativeThread.
package standin.paassdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanberio.paassdk.playback.impl.DbyPlayEngineCppCallJava;
import com.lanberio.paassdk.playback.impl.DbyPlaybackEngineImpl;
import com.lanberio.paassdk.utils.StatusCode;
import com.lanberio.paassdk.utils.StreamIdUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(DbyPlaybackEngineImpl.class)
public class ShadowDbyPlaybackEngineImpl {
    /** Wall time between two steps of the clock, and the ms of the recording a step plays at speed 1. */
    static final int STEP = 100;
    /** 16 kHz mono 16-bit PCM. */
    private static final int PCM_BYTES_PER_MS = 32;
    /** The engine that joined last. */
    private static volatile ShadowDbyPlaybackEngineImpl current;

    private final Set<String> muted = ConcurrentHashMap.newKeySet();
    /** API uids whose video plays; null for all. */
    private volatile Set<String> wanted;
    private volatile Recording recording;

    @Resetter
    public static void reset() {
        current = null;
    }

    /** The stream ids Java asked the engine that joined last not to play. */
    public static Set<String> mutedStreams() {
        ShadowDbyPlaybackEngineImpl e = current;
        return e == null ? new HashSet<>() : new HashSet<>(e.muted);
    }

    /**
     * path is the record's playback address ({base}/{recordId}/); the auth info must be that record's, converted.
     * Returns 0, or the status code of the failure.
     */
    @Implementation
    protected synchronized int nativeJoinChannel(String path, String datPath, String authInfo, int timeout,
                                                 boolean isPlay) {
        current = this;
        if (recording != null) {
            return StatusCode.CPP_IS_RUNING;
        }
        String[] segments = path.split("/");
        try {
            JsonObject data = JsonParser.parseString(authInfo).getAsJsonObject().getAsJsonObject("data");
            if (!segments[segments.length - 1].equals(data.get("recordId").getAsString())
                    || !"SUCCESS".equals(data.getAsJsonObject("playback").get("convertStatus").getAsString())) {
                return StatusCode.Playback.AuthInfo_Fail;
            }
        } catch (RuntimeException e) {
            return StatusCode.Playback.AuthInfo_Fail;
        }
        Recording r;
        String dat;
        try {
            dat = new String(Files.readAllBytes(Paths.get(datPath)), StandardCharsets.UTF_8);
            r = new Recording(path, JsonParser.parseString(dat).getAsJsonObject(), timeout);
        } catch (IOException | RuntimeException e) {
            return StatusCode.Playback.DOWN_DAT_FAIL;
        }
        r.playing = isPlay;
        recording = r;
        r.thread.post(() -> {
            r.thread.call("setdatCallback", dat);
            r.thread.call("totalTimeCallBack", r.total);
        });
        r.thread.every(STEP, r::step);
        return 0;
    }

    @Implementation
    protected synchronized int nativeStopChannel() {
        if (recording != null) {
            recording.thread.quit();
            recording = null;
        }
        muted.clear();
        wanted = null;
        return 0;
    }

    @Implementation
    protected long getCourseStartTime() {
        Recording r = recording;
        return r == null ? 0 : r.start;
    }

    @Implementation
    protected synchronized int nativePlay() {
        return onRecording(r -> r.playing = true);
    }

    @Implementation
    protected synchronized int nativePause() {
        return onRecording(r -> r.playing = false);
    }

    @Implementation
    protected synchronized int nativePauseApi() {
        return onRecording(r -> {
            r.suspended = true;
            r.thread.call("onPauseCallback");
        });
    }

    @Implementation
    protected synchronized int nativerecoveryApi() {
        return onRecording(r -> {
            r.suspended = false;
            r.thread.call("onRecoveryCallback");
        });
    }

    /** ms from the start of the recording, within its total time. */
    @Implementation
    protected synchronized int nativeSeek(long time) {
        Recording r = recording;
        if (r == null || time < 0 || time > r.total) {
            return -1;
        }
        r.thread.run(() -> {
            r.moveTo(time);
            r.thread.call("seekOverCallback");
        });
        return 0;
    }

    @Implementation
    protected synchronized int nativeSetPlaySpeed(float speed) {
        if (!(speed > 0 && speed <= 2)) {
            return -1;
        }
        return onRecording(r -> r.speed = speed);
    }

    /** The stand-in keeps no buffer that the time-out would size. */
    @Implementation
    protected int setNativeTimeOut(int time) {
        return 0;
    }

    @Implementation
    protected int playbackMuteVideoStreamByStreamId(String streamId, boolean mute) {
        return mute(streamId, mute);
    }

    @Implementation
    protected int playbackMuteAudioStreamByStreamId(String streamId, boolean mute) {
        return mute(streamId, mute);
    }

    private int mute(String streamId, boolean mute) {
        if (mute) {
            muted.add(streamId);
        } else {
            muted.remove(streamId);
        }
        return 0;
    }

    /** The API uids whose video plays. */
    @Implementation
    protected synchronized int setWantedStream(String[] uids) {
        wanted = new HashSet<>(Arrays.asList(uids));
        onRecording(r -> r.moveTo(r.position));
        return 0;
    }

    /** Runs the change on the recording's native thread; -1 outside a recording. */
    private int onRecording(Consumer<Recording> change) {
        Recording r = recording;
        if (r == null) {
            return -1;
        }
        r.thread.run(() -> change.accept(r));
        return 0;
    }

    private static byte[] fetch(String url, int timeout) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** A joined recording; its state changes on its native thread only. */
    private final class Recording {
        final NativeThread thread = new NativeThread(new DbyPlayEngineCppCallJava(), "DbyPlayback-native");
        final long start;
        final long total;
        /** Internal uid to API uid. */
        final Map<String, String> users = new HashMap<>();
        /** In time order; recordTime is ms since the epoch, as startTime. */
        final List<JsonObject> events = new ArrayList<>();
        /** Who is online before the first event: whoever is not first seen coming online. */
        final Set<String> initial = new HashSet<>();
        /** Stream id to its file. */
        final Map<String, byte[]> media = new HashMap<>();
        Set<String> online;
        final Map<String, Stream> open = new HashMap<>();
        long position;
        boolean playing;
        boolean suspended;
        float speed = 1;

        Recording(String path, JsonObject dat, int timeout) throws IOException {
            start = dat.get("startTime").getAsLong();
            total = dat.get("endTime").getAsLong() - start;
            for (Map.Entry<String, JsonElement> user : dat.getAsJsonObject("userList").entrySet()) {
                users.put(user.getValue().getAsString(), user.getKey());
            }
            initial.addAll(users.keySet());
            for (JsonElement e : dat.getAsJsonArray("events")) {
                events.add(e.getAsJsonObject());
            }
            events.sort(Comparator.comparingLong(e -> e.get("recordTime").getAsLong()));
            Set<String> seen = new HashSet<>();
            for (JsonObject e : events) {
                JsonElement first = e.getAsJsonArray("arguments").get(0);
                switch (e.get("type").getAsString()) {
                    case "clientOnline":
                        String uid = first.getAsJsonObject().get("uid").getAsString();
                        users.putIfAbsent(uid, first.getAsJsonObject().get("apiUid").getAsString());
                        if (seen.add(uid)) {
                            initial.remove(uid);
                        }
                        break;
                    case "clientOffline":
                        seen.add(first.getAsString());
                        break;
                    case "userCameraOnline":
                    case "userMicOnline":
                        String id = first.getAsString();
                        if (!media.containsKey(id)) {
                            media.put(id, fetch(path + id + (isVideo(e) ? ".yuv" : ".pcm"), timeout));
                        }
                        break;
                    default:
                }
            }
            online = new HashSet<>(initial);
        }

        void step() {
            if (recording != this || !playing || suspended) {
                return;
            }
            moveTo(Math.min(total, position + (long) (STEP * speed)));
            for (Stream s : open.values()) {
                if (!muted.contains(s.id)) {
                    push(s);
                }
            }
            thread.call("durationCallBack", position);
            if (position >= total) {
                playing = false;
                thread.call("playEndCallBack");
            }
        }

        /** Brings users and streams to what they are at ms time of the recording, telling Java what changes. */
        void moveTo(long time) {
            position = time;
            Set<String> now = new HashSet<>(initial);
            Map<String, JsonObject> on = new HashMap<>();
            for (JsonObject e : events) {
                if (e.get("recordTime").getAsLong() - start > time) {
                    break;
                }
                JsonElement first = e.getAsJsonArray("arguments").get(0);
                switch (e.get("type").getAsString()) {
                    case "clientOnline":
                        now.add(first.getAsJsonObject().get("uid").getAsString());
                        break;
                    case "clientOffline":
                        now.remove(first.getAsString());
                        break;
                    case "userCameraOnline":
                    case "userMicOnline":
                        on.put(first.getAsString(), e);
                        break;
                    default: // camera and mic offline
                        on.remove(first.getAsString());
                }
            }
            Set<String> wanted = ShadowDbyPlaybackEngineImpl.this.wanted;
            on.values().removeIf(e -> isVideo(e) && wanted != null
                    && !wanted.contains(users.get(StreamIdUtils.splitGetUid(e.getAsJsonArray("arguments").get(0).getAsString()))));
            for (Iterator<Stream> it = open.values().iterator(); it.hasNext(); ) {
                Stream s = it.next();
                if (!on.containsKey(s.id)) {
                    it.remove();
                    if (s.video) {
                        thread.call("destroyVideoPlayer", s.id);
                    }
                }
            }
            for (String uid : online) {
                if (!now.contains(uid)) {
                    thread.call("clientOffLine", uid);
                }
            }
            for (String uid : now) {
                if (!online.contains(uid)) {
                    thread.call("clientOnLine", uid, "", 2, users.get(uid), false);
                }
            }
            online = now;
            for (Map.Entry<String, JsonObject> e : on.entrySet()) {
                if (!open.containsKey(e.getKey())) {
                    Stream s = new Stream(e.getValue(), media.get(e.getKey()));
                    open.put(s.id, s);
                    thread.call(s.video ? "initVideoPlay" : "initAudioPcm", s.id);
                }
            }
        }

        /** A step's worth: the next video frame (w, linesize, h), or STEP ms of PCM. */
        void push(Stream s) {
            if (s.video) {
                int y = s.width * s.height;
                int offset = s.next * y * 3 / 2;
                s.next = (s.next + 1) % (s.data.length / (y * 3 / 2));
                thread.call("pushVideoData", s.id, plane(s.data, offset, y), plane(s.data, offset + y, y / 4),
                        plane(s.data, offset + y + y / 4, y / 4), s.width, s.width, s.height);
            } else {
                byte[] pcm = new byte[STEP * PCM_BYTES_PER_MS];
                for (int i = 0; i < pcm.length; i++) {
                    pcm[i] = s.data[(s.next + i) % s.data.length];
                }
                s.next = (s.next + pcm.length) % s.data.length;
                thread.call("playPcmData", pcm, pcm.length);
            }
        }
    }

    private static boolean isVideo(JsonObject event) {
        return event.get("type").getAsString().startsWith("userCamera");
    }

    private static ByteBuffer plane(byte[] frame, int offset, int length) {
        return ByteBuffer.wrap(frame, offset, length).slice();
    }

    /** A media stream that is on: where it is in its file (frame index, or byte offset of PCM). */
    private static final class Stream {
        final String id;
        final boolean video;
        final int width;
        final int height;
        final byte[] data;
        int next;

        /** From the event that turns it on. */
        Stream(JsonObject on, byte[] data) {
            JsonArray arguments = on.getAsJsonArray("arguments");
            this.id = arguments.get(0).getAsString();
            this.video = isVideo(on);
            this.width = video ? arguments.get(1).getAsInt() : 0;
            this.height = video ? arguments.get(2).getAsInt() : 0;
            this.data = data;
        }
    }
}
