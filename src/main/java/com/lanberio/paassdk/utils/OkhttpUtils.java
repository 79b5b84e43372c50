/*
 * A lazily created singleton wraps one OkHttpClient that carries a retry interceptor and 6-second
 * connect, read and write timeouts. The get and post methods build a request and pass it to
 * doResult, which enqueues it and reports either the body string or an exception through a
 * ResultCallback on OkHttp's background thread. Most requests carry a User-Agent built by
 * getUserAgent. getSyn and postSynJson instead block the calling thread. getSyn first resolves and
 * logs the host's addresses, and returns null on any exception.
 */
package com.lanberio.paassdk.utils;

import com.lanberio.paassdk.utils.log.DBYLog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

public class OkhttpUtils {
    private static final String SDK_VERSION = "AndroidSdkVersion/";
    private static final String SDK_GIT_COMMITID = "AndroidGitCommitId/";
    private static final String CPP_SDK_GIT_COMMITID = "CppSdkGitCommitId/";
    private static final String SEPARATE = ";";
    public static final String USER_AGENT = "User-Agent";


    private OkHttpClient mOkHttpClient;

    /**
     * Content type for the bodies sent by postSynJson and postJson.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built with an execution count of 3 and an interval of 50. As a field initialiser it already
     * exists when the constructor body adds it to the client.
     */
    private final OkhttpRetryInterceptor retryInterceptor = new OkhttpRetryInterceptor.Builder()
            .executionCount(3)
            .retryInterval(50)
            .build();

    /**
     * 单例
     */
    private static volatile OkhttpUtils mInstance;

    /**
     * Double-checked locking. The second null check inside the lock stops two threads that both
     * saw null from each building a client. The volatile field makes other threads see a fully
     * constructed instance.
     */
    public static OkhttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkhttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkhttpUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 构造方法
     */
    private OkhttpUtils() {
        // Each of the three timeouts is 6000 ms. Connection-failure retries come on top of
        // whatever the interceptor retries.
        mOkHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(retryInterceptor)
                .connectTimeout(6000, TimeUnit.MILLISECONDS)
                .readTimeout(6000, TimeUnit.MILLISECONDS)
                .writeTimeout(6000, TimeUnit.MILLISECONDS)
                .build();
    }


    /**
     * Get获取网络请求
     */
    public void get(String url, ResultCallback callback) {
        // Returns at once. The outcome arrives later through the callback.
        Request request = new Request.Builder()
                .removeHeader(USER_AGENT)
                .removeHeader(USER_AGENT)
                .addHeader(USER_AGENT, getUserAgent())
                .url(url)
                .build();
        doResult(callback, request);
    }

    /**
     * 带参数的post请求
     */
    public void post(String url, FormBody requestBody, ResultCallback callback) {
        // Both branches send the same header; only the body differs.
        Request request;
        // With no body, an empty body is posted, still with the user agent header.
        if (requestBody == null) {
            request = new Request.Builder()
                    .addHeader(USER_AGENT, getUserAgent())
                    .url(url).post(Util.EMPTY_REQUEST).build();
        } else {
            request = new Request.Builder()
                    .removeHeader(USER_AGENT)
                    .removeHeader(USER_AGENT)
                    .addHeader(USER_AGENT, getUserAgent())
                    .url(url).post(requestBody).build();
        }

        doResult(callback, request);
    }

    /**
     * 不带参数的post请求
     */
    public void post(String url, ResultCallback callback) {
        // Util.EMPTY_REQUEST is a zero-length body, so this still sends a POST.
        Request request = new Request.Builder()
                .removeHeader(USER_AGENT)
                .addHeader(USER_AGENT, getUserAgent())
                .url(url)
                .post(Util.EMPTY_REQUEST)
                .build();
        doResult(callback, request);
    }


    /**
     * 同步GET请求，失败时返回null
     * @param url
     * @return
     */
    public Response getSyn(String url) {
        Request request = new Request.Builder()
                .removeHeader(USER_AGENT)
                .addHeader(USER_AGENT, getUserAgent())
                .url(url)
                .build();
        // Stays null when the DNS lookup or the call throws, so callers must check for null and
        // close a non-null response.
        Response response = null;
        try {
//            打印host解析结果
            InetAddress[] inetlist = InetAddress.getAllByName(request.url().host());
            for (InetAddress inetAddress : inetlist) {
                DBYLog.d("getSyn url","getSyn: Address:" + inetAddress.getHostAddress() + " Name:" + inetAddress.getHostName());
            }

            // Blocks until headers arrive or a timeout fires.
            response =  mOkHttpClient.newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
            DBYLog.e("okhttpUtils","getSyn has a exception: " + e.getLocalizedMessage());
        }
        return response;
    }

    public void postSynJson(String url, String json) {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .removeHeader(USER_AGENT)
                .addHeader(USER_AGENT, getUserAgent())
                .url(url)
                .post(body)
                .build();
        try {
            // The response is closed at once because only the send matters. An IOException is
            // printed and not reported to the caller.
            mOkHttpClient.newCall(request).execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void postJson(String url, String json) {
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .removeHeader(USER_AGENT)
                .url(url)
                .post(body)
                .build();
        // DefaultResultCallback ignores both outcomes, so this is fire-and-forget.
        doResult(new DefaultResultCallback(), request);
    }

    private String getUserAgent() {
        StringBuilder builder = new StringBuilder();
        // Produces "AndroidSdkVersion/<v>;AndroidGitCommitId/<id>;CppSdkGitCommitId/", where the
        // last entry has nothing after its slash.
        builder.append(SDK_VERSION).append("1.0.5.4").append(SEPARATE)
                .append(SDK_GIT_COMMITID).append("7785f75b2c584cd00bb0cb7ddc15a206fc4a8da3").append(SEPARATE)
                .append(CPP_SDK_GIT_COMMITID).append("");
        return builder.toString();
    }

    /**
     * 处理创建请求后所需的回调
     */
    private void doResult(final ResultCallback callback, Request request) {
        // OkHttp calls exactly one of onFailure or onResponse per call.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                failcallback(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status message is read before the body is consumed.
                final String message = response.message();
                if (response.isSuccessful()) {
                    // isSuccessful means a code from 200 to 299. string() reads the whole body
                    // into memory and closes it.
                    final String result = response.body().string();
                    successCallback(callback, message, result);
                } else {
                    // The body is closed to free the connection. The failure carries the status
                    // code as its message, e.g. 404 becomes "404".
                    response.close();
                    failcallback(callback, new RuntimeException(response.code()+""));
                }
            }
        });
    }

    /**
     * The callback is not null-checked, so a null callback throws on OkHttp's thread.
     */
    private void failcallback(final ResultCallback callback, final Exception e) {
        callback.onFail(e);
    }

    /**
     * The status message is passed in but not forwarded. Only the body reaches the callback.
     */
    private void successCallback(final ResultCallback callback, final String message, final String result) {
        callback.onSuccess(result);
    }

    /**
     * 用于接收请求的结果回调
     */
    public interface ResultCallback<T> {
        /**
         * Within this class it only ever receives the response body as a String.
         */
        void onSuccess(T t);

        /**
         * Receives the transport's IOException, or a RuntimeException whose message is the HTTP
         * status code.
         */
        void onFail(Exception exception);
    }

    /**
     * No-op callback for callers that do not need the result.
     */
    public static class DefaultResultCallback<T> implements OkhttpUtils.ResultCallback<T> {
        @Override
        public void onSuccess(T t) {
        }

        @Override
        public void onFail(Exception exception) {
        }
    }
}
