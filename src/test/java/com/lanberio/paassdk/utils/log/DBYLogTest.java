/*
 * Checks that DBYLog.d, with IS_SHOW_LOG set, writes to logcat with the calling file's name as tag
 * and a call-site prefix on the message.
 */
package com.lanberio.paassdk.utils.log;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's Application
public class DBYLogTest {
    @Test
    public void consoleLogNamesTheCallSite() {
        DBYLog.IS_SHOW_LOG = true;
        DBYLog.d("hello");
        // 19 is the line of the DBYLog.d call within this file, so moving that call changes the
        // expected text.
        assertEquals("[ (DBYLogTest.java:19)#ConsoleLogNamesTheCallSite ] hello",
                ShadowLog.getLogsForTag("DBYLogTest.java").get(0).msg);
    }
}
