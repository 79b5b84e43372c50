/*
 * Feeds DatAnalysisUtils a small recording description as JSON and checks what it derives. The
 * user list is turned around into internal id to name, online events are keyed by internal id, and
 * presence is computed at a given time. Broadcast custom events become objects with uid, content
 * and recordTime. A parsed PlaybackPlayInfo is also round-tripped through Java serialization and
 * must give the same answers.
 */
package com.lanberio.paassdk.playback.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.lanberio.paassdk.bean.PlaybackPlayInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's Application
public class DatAnalysisUtilsTest {
    /**
     * Ann and Cid have no online event and Bob comes online at 1000; Cid goes offline at 5000 and
     * Bob at 8000; of the two custom events only the broadcast at 2000 is expected back.
     */
    private static final String DAT = "{"
            + "\"userList\":{\"Ann\":\"in1\",\"Bob\":\"in2\",\"Cid\":\"in3\"},"
            + "\"events\":["
            + "{\"type\":\"clientOnline\",\"recordTime\":1000,\"arguments\":[{\"uid\":\"in2\",\"apiUid\":\"Bob\"}]},"
            + "{\"type\":\"clientOffline\",\"recordTime\":5000,\"arguments\":[\"in3\"]},"
            + "{\"type\":\"clientOffline\",\"recordTime\":8000,\"arguments\":[\"in2\"]}],"
            + "\"customEvents\":["
            + "{\"type\":\"clientBroadcast\",\"recordTime\":2000,\"arguments\":[\"in1\",{\"t\":\"channel\",\"d\":\"hello\"}]},"
            + "{\"type\":\"other\",\"recordTime\":3000,\"arguments\":[]}]}";

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void parsesUsersAndWhoIsOnlineAtATime() throws JSONException {
        PlaybackPlayInfo info = DatAnalysisUtils.getPlayInfo(DAT);

        assertEquals(map("in1", "Ann", "in2", "Bob", "in3", "Cid"), info.getUserMap());
        assertEquals("Bob", info.getClientOnlineMap().get("in2").getApiUid());
        assertEquals(1000, info.getClientOnlineMap().get("in2").getRecordTime());
        // users with no online event were there from the start
        assertEquals(map("in1", "Ann", "in3", "Cid"), DatAnalysisUtils.getBeforeUserList(info));
        // a user whose first event is going offline is present until then
        assertEquals(map("in3", "Cid"), DatAnalysisUtils.getBeforeUserListHaveOffline(info, 3000));
        // At 6000 Cid's offline at 5000 has passed; Ann has no events and Bob's first event is
        // coming online, so neither is counted.
        assertEquals(Collections.emptyMap(), DatAnalysisUtils.getBeforeUserListHaveOffline(info, 6000));
    }

    @Test
    public void customEventsGiveBroadcastsWithTheSendersApiId() throws JSONException {
        JSONArray events = DatAnalysisUtils.getBusinessCustomEvents(DatAnalysisUtils.getPlayInfo(DAT));

        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        // The sender's internal id in1 is given back as Ann from the user list, and the content is
        // the d field of the broadcast's second argument.
        assertEquals("Ann", event.getString("uid"));
        assertEquals("hello", event.getString("content"));
        assertEquals(2000, event.getLong("recordTime"));
    }

    @Test
    public void playInfoSurvivesSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(DatAnalysisUtils.getPlayInfo(DAT));
        }
        // The deserialized copy must still carry the nested online entries and everything the
        // helpers read.
        PlaybackPlayInfo info = (PlaybackPlayInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("Bob", info.getClientOnlineMap().get("in2").getApiUid());
        assertEquals(map("in3", "Cid"), DatAnalysisUtils.getBeforeUserListHaveOffline(info, 3000));
        assertEquals(1, DatAnalysisUtils.getBusinessCustomEvents(info).length());
    }

    @Test
    public void datWithoutEventsIsRefused() {
        // A dat without an events array, or text that is not JSON at all, throws JSONException
        // rather than giving an empty result.
        assertThrows(JSONException.class, () -> DatAnalysisUtils.getPlayInfo("{\"userList\":{\"Ann\":\"in1\"}}"));
        assertThrows(JSONException.class, () -> DatAnalysisUtils.getPlayInfo("not json"));
    }
}
