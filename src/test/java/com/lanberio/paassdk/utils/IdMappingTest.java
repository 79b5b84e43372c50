/*
 * Checks the id helpers: video stream ids are built as video-<uid>, with -<device> when a device
 * is given, and audio ids as <uid>-<device>, both split back into uid and device. It also checks
 * the user map translating between internal and business ids. The static user map is cleared after
 * each test so saved users do not leak into others.
 */
package com.lanberio.paassdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanberio.paassdk.bean.UserBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's Application
public class IdMappingTest {

    @After
    public void tearDown() {
        UserMapsUtils.clearUserMap();
    }

    @Test
    public void streamIdsCarryUidAndDevice() {
        String video = StreamIdUtils.getStreamVideoIdById("u1", "hdmi");
        assertEquals("video-u1-hdmi", video);
        assertEquals("u1", StreamIdUtils.splitGetUid(video));
        assertEquals("hdmi", StreamIdUtils.splitGetDeviceName(video));

        // An empty device adds no trailing dash, and splitting gives the empty device back.
        String defaultVideo = StreamIdUtils.getStreamVideoIdById("u1", "");
        assertEquals("video-u1", defaultVideo);
        assertEquals("u1", StreamIdUtils.splitGetUid(defaultVideo));
        assertEquals("", StreamIdUtils.splitGetDeviceName(defaultVideo));

        // audio ids have no prefix
        assertEquals("u1", StreamIdUtils.splitGetUid("u1-mic"));
        assertEquals("mic", StreamIdUtils.splitGetDeviceName("u1-mic"));
    }

    @Test
    public void usersMapBetweenInternalAndApiIds() {
        // Users are saved under their internal id; the fourth constructor argument is the business
        // id looked up below.
        UserMapsUtils.saveUser("in1", new UserBean(2, "in1", "Ann", "api1", false));
        UserMapsUtils.saveUser("in2", new UserBean(2, "in2", "Bob", "api2", false));

        assertEquals("in2", UserMapsUtils.getInternalUserId("api2"));
        assertEquals("api1", UserMapsUtils.getBusinessUserId("in1"));
        // unknown ids: "" one way, the id itself the other
        assertEquals("", UserMapsUtils.getInternalUserId("api9"));
        assertEquals("in9", UserMapsUtils.getBusinessUserId("in9"));

        // Deleting by internal id also removes the lookup from the business id.
        UserMapsUtils.deleteUser("in1");
        assertEquals("", UserMapsUtils.getInternalUserId("api1"));
    }
}
