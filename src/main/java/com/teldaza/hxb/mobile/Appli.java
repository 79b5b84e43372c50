/*
 * Application subclass that prepares app-wide services when the process starts. attachBaseContext
 * installs MultiDex before onCreate runs. onCreate then calls init, which stores the application
 * context for getContext, configures file logging, installs a default uncaught-exception handler
 * that relaunches the app, and starts Bugly crash reporting and Stetho. After that, onCreate sets
 * up Umeng analytics with manual page collection and logging enabled. getContext returns null
 * until init has run.
 */
package com.teldaza.hxb.mobile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;

import com.facebook.stetho.Stetho;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.teldaza.hxb.mobile.db.AppDatabase;
import com.teldaza.hxb.mobile.util.Log.FileLog;

public class Appli extends Application {

    private static final String TAG = "Appli";
    private static final FileLog logger = FileLog.getLogger(Appli.class);

    /**
     * Static copy of the application context; it stays null until init assigns it during onCreate.
     */
    private static Context context;

    /**
     * 当主线程或子线程发生未捕捉错误的回调
     */
    private Thread.UncaughtExceptionHandler restartHandler = (thread, e) -> {
        //不打印日志,直接重新启动应用
        restartApp();
    };

    /**
     * Delegates to AppDatabase.getInstance on each call, passing this application.
     */
    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(this);
    }

    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //解决方法数限制
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init runs before the Umeng setup, so the static context and the crash handler exist
        // first.
        init();

        //第二个参数是友盟appkey,第三个参数是app的渠道,
        // 第四个参数表示设备类型，传Phone就是手机。第五个参数是Push服务密钥
        UMConfigure.init(this, "UMENG_APP_KEY_PLACEHOLDER", "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE, null);

        /**
         * 设置统计页面的生命周期采集模式
         */
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

        //true 启用基础组件库日志输出.
        UMConfigure.setLogEnabled(true);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * 初始化
     */
    private void init() {
        context = getApplicationContext();

        PropertyConfigurator.getConfigurator(this).configure();
        //为线程设置默认的未捕获异常处理程序
        Thread.setDefaultUncaughtExceptionHandler(restartHandler);

        //Bugly初始化
        CrashReport.initCrashReport(getApplicationContext());

        //Stetho debug桥接
        Stetho.initializeWithDefaults(this);
    }

    /**
     * Starts this app's launcher activity. FLAG_ACTIVITY_NEW_TASK is needed to start an activity
     * from a non-activity context. Killing this process afterwards means the launched activity runs
     * in a fresh process.
     */
    public void restartApp() {
        // getLaunchIntentForPackage returns null when the package declares no launcher activity.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
