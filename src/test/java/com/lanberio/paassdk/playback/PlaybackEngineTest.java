/*
 * Drives the playback engine through its public calls and checks the results by what reaches the
 * event handler. Every callback except progress becomes a short string appended to one deque.
 * Progress times go to their own queue, so they can be counted or skipped without disturbing the
 * order of other events. Tests read the deque with the await helpers, which take events in arrival
 * order and fail after five quiet seconds, listing all events seen. The SDK server is started
 * before each test and stopped after it, and an engine a test left behind first leaves the
 * channel, waits for the leave callback, then is destroyed.
 */
package com.lanberio.paassdk.playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.view.SurfaceView;

import com.lanberio.paassdk.bean.AVideoState;
import com.lanberio.paassdk.callback.ResultCallback;
import com.lanberio.paassdk.opengles.GLFrameSurfaceView;
import com.lanberio.paassdk.opengles.VideoDraw;
import com.lanberio.paassdk.utils.DBConstant;
import com.lanberio.paassdk.utils.DbyEngineConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

import standin.paassdk.SdkServer;
import standin.paassdk.ShadowDbyPlaybackEngineImpl;

/**
 * The playback engine's jobs through DbyPlaybackEngine, with the stand-in native engine and the stand-in SDK server
 * playing the made-up recording "lesson1" (stubs/test/resources/standin/playback): 2500 ms from 1600000000000; ann
 * and cid there from the start, cid leaving at 1000; bob online with camera (video-in2, 16x16) and mic (in2) from 0
 * to 2000; ann's broadcast "hello" at 1500.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's Application
public class PlaybackEngineTest {
    /**
     * Recording start in epoch milliseconds; custom events report it as their start time and carry
     * absolute record times, so the broadcast is at START + 1500.
     */
    private static final long START = 1600000000000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A deque rather than a plain queue so awaitKeepingOthers can push skipped events back at the
     * head; the handler appends from whichever engine thread calls back.
     */
    private final LinkedBlockingDeque<String> events = new LinkedBlockingDeque<>();
    /**
     * Kept apart from the event strings because progress arrives continually while playing and
     * would bury the events the tests wait for.
     */
    private final BlockingQueue<Long> durations = new LinkedBlockingQueue<>();
    /**
     * Every event taken by await, matched or not, in order; used only for the failure message and
     * never cleared within a test.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Puts a seek's later outcome into the event deque as "seek <code>"; tests wait for "seek 0"
     * as success.
     */
    private final ResultCallback seekResult = result -> events.add("seek " + result);
    /**
     * Turns each callback into the string the tests await, such as "video bob INIT" or "first
     * frame bob 16x16"; the apiUid and device arguments are dropped.
     */
    private final DbyPlaybackEventHandler handler = new DbyPlaybackEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, String uid, String apiUid) {
            events.add("joined " + channel);
        }

        @Override
        public void onError(int error) {
            events.add("error " + error);
        }

        @Override
        public void totalTimeCallBack(long totalTime) {
            events.add("total " + totalTime);
        }

        @Override
        public void durationTimeCallBack(long duration) {
            durations.add(duration);
        }

        @Override
        public void onUserJoined(String uid, String apiId) {
            events.add("user " + uid);
        }

        @Override
        public void onUserLeave(String uid) {
            events.add("left " + uid);
        }

        @Override
        public void onRemoteVideoStateChanged(String uid, String device, AVideoState state) {
            events.add("video " + uid + " " + state);
        }

        @Override
        public void onFirstRemoteVideoDecoded(String uid, String device, int width, int height) {
            events.add("first frame " + uid + " " + width + "x" + height);
        }

        @Override
        public void customEventsCallback(long startTime, String customEvents) {
            events.add("custom " + startTime + " " + customEvents);
        }

        @Override
        public void onPauseCallback() {
            events.add("paused");
        }

        @Override
        public void onRecoveryCallback() {
            events.add("recovered");
        }

        @Override
        public void playEndCallBack() {
            events.add("end");
        }

        @Override
        public void onLeaveChannel() {
            events.add("leave");
        }
    };
    /**
     * Set by each test or by join; a test that replaces it destroys the old one first, and
     * tearDown acts only when it is not null.
     */
    private DbyPlaybackEngine engine;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
    }

    @After
    public void tearDown() throws Exception {
        if (engine != null) {
            // A "leave" event is required here even after a test already left or after a failed
            // join, so leaveChannel must report it in those cases too.
            engine.leaveChannel();
            await("leave");
            engine.destroy();
        }
        SdkServer.stop();
    }

    @Test
    public void joinsARecordingFromTheFirstAddressThatHasIt() throws Exception {
        String[] urls = DBConstant.DBY_PLAYBACK_URLS;
        // Puts an extra address ahead of the configured first one; the join must still succeed,
        // from the configured address.
        DBConstant.DBY_PLAYBACK_URLS = new String[]{DbyEngineConstant.SERVER_URL + "/moved", urls[0]};
        try {
            join(true);
            // Bob's join may be reported before the total, so earlier events are put back and bob
            // is then awaited in order.
            awaitKeepingOthers("total 2500");
            await("user bob"); // online from the start of the recording
        } finally {
            // DBY_PLAYBACK_URLS is a static shared by every test in the process, so it is restored
            // even when the test fails.
            DBConstant.DBY_PLAYBACK_URLS = urls;
        }
    }

    @Test
    public void refusedRecordsGiveTheirStatusCodes() throws Exception {
        engine = DbyPlaybackEngine.createInstance(context, "appkey", "partner", handler);
        // The same engine is reused for each refused record, so a failed join must leave it able
        // to join again.
        engine.joinChannel("nosuch", true);
        await("error 8800");
        engine.joinChannel("lost", true); // converted, but its .dat is not there
        await("error 8801");
        engine.joinChannel("converting", true);
        await("error 8804");
        engine.destroy();

        // A new engine is created because the partner is fixed at creation; the previous one is
        // destroyed first.
        engine = DbyPlaybackEngine.createInstance(context, "appkey", "", handler); // the server refuses the auth
        engine.joinChannel("lesson1", true);
        await("error 8802");
    }

    @Test
    public void playsPausesAndResumes() throws Exception {
        join(false);
        // Joining with play false must not start progress; 300 ms without any report is taken as
        // proof.
        assertNull(durations.poll(300, TimeUnit.MILLISECONDS));
        engine.play();
        assertNotNull(durations.poll(5, TimeUnit.SECONDS));
        engine.pause();
        assertStill();
        engine.play();
        assertNotNull(durations.poll(5, TimeUnit.SECONDS));

        // These pause and resume calls report through the handler, so the test waits for each
        // callback before checking that progress stopped or restarted.
        engine.onPauseApi();
        await("paused");
        assertStill();
        engine.onResumeApi();
        await("recovered");
        assertNotNull(durations.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void seeksWithinTheTotalTime() throws Exception {
        engine = DbyPlaybackEngine.createInstance(context, "appkey", "partner", handler);
        // seek refuses with -3 before the total is known and past it (2600 > 2500); 1500 is within
        // and returns 0 at once, with the outcome following through seekResult.
        assertEquals(-3, engine.seek(100, seekResult)); // the total time is not known yet
        join(true);
        await("total 2500");
        assertEquals(-3, engine.seek(2600, seekResult));
        assertEquals(0, engine.seek(1500, seekResult));
        await("seek 0");
        // Reports from before the seek may still be queued, so reports are skipped until one
        // reaches 1500; that one must be no more than 200 ms beyond it.
        long at = awaitDuration(d -> d >= 1500);
        assertTrue(at + " follows the seek", at <= 1700);
    }

    @Test
    public void speedIsTakenWithinZeroToTwo() throws Exception {
        join(true);
        // setSpeed returns the speed taken: 0.5 stands, 3 is capped to 2 and 0 gives 1. At speed 1
        // reports are 100 ms apart, so the expected steps are 50, 200 and 100; each awaitStep
        // skips reports still queued at the old speed.
        assertEquals(0.5f, engine.setSpeed(0.5f), 0);
        awaitStep(50);
        assertEquals(2f, engine.setSpeed(3f), 0);
        awaitStep(200);
        assertEquals(1f, engine.setSpeed(0f), 0);
        awaitStep(100);
    }

    @Test
    public void mutesAudioAndVideo() throws Exception {
        // Copy-on-write because the audio listener adds from the playing thread while the test
        // reads.
        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            join(true);
            waitFor(() -> !played.isEmpty());
            byte[] pcm = Files.readAllBytes(Paths.get("stubs/test/resources/standin/playback/lesson1/in2.pcm"));
            // The first buffer written must begin with bob's recorded PCM; only pcm.length bytes
            // are compared, so a longer buffer still passes.
            assertArrayEquals(pcm, Arrays.copyOf(played.get(0), pcm.length));

            assertEquals(0, engine.muteRemoteAudioStream("bob", "", true));
            assertEquals(0, engine.muteRemoteVideoStream("bob", "", true));
            // Mutes take effect asynchronously, so the test waits until the native engine's shadow
            // lists both of bob's streams, audio in2 and video video-in2.
            waitFor(() -> ShadowDbyPlaybackEngineImpl.mutedStreams().containsAll(Arrays.asList("in2", "video-in2")));
            // The sleep lets buffers already under way arrive before counting; the following 300
            // ms must add none.
            Thread.sleep(200);
            int heard = played.size();
            Thread.sleep(300);
            assertEquals(heard, played.size());

            engine.muteRemoteAudioStream("bob", "", false);
            engine.muteRemoteVideoStream("bob", "", false);
            // Unmuting must both resume audio writes and empty the muted list.
            waitFor(() -> played.size() > heard && ShadowDbyPlaybackEngineImpl.mutedStreams().isEmpty());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void rendersAUsersVideo() throws Exception {
        join(true);
        await("video bob INIT");
        SurfaceView view = engine.createRenderView();
        assertTrue(view instanceof GLFrameSurfaceView);
        // -3 for a user without video; 0 for bob, whose camera stream exists.
        assertEquals(-3, engine.setVideoRender(new VideoDraw(view, "ann"))); // ann has no video
        assertEquals(0, engine.setVideoRender(new VideoDraw(view, "bob")));
        await("first frame bob 16x16");
        // Reads the player manager's private map by reflection to check that a player was
        // registered under bob's internal id in2.
        Map<?, ?> views = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mAvPlayerManager"), "videoplayerMap");
        assertTrue(views.containsKey("in2"));
    }

    @Test
    public void joinsAgainAfterLeaving() throws Exception {
        join(true);
        engine.leaveChannel();
        await("leave");
        // Rejoining on the same engine must bring bob's video back and accept a renderer again.
        engine.joinChannel("lesson1", true);
        await("video bob INIT");
        assertEquals(0, engine.setVideoRender(new VideoDraw(engine.createRenderView(), "bob")));
    }

    @Test
    public void playsOnlyTheWantedStreams() throws Exception {
        join(true);
        await("video bob INIT");
        // Listing ann alone stops bob's video; listing bob again restarts it.
        engine.setWantedStreamId(new ArrayList<>(Arrays.asList("ann")));
        await("video bob STOP");
        engine.setWantedStreamId(new ArrayList<>(Arrays.asList("bob")));
        await("video bob INIT");
    }

    @Test
    public void customEventsReachTheHandler() throws Exception {
        join(true);
        String prefix = "custom " + START + " ";
        String custom = await(e -> e.startsWith(prefix), prefix);
        // The custom events come as a JSON array string after the start time and a space.
        JSONObject event = new JSONArray(custom.substring(prefix.length())).getJSONObject(0);
        assertEquals("ann", event.getString("uid"));
        assertEquals("hello", event.getString("content"));
        assertEquals(START + 1500, event.getLong("recordTime"));
    }

    @Test
    public void usersOnlineAtASeekPoint() throws Exception {
        join(true);
        awaitKeepingOthers("total 2500"); // the total comes from the engine's thread, cid from the native one
        await("user cid");
        // Seeking past 1000, where cid left, reports cid leaving; seeking back before it reports
        // cid joining again.
        engine.seek(1500, seekResult);
        await("left cid");
        engine.seek(500, seekResult);
        await("user cid");
    }

    @Test
    public void playsToTheEndAndLeaves() throws Exception {
        join(true);
        // At double speed the 2500 ms recording takes about 1250 ms, within each await's 5 s; bob
        // leaves at 2000, before the end.
        engine.setSpeed(2);
        await("left bob");
        await("end");
        engine.leaveChannel();
        await("leave");
        // Reports already queued are cleared, then no progress may arrive for 300 ms after
        // leaving.
        durations.clear();
        assertNull(durations.poll(300, TimeUnit.MILLISECONDS));
    }

    /**
     * Creates an engine with accepted credentials and joins lesson1, waiting for the join without
     * losing recording events that arrive before it.
     */
    private void join(boolean play) throws InterruptedException {
        engine = DbyPlaybackEngine.createInstance(context, "appkey", "partner", handler);
        engine.joinChannel("lesson1", play);
        // the join is reported on the engine's thread, the recording's first events on the native one: either may come first
        awaitKeepingOthers("joined lesson1");
    }

    /** Waits for the event, leaving the events that came before it to be awaited in their order. */
    private void awaitKeepingOthers(String event) throws InterruptedException {
        List<String> before = new ArrayList<>();
        for (String e; !(e = await(x -> true, event)).equals(event); ) {
            before.add(e);
        }
        // Pushing back to the head in reverse keeps arrival order: for before = [a, b], b goes in
        // first, then a ends up ahead of it.
        for (int i = before.size() - 1; i >= 0; i--) {
            events.addFirst(before.get(i));
        }
    }

    private void await(String event) throws InterruptedException {
        await(event::equals, event);
    }

    /**
     * Non-matching events are dropped; each poll waits up to 5 s, so the total wait grows while
     * unmatched events keep arriving.
     */
    private String await(Predicate<String> match, String what) throws InterruptedException {
        for (String e; (e = events.poll(5, TimeUnit.SECONDS)) != null; ) {
            seen.add(e);
            if (match.test(e)) {
                return e;
            }
        }
        fail("no \"" + what + "\" in " + seen);
        // fail throws, so this return is never reached and only satisfies the compiler.
        return null;
    }

    private long awaitDuration(LongPredicate wanted) throws InterruptedException {
        // Non-matching reports are dropped; the wait fails after 5 s without any report.
        for (Long d; (d = durations.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (wanted.test(d)) {
                return d;
            }
        }
        fail("no such duration");
        return 0;
    }

    /** Until two durations in a row are step ms apart. */
    private void awaitStep(long step) throws InterruptedException {
        // last starts at -1 so the first report is only remembered; reports 1000 then 1050 give a
        // step of 50.
        long last = -1;
        for (Long d; (d = durations.poll(5, TimeUnit.SECONDS)) != null; last = d) {
            if (last >= 0 && d - last == step) {
                return;
            }
        }
        fail("no step of " + step);
    }

    /** No progress once what was under way has arrived. */
    private void assertStill() throws InterruptedException {
        // The sleep lets reports already under way arrive so they can be cleared; then none may
        // arrive within 300 ms.
        Thread.sleep(200);
        durations.clear();
        assertNull(durations.poll(300, TimeUnit.MILLISECONDS));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms, up to 100 times or about 5 s, then checks once more so a condition
        // still false fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
