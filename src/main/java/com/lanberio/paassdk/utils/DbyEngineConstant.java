package com.lanberio.paassdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanberio.paassdk.utils.log.DBYLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The SDK's server layer: the live auth request and the playback auth and .dat download. The
 * server address is a setting (system property paassdk.server.url).
 */
public class DbyEngineConstant {
    public static String SERVER_URL = System.getProperty("paassdk.server.url", "http://localhost:18081");
    /**
     * Set by the engine constructors; the last engine built wins.
     */
    public static String appkey;
    public static String partner;
    private static final int MAX_LENGTH = 64;
    /**
     * Tries of the live auth request while the server gives no usable answer.
     */
    private static final int AUTH_MAX_COUNT = 2;

    public interface AuthInfoGetCallback {
        /**
         * @param code     200 or 0 on success, else the server's code or the HTTP status
         * @param count    requests made
         * @param authInfo the auth JSON for the native join, or null
         */
        void getAuthInfoCallback(int code, int count, String authInfo);
    }

    public static boolean checkChannel(String channel) {
        return isValid(channel);
    }

    public static boolean checkUid(String uid) {
        return isValid(uid);
    }

    public static boolean checkNickName(String nickName) {
        return isValid(nickName);
    }

    private static boolean isValid(String value) {
        return value != null && value.trim().length() > 0 && value.length() <= MAX_LENGTH;
    }

    /**
     * GET {server}/v2/auth?appkey=&partner=&channel=&uid=&nickname=&role=&record=; null when the
     * server setting is not a URL.
     */
    public static String generateV2AuthInfoUrl(String appkey, String partner, String channel, String uid,
                                               String nickName, String role, boolean record) {
        HttpUrl base = HttpUrl.parse(SERVER_URL + "/v2/auth");
        if (base == null) {
            return null;
        }
        return base.newBuilder()
                .addQueryParameter("appkey", appkey == null ? "" : appkey)
                .addQueryParameter("partner", partner == null ? "" : partner)
                .addQueryParameter("channel", channel)
                .addQueryParameter("uid", uid)
                .addQueryParameter("nickname", nickName)
                .addQueryParameter("role", role)
                .addQueryParameter("record", String.valueOf(record))
                .build().toString();
    }

    /**
     * Synchronous. The reply {"code":200,"message":"..","data":{..}} gives its code and data as the
     * auth info; a body without JSON gives the HTTP status.
     */
    public static void getLiveAuthInfo(String channel, String uid, String nickName, String url,
                                       AuthInfoGetCallback callback) {
        if (url == null) {
            callback.getAuthInfoCallback(StatusCode.GENERATE_URL_ERROR, 0, null);
            return;
        }
        int code = -1;
        String authInfo = null;
        int count = 0;
        while (count < AUTH_MAX_COUNT) {
            count++;
            Response response = OkhttpUtils.getInstance().getSyn(url);
            if (response == null) {
                continue;
            }
            try {
                code = response.code();
                JSONObject json = new JSONObject(response.body().string());
                code = json.getInt("code");
                Object data = json.opt("data");
                authInfo = data == null || data == JSONObject.NULL ? null : data.toString();
                break;
            } catch (Exception e) {
                DBYLog.e("getLiveAuthInfo", "channel=" + channel + " uid=" + uid + " " + e.getMessage());
            } finally {
                response.close();
            }
        }
        callback.getAuthInfoCallback(code, count, authInfo);
    }

    /**
     * "packageName/versionName"; empty without a context.
     */
    public static String getAPPInfo(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return context.getPackageName() + "/" + info.versionName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    /**
     * GET {baseUrl}/{recordId}/{recordId}.dat, saved as {dir}/{recordId}.dat.
     *
     * @return the saved file's path, or null when the download failed
     */
    public static String downloadDatFile(String baseUrl, String dir, String recordId) {
        Response response = OkhttpUtils.getInstance().getSyn(baseUrl + "/" + recordId + "/" + recordId + ".dat");
        if (response == null) {
            return null;
        }
        File file = new File(dir, recordId + ".dat");
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            DBYLog.e("downloadDatFile", "recordId=" + recordId + " " + e.getMessage());
            file.delete();
            return null;
        } finally {
            response.close();
        }
    }

    /**
     * GET {server}/v2/playback/auth?appkey=&partner=&recordId=.
     *
     * @return the reply body (RecordIdAuthInfo JSON), or null when there was no 2xx answer
     */
    public static String getPlaybackAuthinfo(String recordId) {
        HttpUrl base = HttpUrl.parse(SERVER_URL + "/v2/playback/auth");
        if (base == null) {
            return null;
        }
        String url = base.newBuilder()
                .addQueryParameter("appkey", appkey == null ? "" : appkey)
                .addQueryParameter("partner", partner == null ? "" : partner)
                .addQueryParameter("recordId", recordId)
                .build().toString();
        Response response = OkhttpUtils.getInstance().getSyn(url);
        if (response == null) {
            return null;
        }
        try {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            return null;
        } finally {
            response.close();
        }
    }
}
