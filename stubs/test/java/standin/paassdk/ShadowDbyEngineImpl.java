// Stand-in for the live side of the native engine libDbyEngine.so, which is not here: a Robolectric shadow
// (robolectric.properties) whose @Implementation methods stand for the native methods of DbyEngineImpl. It works from
// its inputs: a join takes the auth info the SDK's server gave and brings its user online; publishing opens record
// streams whose handles take the frames Java pushes; stopChannel closes them; mute, role, dual stream and the other
// settings are kept; a broadcast is sent. Its callbacks go through a DbyEngineCppCallJava of its own on a NativeThread.
// What the network would deliver enters through RemoteNetwork.
package standin.paassdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanberio.paassdk.bean.DBVolumeInfo;
import com.lanberio.paassdk.live.impl.DbyEngineCppCallJava;
import com.lanberio.paassdk.live.impl.DbyEngineImpl;
import com.lanberio.paassdk.media.MediaType;
import com.lanberio.paassdk.utils.DbyEngineConstant;
import com.lanberio.paassdk.utils.StatusCode;
import com.lanberio.paassdk.utils.StreamIdUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(DbyEngineImpl.class)
public class ShadowDbyEngineImpl {
    static final int H264 = MediaType.DBMediaFrameType.H264.type;
    private static final AtomicLong HANDLES = new AtomicLong(0x1000);
    private static final AtomicInteger UIDS = new AtomicInteger();
    /** The engine built last: the one RemoteNetwork delivers to and reports on. */
    static volatile ShadowDbyEngineImpl current;

    final Map<String, Object> settings = new ConcurrentHashMap<>();
    /** Remote users in the channel: API uid to internal uid. */
    final Map<String, String> users = new ConcurrentHashMap<>();
    /** Remote video streams received: stream id to {frame type, buffer type} asked for by Java. */
    final Map<String, int[]> playing = new ConcurrentHashMap<>();
    /** Remote audio streams received. */
    final Set<String> hearing = ConcurrentHashMap.newKeySet();
    final Set<String> muted = ConcurrentHashMap.newKeySet();
    /** Audio stream id to its peak level (0-255) since the last volume report. */
    final Map<String, Integer> levels = new ConcurrentHashMap<>();
    /** This user's streams by "mic:"/"cam:" + device: what was sent on them. */
    final Map<String, RemoteNetwork.Sent> published = new ConcurrentHashMap<>();
    final List<String> broadcasts = new CopyOnWriteArrayList<>();
    volatile boolean paused;
    private final Map<Long, RemoteNetwork.Sent> recording = new ConcurrentHashMap<>();
    /** "mic:"/"cam:" + device that Java asked to publish, opened once in a channel. */
    private final Set<String> wanted = ConcurrentHashMap.newKeySet();
    private volatile String channel;
    private volatile String uid;
    private NativeThread thread;
    private Future<?> volumeReport;
    private Future<?> lastmile;
    private int volumeInterval;
    private boolean reportLocal;

    @Resetter
    public static void reset() {
        current = null;
    }

    synchronized NativeThread thread() {
        if (thread == null) {
            thread = new NativeThread(new DbyEngineCppCallJava(), "DbyEngine-native");
        }
        return thread;
    }

    boolean inChannel() {
        return channel != null;
    }

    /** Runs a delivery of the network on the native thread and waits for it. */
    void deliver(Consumer<NativeThread> task) {
        NativeThread t = thread();
        t.run(() -> task.accept(t));
    }

    String internal(String apiUid) {
        String id = users.get(apiUid);
        if (id == null) {
            throw new IllegalArgumentException(apiUid + " is not in the channel");
        }
        return id;
    }

    static String newUid() {
        return "n" + UIDS.incrementAndGet();
    }

    static String audioId(String uid, String device) {
        return device.isEmpty() ? uid : uid + "-" + device;
    }

    /** Peak of 16-bit little-endian PCM, scaled to 0-255. */
    static int level(byte[] pcm, int len) {
        int peak = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return peak * 255 / 32768;
    }

    @Implementation
    protected void initConfig(int profile) {
        current = this;
        settings.put("profile", profile);
    }

    @Implementation
    protected void setVersion(String appInfo, String sdkVersion) {
        settings.put("version", appInfo + " " + sdkVersion);
    }

    @Implementation
    protected String getCPPSdkVersion() {
        return "1.0.0-standin";
    }

    @Implementation
    protected String getUid() {
        return uid;
    }

    @Implementation
    protected String getRoomId() {
        return channel;
    }

    /** The auth info must name the channel and the user; returns 0, or the status code of the failure. */
    @Implementation
    protected int joinChannel(String authInfo, int timeout, boolean needVerify) {
        String api;
        String name;
        int role;
        synchronized (this) {
            if (channel != null) {
                return StatusCode.CPP_IS_RUNING;
            }
            JsonObject auth;
            try {
                auth = JsonParser.parseString(authInfo).getAsJsonObject();
            } catch (RuntimeException e) {
                return StatusCode.CPP_APPS_CONNECT_ERROR;
            }
            if (needVerify && !(auth.has("channel") && auth.has("uid"))) {
                return StatusCode.CPP_APPS_CONNECT_ERROR;
            }
            channel = auth.has("channel") ? auth.get("channel").getAsString() : "";
            api = auth.has("uid") ? auth.get("uid").getAsString() : "";
            name = auth.has("nickname") ? auth.get("nickname").getAsString() : api;
            role = auth.has("role") ? auth.get("role").getAsInt() : 2;
            uid = newUid();
        }
        NativeThread t = thread();
        String self = uid;
        t.post(() -> {
            t.call("statusCodeCallBack", StatusCode.CPP_APPS_CONNECT_SUCCESS, "");
            t.call("clientOnLine", self, name, role, api, true);
            t.call("OnlineUserCount", 1 + users.size());
        });
        for (String w : wanted) {
            publish(w.startsWith("cam:"), w.substring(4), true);
        }
        enableNativeAudioVolumeIndication(volumeInterval, reportLocal);
        return 0;
    }

    @Implementation
    protected synchronized int stopChannel() {
        if (thread != null) {
            thread.quit();
            thread = null;
        }
        channel = null;
        uid = null;
        recording.clear();
        for (RemoteNetwork.Sent s : published.values()) {
            s.open = false;
        }
        users.clear();
        playing.clear();
        hearing.clear();
        muted.clear();
        levels.clear();
        return 0;
    }

    @Implementation
    protected int pauseApi() {
        paused = true;
        return 0;
    }

    @Implementation
    protected int recoveryApi() {
        paused = false;
        return 0;
    }

    @Implementation
    protected void sendMicReq(String deviceName, boolean isOpen) {
        publish(false, deviceName, isOpen);
    }

    @Implementation
    protected void sendCamReq(String deviceName, boolean isOpen) {
        publish(true, deviceName, isOpen);
    }

    /** Opens or closes this user's stream for the device and tells Java, which then pushes or stops its frames. */
    private void publish(boolean video, String device, boolean open) {
        String key = (video ? "cam:" : "mic:") + device;
        RemoteNetwork.Sent s;
        synchronized (this) {
            if (open) {
                wanted.add(key);
            } else {
                wanted.remove(key);
            }
            s = published.get(key);
            if (channel == null || open == (s != null && s.open)) {
                return;
            }
            if (open) {
                String id = video ? StreamIdUtils.getStreamVideoIdById(uid, device) : audioId(uid, device);
                s = new RemoteNetwork.Sent(id, video, HANDLES.incrementAndGet());
                published.put(key, s);
                recording.put(s.handle, s);
            } else {
                s.open = false;
                recording.remove(s.handle);
            }
        }
        NativeThread t = thread();
        RemoteNetwork.Sent stream = s;
        if (!video) {
            t.post(open ? () -> t.call("initRecordPcm", stream.streamId, stream.handle)
                    : () -> t.call("destroyRecordPcm", stream.streamId));
        } else if (open) {
            t.post(() -> {
                stream.h264 = (Integer) t.call("userCameraOline", stream.streamId) == H264;
                t.call(stream.h264 ? "initH264oRecord" : "initVideoRecord", stream.streamId, stream.handle);
            });
        } else {
            t.post(() -> t.call(stream.h264 ? "destroyH264Recorder" : "destroyVideoRecord", stream.streamId, stream.handle));
        }
    }

    @Implementation
    protected void recordAudioData(long handle, byte[] pcm, int len) {
        RemoteNetwork.Sent s = recording.get(handle);
        if (s != null) {
            s.add(pcm, len, false, 0, 0, 0);
            levels.merge(s.streamId, level(pcm, len), Math::max);
        }
    }

    @Implementation
    protected int recordVideoData(long handle, byte[] nv21, int len, int srcWidth, int srcHeight, int rotation,
                                  int width, int height) {
        RemoteNetwork.Sent s = recording.get(handle);
        if (s == null) {
            return -1;
        }
        s.add(nv21, len, false, width, height, rotation);
        return 0;
    }

    @Implementation
    protected int recordH264VideoData(long handle, byte[] nal, int size, boolean isKeyFrame) {
        RemoteNetwork.Sent s = recording.get(handle);
        if (s == null) {
            return -1;
        }
        s.add(nal, size, isKeyFrame, 0, 0, 0);
        return 0;
    }

    /** Remote stream ids; a muted stream is no longer received. */
    @Implementation
    protected int muteAudioStreamByStreamId(String streamId, boolean mute) {
        return mute(streamId, mute);
    }

    @Implementation
    protected int muteVideoStreamByStreamId(String streamId, boolean mute) {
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

    @Implementation
    protected void nativeSetClientRole(boolean isBroadcaster) {
        settings.put("broadcaster", isBroadcaster);
    }

    @Implementation
    protected void openInternalInhibitionOfEcho(boolean isOpen) {
        settings.put("echoCancel", isOpen);
    }

    @Implementation
    protected int setEncodeConfig(int width, int height, int fps) {
        settings.put("encode", width + "x" + height + "@" + fps);
        return 0;
    }

    @Implementation
    protected void enableDualStream(boolean isOpen) {
        settings.put("dualStream", isOpen);
    }

    /** Kept per remote user, by API uid. */
    @Implementation
    protected void switchDualStreamMode(String internalUid, boolean large) {
        for (Map.Entry<String, String> user : users.entrySet()) {
            if (user.getValue().equals(internalUid)) {
                settings.put("largeStream:" + user.getKey(), large);
            }
        }
    }

    @Implementation
    protected void setNativeExtraConfig(Object config) {
        settings.put("dualStreamType", ReflectionHelpers.getField(config, "dualStreamTyp"));
        settings.put("streamOptionDefault", ReflectionHelpers.getField(config, "streamOptionDefault"));
    }

    /** Every interval ms in a channel: the level of each remote audio stream, and of this user's if asked. */
    @Implementation
    protected synchronized int enableNativeAudioVolumeIndication(int interval, boolean reportLocal) {
        volumeInterval = interval;
        this.reportLocal = reportLocal;
        if (volumeReport != null) {
            volumeReport.cancel(false);
        }
        NativeThread t = channel != null && interval > 0 ? thread() : null;
        volumeReport = t == null ? null : t.every(interval, () -> reportVolumes(t));
        return 0;
    }

    private void reportVolumes(NativeThread t) {
        ArrayList<DBVolumeInfo> speakers = new ArrayList<>();
        int total = 0;
        for (String id : hearing) {
            int volume = levels.getOrDefault(id, 0);
            speakers.add(new DBVolumeInfo(id, volume, 0));
            total += volume;
        }
        for (RemoteNetwork.Sent s : recording.values()) {
            if (reportLocal && !s.video) {
                int volume = levels.getOrDefault(s.streamId, 0);
                speakers.add(new DBVolumeInfo(s.streamId, volume, volume > 0 ? 1 : 0));
            }
        }
        levels.clear();
        t.call("onAudioVolumeIndication", speakers, Math.min(total, 255));
    }

    /** Rates the path to the SDK's server by the time a connection takes: 1 (best) to 5, 6 when it fails. */
    @Implementation
    protected synchronized int jniEnableLastmileTest() {
        NativeThread t = thread();
        lastmile = t.post(() -> t.call("onLastmileQuality", probeServer()));
        return 0;
    }

    @Implementation
    protected synchronized int jniDisableLastmileTest() {
        if (lastmile != null) {
            lastmile.cancel(false);
        }
        return 0;
    }

    private static int probeServer() {
        URI server = URI.create(DbyEngineConstant.SERVER_URL);
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(server.getHost(), server.getPort() < 0 ? 80 : server.getPort()), 2000);
        } catch (IOException | IllegalArgumentException e) {
            return 6;
        }
        long ms = (System.nanoTime() - start) / 1_000_000;
        return ms < 50 ? 1 : ms < 100 ? 2 : ms < 200 ? 3 : ms < 500 ? 4 : 5;
    }

    /** Sends {"t":"channel","d":message,...} to the channel; returns the message's number (> 0), or 0 outside one. */
    @Implementation
    protected synchronized int sendBroadcastEvent(String data) {
        if (channel == null) {
            return 0;
        }
        broadcasts.add(JsonParser.parseString(data).getAsJsonObject().get("d").getAsString());
        return broadcasts.size();
    }
}
