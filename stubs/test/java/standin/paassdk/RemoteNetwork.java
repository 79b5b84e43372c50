// Entry of the stand-in native engine (ShadowDbyEngineImpl), for tests and for anyone running the SDK under
// Robolectric: what the network would deliver to the engine in a channel (remote users joining and leaving, their mic
// and camera going on and off, their PCM and H.264 frames, broadcast messages, the network's quality and delay), and
// what the engine has sent. Users are named by API uid, devices by name ("" is the default device). Each delivery
// returns once the engine's callbacks for it have run on the stand-in's native thread.
package standin.paassdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanberio.paassdk.media.MediaType;
import com.lanberio.paassdk.utils.StreamIdUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RemoteNetwork {
    private RemoteNetwork() {
    }

    public static void userJoins(String uid, String name) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> {
            String id = ShadowDbyEngineImpl.newUid();
            e.users.put(uid, id);
            t.call("clientOnLine", id, name, 1, uid, false);
            t.call("OnlineUserCount", 1 + e.users.size());
        });
    }

    /** Their open streams close first. */
    public static void userLeaves(String uid) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> {
            String id = e.internal(uid);
            for (String video : e.playing.keySet()) {
                if (StreamIdUtils.splitGetUid(video).equals(id)) {
                    cameraOff(e, t, video);
                }
            }
            for (String audio : e.hearing) {
                if (StreamIdUtils.splitGetUid(audio).equals(id)) {
                    micOff(e, t, audio);
                }
            }
            e.users.remove(uid);
            t.call("clientOffLine", id);
            t.call("OnlineUserCount", 1 + e.users.size());
        });
    }

    public static void micOn(String uid, String device) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> {
            String audio = ShadowDbyEngineImpl.audioId(e.internal(uid), device);
            e.hearing.add(audio);
            t.call("userMicOnline", audio);
            t.call("initAudioPcm", audio);
        });
    }

    public static void micOff(String uid, String device) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> micOff(e, t, ShadowDbyEngineImpl.audioId(e.internal(uid), device)));
    }

    private static void micOff(ShadowDbyEngineImpl e, NativeThread t, String audio) {
        e.hearing.remove(audio);
        t.call("userMicOffline", audio);
    }

    /** Java answers which frame type it wants: H.264 (a custom renderer asking for it) or decoded I420. */
    public static void cameraOn(String uid, String device) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> {
            String video = StreamIdUtils.getStreamVideoIdById(e.internal(uid), device);
            int frameType = (Integer) t.call("userCameraOline", video);
            int[] play = {frameType, 0};
            e.playing.put(video, play);
            if (frameType == ShadowDbyEngineImpl.H264) {
                t.call("initH264VideoPlay", video);
            } else {
                play[1] = (Integer) t.call("initVideoPlay", video);
            }
        });
    }

    public static void cameraOff(String uid, String device) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> cameraOff(e, t, StreamIdUtils.getStreamVideoIdById(e.internal(uid), device)));
    }

    private static void cameraOff(ShadowDbyEngineImpl e, NativeThread t, String video) {
        e.playing.remove(video);
        t.call("destroyVideoPlayer", video);
        t.call("userCameraOffline", video);
    }

    /** 16 kHz mono 16-bit PCM; not received while the stream is muted or the engine paused. */
    public static void pcm(String uid, String device, byte[] pcm) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> {
            String audio = ShadowDbyEngineImpl.audioId(e.internal(uid), device);
            if (e.hearing.contains(audio) && receives(e, audio)) {
                e.levels.merge(audio, ShadowDbyEngineImpl.level(pcm, pcm.length), Math::max);
                t.call("pushPcmData", 0, pcm, pcm.length);
            }
        });
    }

    /** Reaches Java where it asked for H.264; the stand-in has no decoder. */
    public static void h264(String uid, String device, byte[] nal, boolean keyFrame) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> {
            String video = StreamIdUtils.getStreamVideoIdById(e.internal(uid), device);
            int[] play = e.playing.get(video);
            if (play != null && play[0] == ShadowDbyEngineImpl.H264 && receives(e, video)) {
                t.call("pushH264VideoData", video, nal, nal.length, keyFrame ? 1 : 0);
            }
        });
    }

    /** A frame as the engine would have decoded it (I420, width x height), where Java asked for I420. */
    public static void i420(String uid, String device, int width, int height, byte[] frame) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> {
            String video = StreamIdUtils.getStreamVideoIdById(e.internal(uid), device);
            int[] play = e.playing.get(video);
            if (play == null || play[0] != MediaType.DBMediaFrameType.I420.type || !receives(e, video)) {
                return;
            }
            if (play[1] == MediaType.DBMediaBufferType.BYTE_ARRAY.type) {
                t.call("pushVideoByteArrayData", video, frame, play[0], width, height, 0);
            } else if (play[1] == MediaType.DBMediaBufferType.BYTE_BUFFER.type) {
                t.call("pushVideoBufferData", video, ByteBuffer.wrap(frame), play[0], width, height, 0);
            } else {
                int y = width * height;
                t.call("pushVideoData", video, plane(frame, 0, y), plane(frame, y, y / 4), plane(frame, y + y / 4, y / 4),
                        width, width, height);
            }
        });
    }

    public static void broadcast(String uid, String message) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> {
            JsonObject body = new JsonObject();
            body.addProperty("t", "channel");
            body.addProperty("d", message);
            JsonArray event = new JsonArray();
            event.add(0);
            event.add(0);
            event.add(e.internal(uid));
            event.add(body);
            t.call("unregisteredFunCallBack", "clientBroadcast", event.toString());
        });
    }

    /** The engine's measure of a user's network: send and receive quality, 1 (best) to 6 (down). */
    public static void quality(String uid, int tx, int rx) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> t.call("onNetworkQuality", e.internal(uid), tx, rx));
    }

    /** The engine's measure of the delay of its audio, in ms. */
    public static void delay(int ms) {
        ShadowDbyEngineImpl e = inChannel();
        e.deliver(t -> t.call("showNetworkDelay", ms));
    }

    /** Whether Java asked the engine not to receive that stream of the user. */
    public static boolean muted(String uid, String device, boolean video) {
        ShadowDbyEngineImpl e = inChannel();
        String id = e.internal(uid);
        return e.muted.contains(video ? StreamIdUtils.getStreamVideoIdById(id, device) : ShadowDbyEngineImpl.audioId(id, device));
    }

    /** What was sent on this user's mic of that device (the last time it was opened), or null. */
    public static Sent audioSent(String device) {
        return sent("mic:" + device);
    }

    public static Sent videoSent(String device) {
        return sent("cam:" + device);
    }

    public static List<String> broadcastsSent() {
        return new ArrayList<>(engine().broadcasts);
    }

    /** The engine's settings as Java gave them, e.g. dualStream, dualStreamType, encode, largeStream:{uid}. */
    public static Map<String, Object> settings() {
        return new HashMap<>(engine().settings);
    }

    private static Sent sent(String key) {
        Sent s = engine().published.get(key);
        return s == null ? null : s.copy();
    }

    private static boolean receives(ShadowDbyEngineImpl e, String streamId) {
        return !e.muted.contains(streamId) && !e.paused;
    }

    private static ByteBuffer plane(byte[] frame, int offset, int length) {
        return ByteBuffer.wrap(frame, offset, length).slice();
    }

    private static ShadowDbyEngineImpl engine() {
        ShadowDbyEngineImpl e = ShadowDbyEngineImpl.current;
        if (e == null) {
            throw new IllegalStateException("no engine");
        }
        return e;
    }

    private static ShadowDbyEngineImpl inChannel() {
        ShadowDbyEngineImpl e = engine();
        if (!e.inChannel()) {
            throw new IllegalStateException("the engine is in no channel");
        }
        return e;
    }

    /** What the engine sent on one of this user's streams: the frames taken through its record handle. */
    public static final class Sent {
        public final String streamId;
        public int frames;
        public long bytes;
        public byte[] last;
        /** Of the last H.264 frame. */
        public boolean keyFrame;
        /** Of the last camera frame, as it is encoded. */
        public int width;
        public int height;
        public int rotation;
        public volatile boolean open = true;
        final boolean video;
        final long handle;
        volatile boolean h264;

        Sent(String streamId, boolean video, long handle) {
            this.streamId = streamId;
            this.video = video;
            this.handle = handle;
        }

        synchronized void add(byte[] data, int len, boolean keyFrame, int width, int height, int rotation) {
            frames++;
            bytes += len;
            last = Arrays.copyOf(data, len);
            this.keyFrame = keyFrame;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
        }

        synchronized Sent copy() {
            Sent s = new Sent(streamId, video, handle);
            s.frames = frames;
            s.bytes = bytes;
            s.last = last;
            s.keyFrame = keyFrame;
            s.width = width;
            s.height = height;
            s.rotation = rotation;
            s.open = open;
            return s;
        }
    }
}
