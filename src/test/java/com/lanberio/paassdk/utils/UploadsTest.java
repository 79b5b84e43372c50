/*
 * Checks what the SDK sends over HTTP, with the client inside OkhttpUtils swapped for one that
 * never reaches a network. setUp uses reflection to replace the singleton's private client with
 * one whose interceptor answers 200 with an empty body. Before answering, it puts each request
 * body, as UTF-8 text, on a blocking queue. tearDown puts the earlier client back. Each test
 * triggers an upload and takes the body from the queue, waiting up to 10 s because the send may
 * come from another thread.
 */
package com.lanberio.paassdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanberio.paassdk.analysis.LiveAnalysis;
import com.lanberio.paassdk.utils.log.UploadLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/** What the SDK uploads, taken by a client that answers every request with 200 instead of a server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK alone, without the app's Application
public class UploadsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private Field clientField;
    /**
     * The singleton's own client, kept so tearDown can restore it, because the singleton outlives
     * this test instance.
     */
    private Object client;

    @Before
    public void setUp() throws Exception {
        clientField = OkhttpUtils.class.getDeclaredField("mOkHttpClient");
        clientField.setAccessible(true);
        client = clientField.get(OkhttpUtils.getInstance());
        // OkHttp's Response.Builder needs the request, protocol, code and message, so all four are
        // set even though nothing reads them here.
        clientField.set(OkhttpUtils.getInstance(), new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer buffer = new Buffer();
            chain.request().body().writeTo(buffer);
            bodies.add(buffer.readUtf8());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(null, "")).build();
        }).build());
    }

    @After
    public void tearDown() throws Exception {
        clientField.set(OkhttpUtils.getInstance(), client);
    }

    @Test
    public void uploadsTheDailyLogsAndKeepsTheWritersCache() throws Exception {
        File day = folder.newFile("2026_01_01.txt");
        File cache = folder.newFile(".logCache");
        Files.write(day.toPath(), "day".getBytes());
        Files.write(cache.toPath(), "cache".getBytes());
        UploadLog.updateLocalLogFile(folder.getRoot());
        // The first body sent is the day file's content, sent as the form field result.
        assertEquals("result=day", bodies.poll(10, TimeUnit.SECONDS));
        // Deletion may trail the upload, so the file is polled for up to 100 × 50 ms = 5 s before
        // asserting.
        for (int i = 0; i < 100 && day.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(day.exists());
        assertTrue(cache.exists());
    }

    @Test
    public void reportsAResolutionAsItsOwnType() throws Exception {
        LiveAnalysis analysis = new LiveAnalysis();
        analysis.sendVideoresolution(720, 1, "video-u1");
        String body = bodies.poll(10, TimeUnit.SECONDS);
        analysis.destroy();
        assertEquals("videoresolution", new JSONObject(body).getString("type"));
    }
}
