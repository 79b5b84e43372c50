package com.lanberio.paassdk.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanberio.paassdk.audio.AudioPlayer;
import com.lanberio.paassdk.audio.AudioPublisher;
import com.lanberio.paassdk.bean.AVideoState;
import com.lanberio.paassdk.bean.DBVolumeInfo;
import com.lanberio.paassdk.live.impl.config.ExtraConfig;
import com.lanberio.paassdk.media.DBAudioSource;
import com.lanberio.paassdk.media.DBIAudioFrameCustom;
import com.lanberio.paassdk.media.DBIVideoCustomRender;
import com.lanberio.paassdk.media.DBIVideoFrameCustom;
import com.lanberio.paassdk.media.DBVideoSource;
import com.lanberio.paassdk.media.MediaType;
import com.lanberio.paassdk.opengles.VideoDraw;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.paassdk.RemoteNetwork;
import standin.paassdk.SdkServer;

/** The live engine's jobs through DbyEngine, with the stand-in native engine and the stand-in SDK server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's Application
public class LiveEngineTest {
    private static final int H264 = MediaType.DBMediaFrameType.H264.type;
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final List<String> seen = new ArrayList<>();
    private final DbyEventHandler handler = new DbyEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, String uid, String name) {
            events.add("joined " + channel + " " + uid + " " + name);
        }

        @Override
        public void onError(int error) {
            events.add("error " + error);
        }

        @Override
        public void onUserJoined(String uid, String name) {
            events.add("user " + uid + " " + name);
        }

        @Override
        public void onUserLeave(String uid) {
            events.add("left " + uid);
        }

        @Override
        public void onRemoteMicStateChange(String uid, String device, AVideoState state) {
            events.add("mic " + uid + " " + device + " " + state);
        }

        @Override
        public void onFirstRemoteVideoDecoded(String uid, String device, int width, int height) {
            events.add("first frame " + uid + " " + width + "x" + height);
        }

        @Override
        public void onLocalAudioStateChanged(int state, int error) {
            events.add("local audio " + state + "," + error);
        }

        @Override
        public void onLocalVideoStateChanged(int state, int error) {
            events.add("local video " + state + "," + error);
        }

        @Override
        public void onBroadCastMessage(String uid, String message) {
            events.add("message " + uid + " " + message);
        }

        @Override
        public void onLastmileQuality(int quality) {
            events.add("lastmile " + (quality >= 1 && quality <= 5 ? "reached" : quality));
        }

        @Override
        public void onAudioVolumeIndication(List<DBVolumeInfo> speakers, int total) {
            for (DBVolumeInfo speaker : speakers) {
                events.add("volume " + speaker.userId + (speaker.volume > 0 ? " loud" : " silent"));
            }
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            events.add("role " + oldRole + " to " + newRole);
            try {
                Thread.sleep(300); // a handler that takes its time: the role's queued requests run meanwhile
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onNetWorkDelay(int delay) {
            events.add("delay " + delay);
        }

        @Override
        public void onLeaveChannel() {
            events.add("leave");
        }
    };
    private DbyEngine engine;

    @Before
    public void setUp() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SdkServer.start();
    }

    @After
    public void tearDown() throws Exception {
        if (engine != null) {
            engine.leaveChannel();
            await("leave");
            engine.destroy();
        }
        SdkServer.stop();
    }

    @Test
    public void joinsAChannel() throws Exception {
        join(); // the stand-in server's auth info names the channel and user the engine joins as
    }

    @Test
    public void badJoinsAndRefusedAuthGiveErrors() throws Exception {
        engine = DbyEngine.createInstance(context, "appkey", "partner", handler);
        engine.joinChannel(" ", "u1", "Ann");
        await("error 9901");
        engine.joinChannel("room1", "", "Ann");
        await("error 9902");
        engine.joinChannel("room1", "u1", "");
        await("error 9904");
        engine.destroy();

        engine = DbyEngine.createInstance(context, "appkey", "", handler);
        engine.joinChannel("room1", "u1", "Ann");
        await("error 401");
    }

    @Test
    public void publishesCustomH264AndPcmSources() throws Exception {
        Sources sources = new Sources();
        engine = DbyEngine.createInstance(context, "appkey", "partner", handler);
        engine.setDBVideoSource(sources);
        engine.setDBAudioSource(sources, true);
        join();
        engine.enableLocalCamera("frontCameraHD", true);
        engine.enableLocalAudio("audioBuildIn", true);
        await("video source frontCameraHD");
        await("audio source audioBuildIn");

        DBIVideoFrameCustom video = sources.video.get("frontCameraHD");
        video.customByteArrayFrame("frontCameraHD", bytes("key"), H264, 1280, 720, 0, 1L);
        video.customByteArrayFrame("frontCameraHD", bytes("delta"), H264, 1280, 720, 1, 2L);
        DBIAudioFrameCustom audio = sources.audio.get("audioBuildIn");
        audio.customByteArrayFrame("audioBuildIn", new byte[640], 640, 0);
        audio.customByteArrayFrame("audioBuildIn", new byte[320], 320, 0); // the SDK takes 640-byte frames only

        RemoteNetwork.Sent sentVideo = RemoteNetwork.videoSent("frontCameraHD");
        assertEquals(2, sentVideo.frames);
        assertArrayEquals(bytes("delta"), sentVideo.last);
        assertFalse(sentVideo.keyFrame);
        RemoteNetwork.Sent sentAudio = RemoteNetwork.audioSent("audioBuildIn");
        assertEquals(1, sentAudio.frames);
        assertEquals(640, sentAudio.bytes);
        assertEquals(true, RemoteNetwork.settings().get("echoCancel"));

        engine.enableLocalCamera("frontCameraHD", false);
        await("video source closed frontCameraHD");
        assertFalse(RemoteNetwork.videoSent("frontCameraHD").open);
    }

    @Test
    public void anAudienceBecomesABroadcasterInALiveChannel() throws Exception {
        engine = DbyEngine.createInstance(context, "appkey", "partner", handler);
        engine.setDBVideoSource(new Sources());
        engine.setChannelProfile(1);
        join();
        waitFor(() -> ReflectionHelpers.getField(engine, "isJoined")); // set just after the join is reported
        engine.setClientRole(2);
        await("role -1 to 2");
        engine.setClientRole(1); // its handler reports the change while the queued requests run
        await("video source "); // the broadcaster's camera is published
        assertTrue(seen.contains("role 2 to 1") || events.contains("role 2 to 1"));
    }

    @Test
    public void receivesARemoteUser() throws Exception {
        join();
        RemoteNetwork.userJoins("bob", "Bob");
        await("user bob Bob");
        Renderer renderer = new Renderer();
        assertEquals(1, engine.setRemoteVideoCustomRenderer("bob", "frontCameraHD", renderer));
        RemoteNetwork.cameraOn("bob", "frontCameraHD");
        await("render init frontCameraHD");
        RemoteNetwork.h264("bob", "frontCameraHD", bytes("key"), true);
        RemoteNetwork.h264("bob", "frontCameraHD", bytes("delta"), false);
        // orientation 0 marks a key frame
        assertEquals(List.of("frontCameraHD H264:2 orientation 0 key", "frontCameraHD H264:2 orientation 1 delta"),
                renderer.frames);

        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            RemoteNetwork.micOn("bob", "audioBuildIn");
            await("mic bob audioBuildIn INIT");
            byte[] pcm = tone();
            RemoteNetwork.pcm("bob", "audioBuildIn", pcm);
            waitFor(() -> !played.isEmpty());
            assertArrayEquals(pcm, played.get(0));

            assertEquals(0, engine.muteRemoteAudioStream("bob", "audioBuildIn", true));
            assertEquals(0, engine.muteRemoteVideoStream("bob", "frontCameraHD", true));
            waitFor(() -> RemoteNetwork.muted("bob", "audioBuildIn", false) && RemoteNetwork.muted("bob", "frontCameraHD", true));
            RemoteNetwork.pcm("bob", "audioBuildIn", pcm);
            RemoteNetwork.h264("bob", "frontCameraHD", bytes("muted"), false);
            Thread.sleep(200);
            assertEquals(1, played.size());
            assertEquals(2, renderer.frames.size());

            engine.muteRemoteAudioStream("bob", "audioBuildIn", false);
            engine.muteRemoteVideoStream("bob", "frontCameraHD", false);
            waitFor(() -> !RemoteNetwork.muted("bob", "audioBuildIn", false) && !RemoteNetwork.muted("bob", "frontCameraHD", true));
            RemoteNetwork.pcm("bob", "audioBuildIn", pcm);
            RemoteNetwork.h264("bob", "frontCameraHD", bytes("again"), true);
            waitFor(() -> played.size() == 2);
            assertEquals(3, renderer.frames.size());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }

        RemoteNetwork.userLeaves("bob");
        await("render destroy frontCameraHD");
        await("mic bob audioBuildIn STOP");
        await("left bob");
    }

    @Test
    public void broadcastsAndChannelSettings() throws Exception {
        join();
        engine.sendBroadcastMessage("hello", id -> events.add("sent " + id));
        await("sent 0");
        assertEquals(List.of("hello"), RemoteNetwork.broadcastsSent());
        RemoteNetwork.userJoins("bob", "Bob");
        RemoteNetwork.broadcast("bob", "hi");
        await("message bob hi");

        engine.setExtraConfig(new ExtraConfig.Builder().setDualStreamTypeDefault(1).setStreamOptionDefault(false).build());
        engine.enableDualStreams(true);
        RemoteNetwork.cameraOn("bob", "");
        assertEquals(0, engine.setRemoteVideoStreamType("bob", 1));
        waitFor(() -> RemoteNetwork.settings().containsKey("largeStream:bob"));
        Map<String, Object> settings = RemoteNetwork.settings();
        assertEquals(1, settings.get("dualStreamType"));
        assertEquals(false, settings.get("streamOptionDefault"));
        assertEquals(true, settings.get("dualStream"));
        assertEquals(true, settings.get("largeStream:bob"));

        for (int i = 0; i < 25; i++) { // 5 s of a delay measured five times a second
            RemoteNetwork.delay(48);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        await("delay 48");
        await("delay 48"); // again two seconds after the first

        engine.enableAudioVolumeIndication(50, false);
        RemoteNetwork.micOn("bob", "audioBuildIn");
        RemoteNetwork.pcm("bob", "audioBuildIn", tone());
        await("volume bob loud");
        await("volume bob silent");

        engine.enableLastmileTest();
        await("lastmile reached");
        engine.disableLastmileTest();

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(0, engine.setDefaultAudioRoutetoSpeakerphone(false));
        assertFalse(audio.isSpeakerphoneOn());
        engine.setDefaultAudioRoutetoSpeakerphone(true);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void builtInMicCameraAndViews() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20); // 640 bytes are 20 ms of 16 kHz mono
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                System.arraycopy(tone(), 0, buffer, offset, Math.min(size, 640));
                return size;
            }
        });
        join();

        engine.enableLocalAudio(true);
        await("local audio 1,0"); // reported once the mic records
        waitFor(() -> RemoteNetwork.audioSent("") != null && RemoteNetwork.audioSent("").frames >= 2);
        assertEquals(640, RemoteNetwork.audioSent("").last.length);
        engine.enableLocalAudio(false);
        waitFor(() -> !RemoteNetwork.audioSent("").open);

        engine.enableLocalCamera(true);
        SurfaceView local = engine.createRenderView(true);
        assertEquals(0, engine.setLocalVideo(new VideoDraw(local, "u1")));
        SurfaceHolder holder = local.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(local).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder); // the surface is there: the preview starts
        }
        await("local video 1,0");
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "camera"), "camera");
        waitFor(() -> { // until the engine has opened the camera's stream
            shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
            RemoteNetwork.Sent sent = RemoteNetwork.videoSent("");
            return sent != null && sent.frames > 0;
        });
        assertEquals(640, RemoteNetwork.videoSent("").width); // the default camera config
        assertEquals(480, RemoteNetwork.videoSent("").height);

        RemoteNetwork.userJoins("bob", "Bob");
        assertEquals(0, engine.setRemoteVideo(new VideoDraw(engine.createRenderView(false), "bob")));
        RemoteNetwork.cameraOn("bob", "");
        RemoteNetwork.i420("bob", "", 64, 48, new byte[64 * 48 * 3 / 2]);
        await("first frame bob 64x48");
        Map<?, ?> views = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mAVPlayerManager"), "videoplayerMap");
        assertEquals(1, views.size());
        RemoteNetwork.userLeaves("bob");
        await("left bob");
        assertTrue(views.isEmpty()); // the view's renderer is released
        assertEquals(-3, engine.setRemoteVideo(new VideoDraw(engine.createRenderView(false), "bob"))); // bob is gone
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void builtInCameraSendsEachFrameAsCaptured() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        join();
        engine.enableLocalCamera(true);
        SurfaceView local = engine.createRenderView(true);
        engine.setLocalVideo(new VideoDraw(local, "u1"));
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(local).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(local.getHolder());
        }
        Object builtIn = ReflectionHelpers.getField(engine, "camera");
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(builtIn, "camera"));
        waitFor(() -> {
            camera.invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
            return RemoteNetwork.videoSent("") != null && RemoteNetwork.videoSent("").frames > 0;
        });
        CountDownLatch encoding = new CountDownLatch(1);
        CountDownLatch encoded = new CountDownLatch(1);
        ((Handler) ReflectionHelpers.getField(builtIn, "mHandler")).post(() -> { // the encoder is busy
            encoding.countDown();
            try {
                encoded.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        encoding.await();
        int sent = RemoteNetwork.videoSent("").frames;
        byte[] frame = new byte[1280 * 720 * 3 / 2];
        Arrays.fill(frame, (byte) 1);
        camera.invokePreviewCallback(frame);
        List<byte[]> given = camera.getAddedCallbackBuffers(); // the camera writes its next frame into the buffer given back
        Arrays.fill(given.get(given.size() - 1), (byte) 2);
        encoded.countDown();
        waitFor(() -> RemoteNetwork.videoSent("").frames > sent);
        assertEquals(1, RemoteNetwork.videoSent("").last[0]);
    }

    @Test
    public void builtInMicAndSpeakerStartAgainAfterAStop() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        join();
        engine.enableLocalAudio(true);
        await("local audio 1,0");
        AudioPublisher mic = ReflectionHelpers.getField(engine, "audioPublisher");
        mic.stopPublishAudio();
        int sent = RemoteNetwork.audioSent("").frames;
        mic.startPublishAudio();
        await("local audio 1,0");
        waitFor(() -> RemoteNetwork.audioSent("").frames > sent);
        ShadowAudioRecord.clearSource();

        AudioPlayer speaker = new AudioPlayer(context);
        assertTrue(speaker.startPlayer());
        speaker.stopPlayer();
        assertTrue(speaker.startPlayer());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode());
        speaker.stopPlayer();
    }

    @Test
    public void leavesThenJoinsAgainOnANewEngine() throws Exception {
        join();
        engine.leaveChannel();
        await("leave");
        engine.destroy();

        DbyEngine first = engine;
        join();
        assertNotSame(first, engine);
    }

    private void join() throws InterruptedException {
        engine = DbyEngine.createInstance(context, "appkey", "partner", handler);
        engine.joinChannel("room1", "u1", "Ann");
        engine.recovery();
        await("joined room1 u1 Ann");
    }

    private void await(String event) throws InterruptedException {
        for (String e; (e = events.poll(5, TimeUnit.SECONDS)) != null; ) {
            seen.add(e);
            if (e.equals(event)) {
                return;
            }
        }
        fail("no \"" + event + "\" in " + seen);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] bytes(String text) {
        return text.getBytes();
    }

    /** 20 ms of a square wave at half scale. */
    private static byte[] tone() {
        ByteBuffer pcm = ByteBuffer.allocate(640).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 320; i++) {
            pcm.putShort((short) (i % 16 < 8 ? 16000 : -16000));
        }
        return pcm.array();
    }

    /** Custom sources as the app's: H.264 video and 640-byte PCM, one injector per device. */
    private class Sources implements DBVideoSource, DBAudioSource {
        final Map<String, DBIVideoFrameCustom> video = new ConcurrentHashMap<>();
        final Map<String, DBIAudioFrameCustom> audio = new ConcurrentHashMap<>();

        @Override
        public void onVideoSourceInit(String device, DBIVideoFrameCustom frames) {
            video.put(device, frames);
            events.add("video source " + device);
        }

        @Override
        public void onVideoSouceDestroy(String device) {
            video.remove(device);
            events.add("video source closed " + device);
        }

        @Override
        public void onVideoSourceStart(String device) {
        }

        @Override
        public void onVideoSourcePause(String device) {
        }

        @Override
        public int getDBMediaFrameType(String device) {
            return H264;
        }

        @Override
        public void onAudioSourceInit(String device, DBIAudioFrameCustom frames) {
            audio.put(device, frames);
            events.add("audio source " + device);
        }

        @Override
        public void onAudioSourceDestroy(String device) {
            audio.remove(device);
        }
    }

    /** A custom renderer as the app's: H.264 in byte arrays. */
    private class Renderer implements DBIVideoCustomRender {
        final List<String> frames = new CopyOnWriteArrayList<>();

        @Override
        public void videoRenderInit(String device) {
            events.add("render init " + device);
        }

        @Override
        public void videoRenderDestroy(String device) {
            events.add("render destroy " + device);
        }

        @Override
        public int getDBMediaFrameType(String device) {
            return H264;
        }

        @Override
        public int getDBMediaBufferType(String device) {
            return MediaType.DBMediaBufferType.BYTE_ARRAY.type;
        }

        @Override
        public void customByteBufferFrame(String device, ByteBuffer buffer, int format, int width, int height, int orientation) {
        }

        @Override
        public void customByteArrayFrame(String device, byte[] data, int format, int width, int height, int orientation,
                                         long time) {
            frames.add(device + " H264:" + format + " orientation " + orientation + " " + new String(data));
        }
    }
}
