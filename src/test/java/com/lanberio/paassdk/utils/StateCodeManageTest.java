/*
 * Checks under Robolectric how StateCodeManage.processLiveStateCode turns a live state code and
 * its message into DbyEventHandler callbacks. A recording handler appends one tagged string per
 * callback to a shared list. The single test feeds eleven codes through it in a fixed order and
 * compares the whole list at once, which checks both the callback each code reaches and the order
 * of the calls.
 */
package com.lanberio.paassdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanberio.paassdk.live.DbyEventHandler;
import com.lanberio.paassdk.utils.log.DBYLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's Application
public class StateCodeManageTest {
    /**
     * Filled in call order; JUnit makes a new test instance for each test, so entries never carry
     * over between tests.
     */
    private final List<String> events = new ArrayList<>();
    private final DbyEventHandler handler = new DbyEventHandler() {
        @Override
        public void onConnectionStateChanged(int state) {
            events.add("connection " + state);
        }

        @Override
        public void onLocalAudioStateChanged(int state, int error) {
            events.add("audio " + state + "," + error);
        }

        @Override
        public void onLocalVideoStateChanged(int state, int error) {
            events.add("video " + state + "," + error);
        }

        @Override
        public void onStatusMessage(String message) {
            events.add("message " + message);
        }

        @Override
        public void onStatusCode(int code) {
            events.add("code " + code);
        }
    };

    @Before
    public void setUp() {
        // logcat instead of the native file log
        DBYLog.IS_SHOW_LOG = true;
    }

    @Test
    public void routesEachCodeToItsEvent() {
        // Each message is "m" plus the code. So 601 must give "message m601" and then "code 601",
        // while 2001 gives only "audio 3,4" and its message is never reported.
        for (int code : new int[]{10, 11, 12, 14, 15, 2001, 2003, 601, 602, 2002, 13}) {
            StateCodeManage.processLiveStateCode(code, "m" + code, handler);
        }
        assertEquals(Arrays.asList(
                "connection 10", "connection 11", "connection 12", "connection 14", "connection 15",
                "audio 3,4", "video 3,4",
                "message m601", "code 601", "message m602", "code 602",
                "code 2002", "code 13"), events);
    }
}
