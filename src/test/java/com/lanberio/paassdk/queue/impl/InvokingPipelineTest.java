/*
 * Checks InvokingPipeline's ordering on its single worker: actions run in queue order and a
 * blocking queueEvent waits for its action. A blocking call made from the worker itself runs
 * inline rather than waiting on itself. The tests also cover delayed actions under Robolectric's
 * controlled clock, removal of queued actions by their what code, and quitting from inside an
 * action. Each test gets a new pipeline, which is quit afterwards.
 */
package com.lanberio.paassdk.queue.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's Application
public class InvokingPipelineTest {
    private final InvokingPipeline pipeline = new InvokingPipeline("test_pipeline");
    /**
     * Written on the worker thread and read on the test thread, hence the copy-on-write list.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        pipeline.quit();
    }

    private InvokingPipeline.Action record(final String name) {
        return new InvokingPipeline.Action() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    @Test
    public void runsInOrderAndABlockingCallFromItsOwnThreadRunsAtOnce() {
        pipeline.queueEvent(record("a"));
        pipeline.queueEvent(record("b"));
        pipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                // Run inline because the caller is the worker, so inner comes before c; queued
                // behind the current action it would wait for itself.
                pipeline.queueEvent(record("inner"), true);
                ran.add("c");
            }
        });
        // Returns only after every earlier action ran, so ran can be checked without further
        // waiting.
        pipeline.queueEvent(record("d"), true);
        assertEquals(Arrays.asList("a", "b", "inner", "c", "d"), ran);
    }

    @Test
    public void delayedActionWaitsForItsTime() throws Exception {
        final CountDownLatch delayed = new CountDownLatch(1);
        pipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                delayed.countDown();
            }
        }, 1000);
        // This blocking call runs behind the delayed action's queueing, so its result shows the
        // delayed action was passed over, not run first.
        pipeline.queueEvent(record("now"), true);
        assertEquals(Arrays.asList("now"), ran);
        assertFalse(delayed.await(200, TimeUnit.MILLISECONDS));
        // The delay follows Robolectric's system clock, which moves only when advanced, so the
        // action could not run during the 200 ms of real time above.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertTrue(delayed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void removeMessageByWhatDropsOnlyThatWhat() throws Exception {
        final CountDownLatch gate = new CountDownLatch(1);
        // Holds the worker so the next two actions are still queued when removal happens; the 5 s
        // bound keeps a failed test from hanging the worker.
        pipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        pipeline.queueEvent(12, record("seek"));
        pipeline.queueEvent(13, record("other"));
        pipeline.removeMessageByWhat(12);
        gate.countDown();
        pipeline.queueEvent(record("end"), true);
        // Only the action queued under 12 is gone; the one under 13 still runs, before the
        // blocking end.
        assertEquals(Arrays.asList("other", "end"), ran);
    }

    @Test
    public void quitFromItsOwnThreadDropsWhatFollows() throws Exception {
        final CountDownLatch quitted = new CountDownLatch(1);
        pipeline.queueEvent(new InvokingPipeline.Action() {
            @Override
            public void run() {
                // After quitting from inside an action, the queued later never runs, and a
                // blocking call made afterwards returns without running its action.
                pipeline.quit();
                ran.add("quit");
                quitted.countDown();
            }
        });
        pipeline.queueEvent(record("later"));
        assertTrue(quitted.await(5, TimeUnit.SECONDS));
        pipeline.queueEvent(record("blocked"), true);
        assertEquals(Arrays.asList("quit"), ran);
    }
}
