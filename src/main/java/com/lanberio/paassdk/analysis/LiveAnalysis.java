/*
 * Collects analytics for a live room session and posts them as JSON to a data-collection service.
 * One instance owns a session id and start time, plus two InvokingPipeline queues: one for event
 * reports and the 30 s collect loop, and one for the 5 s CPU/memory sampling loop. Call init first
 * to fill room, app and device fields and start both loops. Each public send method queues an
 * action that builds a fresh base object with initJSONOBJ, adds a type and optional info, and
 * uploads it. Call destroy to quit both queues, which ends the loops and turns later posts into
 * no-ops.
 */
package com.lanberio.paassdk.analysis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanberio.paassdk.BuildConfig;
import com.lanberio.paassdk.queue.impl.InvokingPipeline;
import com.lanberio.paassdk.utils.AndroidUniqueIdUtils;
import com.lanberio.paassdk.utils.OkhttpUtils;
import com.lanberio.paassdk.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveAnalysis {
    /**
     * 数据收集地址
     */
    public final static String COLLECT = "/collect";
    public final static String COLLECT_EVENT = "/collect-event";
    public final static String COLLECT_SEQUENCE = "/collect-sequence";
    private final static String SDK_VERSION = BuildConfig.VERSION_NAME;
    public final static String SDK_NAME = "dby-pass-android-sdk";
    private final static String os = "Android";
    private final static String platform="native";
    /**
     * Fixed once per instance in the constructor and sent with every report, so each LiveAnalysis
     * object is a separate session.
     */
    private String sessionId;
    private final static String courseType="channel";
    private String roomId;
    private String systemId;
    private Context mContext;
    /**
     * Time at which the current 30 s collect window was scheduled; sendCollect(int) rewrites it
     * and the private sendCollect() reads it as the window start.
     */
    private long collectStartTime = 0;
    /**
     * Static, so one map is shared by every instance: init refills it, and destroy on any instance
     * clears it for all. Action codes 1 to 4 map to the names sent as "action" or "direction".
     */
    private static Map<Integer, String> mediaswitchMap = new HashMap<>();
    private String packagename = "";
    private long mAppVersionCode;
    private String mAppVersionName = "";
    private String cppSdkVersion = "";
    private long sessionStarttime = 0;
    /**
     * Concurrent map that is public and can be read from other threads; init fills it after
     * starting the loops, and initJSONOBJ reads "deviceId" from it.
     */
    public Map<String, String> devInfo = new ConcurrentHashMap<String, String>();
    /**
     * Sample buffers filled only by realupdateSystemTop on the system pipeline; they hold at most
     * three entries before being sent and cleared.
     */
    private List<Float> appCpuUsage = new ArrayList<>();
    private List<Float> appMem = new ArrayList<>();
    private InvokingPipeline invokingPipeline;
    private InvokingPipeline systemTopInvokingPipeline;

    /**
     * Pipelines are created here rather than in init, so events can be queued before init runs,
     * but room and app fields are still unset then.
     */
    public LiveAnalysis() {
        sessionStarttime = System.currentTimeMillis();
        sessionId = UUIDUtils.getSissionId();
        invokingPipeline = new InvokingPipeline("Live_Analysis");
        systemTopInvokingPipeline = new InvokingPipeline("system_Live_Analysis");
    }
    /**
     * A null context returns at once, so no loop starts and devInfo stays empty.
     * getApplicationInfo runs before the devInfo entries so appPack and appVer hold real values.
     */
    public void init(String roomId, String systemId, Context context, String sdkversion) {
        if (context == null) {
            return;
        }
        cppSdkVersion = sdkversion;
        mContext = context;
        this.roomId = roomId;
        this.systemId = systemId;
        initmediaswitchMap();
        getApplicationInfo(mContext);
        systemtop();
        //两次数据收集间隔时间为30s
        sendCollect(0);
        devInfo.put("os", os);
        devInfo.put("client", SDK_NAME);
        devInfo.put("clientVer", SDK_VERSION);
        devInfo.put("sessionId", sessionId);
        devInfo.put("startTime", String.valueOf(sessionStarttime));
        devInfo.put("appPack", packagename);
        devInfo.put("appVer", mAppVersionName + "-" + mAppVersionCode);
        devInfo.put("deviceId", AndroidUniqueIdUtils.getUniqueId(mContext));
    }

    /**
     * Nulling each pipeline after quit makes every postAsyn variant skip, which stops both
     * self-rescheduling loops at their next attempt.
     */
    public void destroy() {
        if (invokingPipeline != null) {
            invokingPipeline.quit();
            invokingPipeline = null;
        }
        if (systemTopInvokingPipeline != null) {
            systemTopInvokingPipeline.quit();
            systemTopInvokingPipeline = null;
        }
        if (mSystemTop != null) {
            mSystemTop = null;
        }
        if (mediaswitchMap != null) {
            mediaswitchMap.clear();
        }
    }

    public void postAsyn(InvokingPipeline.Action action) {
        if (invokingPipeline != null) {
            invokingPipeline.queueEvent(action);
        }
    }

    public void postAsyn(InvokingPipeline.Action action, int delay) {
        if (invokingPipeline != null) {
            invokingPipeline.queueEvent(action, delay);
        }
    }

    public void postSystemTopAsyn(InvokingPipeline.Action action, int delay) {
        if (systemTopInvokingPipeline != null) {
            systemTopInvokingPipeline.queueEvent(action, delay);
        }
    }

    /**
     * Each event builds and returns its own object, so type, info or range never leak between
     * events, nor between the event and system pipelines. The base fields are written every time.
     */
    private JSONObject initJSONOBJ() {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("sessionId", sessionId);
            mJsonObject.put("systemId", systemId);
            mJsonObject.put("roomId", roomId);
            // role and live are fixed numbers here, unlike the other fields, which come from
            // instance state or constants.
            mJsonObject.put("role", 2);
            mJsonObject.put("live", 1);
            mJsonObject.put("courseType", courseType);
            mJsonObject.put("os", os);
            mJsonObject.put("platform", platform);
            mJsonObject.put("appPack", packagename);
            mJsonObject.put("appVer", mAppVersionName + "-" + mAppVersionCode);
            mJsonObject.put("client", SDK_NAME);
            mJsonObject.put("clientVer", SDK_VERSION);
            mJsonObject.put("startTime", sessionStarttime);
            mJsonObject.put("deviceId", devInfo.get("deviceId"));
        } catch (Exception ignored) {
        }
        return mJsonObject;
    }

    private static void initmediaswitchMap() {
        mediaswitchMap.put(1, "publish");
        mediaswitchMap.put(2, "unpublish");
        mediaswitchMap.put(3, "subscribe");
        mediaswitchMap.put(4, "unsubscribe");
    }

    //初始数据上报
    public void sendInit() {
        postAsyn(new InvokingPipeline.Action() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = initJSONOBJ();
                    mJsonObject.put("type", "init");
                    upload("https://data-center.example/collect-event", mJsonObject.toString());
                } catch (Exception ignored) {

                }
            }
        });

    }

    public void sendEnvInfo(final String authinfoStr, final String nickname, final String userId, final int time, final int authCount) {
        postAsyn(new InvokingPipeline.Action() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = initJSONOBJ();
                    mJsonObject.put("type", "envinfo");
                    JSONObject info = new JSONObject();
                    //进入教室的地址，durl
                    info.put("enterRoomUrl", authinfoStr);
                    info.put("nickname", nickname);
                    info.put("userId", userId);
                    info.put("reqAuthInfoElapsed", time);
                    //鉴权的次数
                    info.put("reqAuthInfoCount", authCount);
                    info.put("appPack", packagename);
                    info.put("appVer", mAppVersionName + "-" + mAppVersionCode);
                    info.put("sdkVer", cppSdkVersion);
                    // Device brand, model and OS release come from android.os.Build at the moment
                    // the action runs, not when sendEnvInfo is called.
                    info.put("device", Build.BRAND);
                    info.put("model", Build.MODEL);
                    info.put("osRelease", Build.VERSION.RELEASE);
                    mJsonObject.put("info", info);
                    upload("https://data-center.example/collect-event", mJsonObject.toString());
                } catch (Exception ignored) {

                }
            }
        });

    }

    public void sendVideorender() {

    }

    public void sendMediaswitch(final int streamType, final int action, final String streamId, final String failReason) {
        postAsyn(new InvokingPipeline.Action() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = initJSONOBJ();
                    mJsonObject.put("type", "mediaswitch");
                    JSONObject info = new JSONObject();
                    // Any streamType other than 0 is reported as video; e.g. 1 gives "video".
                    info.put("streamType", streamType == 0 ? "audio" : "video");
                    // An action code outside 1 to 4 gets null from the map, and org.json's put
                    // with a null value leaves the key out.
                    info.put("action", mediaswitchMap.get(action));
                    info.put("streamUid", streamId);
                    // success is true only when failReason equals the empty string; a null
                    // failReason counts as failure.
                    info.put("success", "".equals(failReason));
                    info.put("failReason", failReason);
                    info.put("deviceName", Build.DEVICE);
                    mJsonObject.put("info", info);
                    upload("https://data-center.example/collect-event", mJsonObject.toString());
                } catch (Exception ignored) {

                }
            }
        });
    }

    public void sendVideoresolution(final int resolution, final int action, final String streamId) {
        postAsyn(new InvokingPipeline.Action() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = initJSONOBJ();
                    mJsonObject.put("type", "videoresolution");
                    JSONObject info = new JSONObject();
                    // The number is sent as text with a "p" suffix, e.g. 720 becomes "720p".
                    info.put("value", resolution + "p");
                    // The direction reuses the media-switch names, e.g. action 3 is sent as
                    // "subscribe".
                    info.put("direction", mediaswitchMap.get(action));
                    info.put("streamUid", streamId);
                    mJsonObject.put("info", info);
                    upload("https://data-center.example/collect-event", mJsonObject.toString());
                } catch (Exception ignored) {

                }
            }
        });
    }

    public void clientOnLine() {
        postAsyn(new InvokingPipeline.Action() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = initJSONOBJ();
                    mJsonObject.put("type", "online");
                    upload("https://data-center.example/collect-event", mJsonObject.toString());
                } catch (Exception ignored) {

                }
            }
        });

    }

    public void onlineelapsed(final long time) {
        postAsyn(new InvokingPipeline.Action() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = initJSONOBJ();
                    mJsonObject.put("type", "onlineelapsed");
                    JSONObject info = new JSONObject();
                    info.put("timeDelta", time);
                    mJsonObject.put("info", info);
                    upload("https://data-center.example/collect-event", mJsonObject.toString());
                } catch (Exception ignored) {

                }
            }
        });

    }

    public void sendLastMileTestResult(final long time) {
        postAsyn(new InvokingPipeline.Action() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = initJSONOBJ();
                    mJsonObject.put("type", "lastmiletestelapsed");
                    JSONObject info = new JSONObject();
                    info.put("totalElapsed", time);
                    mJsonObject.put("info", info);
                    upload("https://data-center.example/collect-event", mJsonObject.toString());
                } catch (Exception ignored) {

                }
            }
        });

    }

    public void clientOffLine() {
        postAsyn(new InvokingPipeline.Action() {
            @Override
            public void run() {
                try {
                    JSONObject mJsonObject = initJSONOBJ();
                    mJsonObject.put("type", "offline");
                    upload("https://data-center.example/collect-event", mJsonObject.toString());
                } catch (Exception ignored) {

                }
            }
        });

    }

    //定时上报systeminfo
    public void systemtop() {
        // Each run of mSystemTop calls this again, so samples are taken every 5000 ms on the
        // system pipeline until it is quit.
        postSystemTopAsyn(mSystemTop, 5000);
    }

    /**
     * Takes one CPU and one memory sample per tick and sends them once three have built up, i.e.
     * every 15 s. Example: samples at 5 s, 10 s and 15 s are sent at the third tick with
     * fromTimestamp set to now minus 15000 and step 5000.
     */
    private void realupdateSystemTop() {
        float cpuUseage = SystemUtils.getCpuDataForO();
        float mem = SystemUtils.getMemoryData(mContext);
        appCpuUsage.add(cpuUseage);
        appMem.add(mem);
        if (appCpuUsage.size() == 3) {
            try {
                JSONObject mJsonObject = initJSONOBJ();
                mJsonObject.put("type", "systemtop");
                mJsonObject.put("step", 5000);
                mJsonObject.put("fromTimestamp", System.currentTimeMillis() - 15000);
                JSONObject range = new JSONObject();
                JSONArray sysytemAppCpuUseage = new JSONArray();
                for (Float fl : appCpuUsage) {
                    sysytemAppCpuUseage.put(fl);
                }
                JSONArray sysytemAppMemUseage = new JSONArray();
                for (Float fl : appMem) {
                    sysytemAppMemUseage.put(fl);
                }
                // The same arrays are sent under both the system and app keys.
                range.put("systemCpuUsage", sysytemAppCpuUseage);
                range.put("appCpuUsage", sysytemAppCpuUseage);
                range.put("systemMemUsage", sysytemAppMemUseage);
                range.put("appMemUsage", sysytemAppMemUseage);
                mJsonObject.put("range", range);
                upload("https://data-center.example/collect-sequence", mJsonObject.toString());
                // Buffers are cleared after the upload and also in the catch, so a failed batch is
                // dropped rather than growing past three.
                appCpuUsage.clear();
                appMem.clear();
            } catch (Exception ignored) {
                appCpuUsage.clear();
                appMem.clear();
            }
        }
    }

    /**
     * Samples first, then reschedules, so the 5 s gap is measured from the end of each sample
     * rather than from a fixed clock.
     */
    InvokingPipeline.Action mSystemTop = new InvokingPipeline.Action() {
        @Override
        public void run() {
            realupdateSystemTop();
            systemtop();
        }
    };

    //定时上报
    public void sendCollect(int delayMillis) {
        // The window start is taken when the action is scheduled, not when it runs.
        collectStartTime = System.currentTimeMillis();
        postAsyn(collectAction, delayMillis);
    }

    /**
     * Reports the current window, then schedules the next one. Example: init at t=1000 posts with
     * delay 0; the run reports from 1000 to 31000, then sets collectStartTime to about 1000 and
     * posts again after 30000 ms.
     */
    InvokingPipeline.Action collectAction = new InvokingPipeline.Action() {
        @Override
        public void run() {
            sendCollect();
            sendCollect(30000);
        }
    };

    /**
     * The window end is always start plus 30000, whatever the real delay between runs.
     */
    private void sendCollect() {
        try {
            JSONObject mJsonObject = initJSONOBJ();
            JSONArray range = new JSONArray();
            JSONObject info = new JSONObject();
            info.put("from", collectStartTime);
            info.put("to", collectStartTime + 30000);
            info.put("type", "continue");
            range.put(info);
            mJsonObject.put("range", range);
            upload("https://data-center.example/collect", mJsonObject.toString());
        } catch (Exception ignored) {
        }
    }


    /**
     * 数据上传方法
     *
     * @param url        String 数据上传服务器地址
     * @param postcontet String 上传数据
     */
    private void upload(final String url, final String postcontet) {
        // Only the pipeline actions reach this method, so each post runs off the caller's thread,
        // and any failure is dropped by the callers' empty catch blocks.
        OkhttpUtils.getInstance().postSynJson(url, postcontet);
    }

    /**
     * 获取 包名，versionName，versionCode
     */
    public void getApplicationInfo(Context context) {
        try {
            // The package name is set before any lookup, so it is kept even if the version lookup
            // fails.
            packagename = context.getPackageName();

            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return;
            }

            // The return value is discarded; the call throws NameNotFoundException for an unknown
            // package, which skips both version fields and leaves their defaults.
            packageManager.getApplicationInfo(packagename, 0);
            PackageInfo packageInfo = packageManager.getPackageInfo(packagename, 0);
            mAppVersionName = packageInfo.versionName;
            // versionCode is an int widened into the long field.
            mAppVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
