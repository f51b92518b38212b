/*
 * The application entry point: it installs MultiDex and attaches a delegate registry. In onCreate
 * it works out which process it runs in, then sets up crash reporting, activity tracking, logging,
 * networking, remote config, activation, statistics and storage, and finally passes onCreate to
 * each registered delegate Application. Process identity is worked out first because crash upload,
 * the log file name and the eager DownloadManager setup depend on it. Code that waits on
 * activation hands a runnable to setDidRunnable, which runs it after success whichever happens
 * first. Terminate, configuration and memory callbacks reach the same delegates after the host has
 * handled them.
 */
package com.telteto.center.app.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.belsanex.analytics.debug.DebugEventLogger;
import com.belsanex.base.RunTime;
import com.belsanex.base.activation.ActivationManager;
import com.belsanex.base.util.Logger;
import com.belsanex.base.util.StorageUtil;
import com.belsanex.base.util.ToastUtil;
import com.belsanex.network.ParamProvider;
import com.belsanex.network.client.HttpClientFactory;
import com.belsanex.storage.LocalStorage;
import com.ixnobex.feature.activation.publish.callback.ActivationListener;
import com.ixnobex.feature.activation.publish.entity.DidEntity;
import com.ixnobex.feature.base.publish.ImplProvider;
import com.ixnobex.feature.network.publish.PublicParamsProvider;
import com.ixnobex.feature.network.publish.config.AppNetConfig;
import com.ixnobex.feature.network.okhttp.HttpClientConfig;
import com.ixnobex.feature.remoteconfig.RemoteConfigManager;
import com.ixnobex.feature.statistics.api.StatisticsConfig;
import com.ixnobex.feature.statistics.api.StatisticsService;
import com.ixnobex.library.base.BaseLibrary;
import com.ixnobex.library.base.env.Environment;
import com.ixnobex.library.base.log.LogConfig;
import com.ixnobex.library.base.log.LogLevel;
import com.ixnobex.library.base.log.VLog;
import com.ixnobex.library.base.stats.StatsInit;
import com.ixnobex.library.base.util.FormatUtil;
import com.ixnobex.library.base.util.thread.TaskRunner;
import com.tencent.bugly.crashreport.CrashReport;
import com.telteto.center.app.DownloadManager;
import com.telteto.center.app.R;
import com.telteto.center.app.core.LoginChecker;
import com.telteto.center.app.crash.report.CrashReporter;

import plugin.host.app.delegate.ServiceRegistry;

import java.util.Arrays;
import java.util.List;

public class GameCenterApplication extends MultiDexApplication {

    /**
     * Set at the start of onCreate; getApplication() returns null before that.
     */
    private static GameCenterApplication mAppContext;
    /**
     * The short label for this process: "main", the part after the last ':', or "unknown". It also
     * names the VLog file.
     */
    private String processName;
    /**
     * The full process name that ActivityManager reports for this pid.
     */
    private String originProcessName;
    private boolean isMainProcess;
    /**
     * Runs once activation succeeds; see setDidRunnable.
     */
    private Runnable mDidRunnable;
    /**
     * Set to true by the activation listener's onSuccess and to false by onFailure.
     */
    private boolean isGetDid = false;

    /**
     * MultiDex is installed and the delegate registry attached here, with the base context, before
     * onCreate iterates over AppDelegates.applications.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        ServiceRegistry.ServiceHooks.AppDelegates.attach(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = this;
        AppServices.register(this);
        // Runs before initBugly and initVLog, since they read isMainProcess and processName.
        initProcessInfo();
        initBugly();
        RunTime.buildType = "gp";
        // install activity lifecycle hook
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        // Runs before initVLog, BaseLibrary.init and the statistics setup, each of which reads
        // RunTime.isDebug.
        RunTime.init(this, false, true, "1.0.2.9");
        //vlog日志
        initVLog();
        //base library
        BaseLibrary.init(this, RunTime.isDebug);

        StatsInit.init(this, "p_game_center_new");
        //leakCanary
        initLeakCanary();

        // Request parameters are configured before remote config and activation start.
        initNet();
        RemoteConfigManager.init(this, "https://api.apk.host.example/api/config/get", 1800);

        // Activation reads getApplication(), which already works because mAppContext was set at
        // the top of onCreate.
        initActive();

        StatisticsConfig statisticsConfig;

        // Debug builds set no baseUrl or apiPath, while release sets the upload endpoint. Both use
        // DebugEventLogger and Environment.INSTANCE as the app info.
        if (RunTime.isDebug) {
            StatisticsConfig.Builder builder = new StatisticsConfig.Builder();
            builder.eventLogger = new DebugEventLogger();
            builder.debug = true;
            builder.appInfo = Environment.INSTANCE;
            statisticsConfig = builder.build();
        }else {
            StatisticsConfig.Builder builder = new StatisticsConfig.Builder();
            builder.eventLogger = new DebugEventLogger();
            builder.baseUrl = "https://stats.example/";
            builder.apiPath = "api/log/addlogs";
            builder.debug = false;
            builder.appInfo = Environment.INSTANCE;
            statisticsConfig = builder.build();
        }
        // The service is looked up by interface through ImplProvider, so this config goes to
        // whichever implementation is registered.
        ImplProvider.getImpl(StatisticsService.class).init(statisticsConfig);

        // Only the main process creates the DownloadManager singleton eagerly here.
        if (isMainProcess) {
            DownloadManager.getInstance();
        }

        initFb();
        LocalStorage.prepare();
        LocalStorage.attach(this);
        if (RunTime.isDebug) {
            TaskRunner.start();
        }
        // Dispatch it to the registered AppDelegate
        for (Application app:ServiceRegistry.ServiceHooks.AppDelegates.applications){
            app.onCreate();
        }
    }

    /**
     * Crash upload is enabled only in the main process, so isMainProcess must already be set;
     * onCreate calls initProcessInfo just before this.
     */
    private void initBugly(){
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setUploadProcess(isMainProcess);
        // With a configured server (the stand-in), crash reports go there too.
        if (HttpClientConfig.server() != null) {
            CrashReport.setServerUrl(HttpClientConfig.server() + "/bugly/upload");
        }
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", RunTime.isDebug, strategy);
    }


    /**
     * Builds the shared request config: log reporting, the crash reporter, the parameter provider,
     * the cache filter keys uuid, sign and network_type, signing turned off, and a parameter
     * post-processor. Any Throwable during setup is logged and swallowed, so startup goes on
     * without this config.
     */
    protected void initNet(){
        try {
            List<String> cache = Arrays.asList("uuid", "sign", "network_type");
            AppNetConfig config = new AppNetConfig
                    .Builder("vgame")
                    .configLogReport(30, 40, "https://logs.example", "/api/parser/tick/front/7000")
                    .configCrashReporter(new CrashReporter())
                    .configParamProvider(new ParamProvider())
                    .configCacheFilterParams(cache)
                    .enableAddSign(false)
                    .addParamsPostProcessor(new HttpClientFactory())
                    .build();

            ImplProvider.getImpl(PublicParamsProvider.class).setConfig(config);
        } catch (Throwable ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static GameCenterApplication getApplication() {
        return mAppContext;
    }

    /**
     * 内存泄露分析
     */
    private void initLeakCanary() {
        if (RunTime.isDebug) {
            com.squareup.a.a_2 instance = com.squareup.a.a_2.a;
        }
    }

    /**
     * Runs the process scan again when processName is still null, for example when the first scan
     * found no match or threw.
     */
    public boolean isMainProcess() {
        if (processName == null) {
            initProcessInfo();
        }
        return isMainProcess;
    }

    /**
     * Finds this pid among the running app processes and labels it. An exception, such as a null
     * process list, is logged and leaves the fields as they were.
     */
    private void initProcessInfo() {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = this.getPackageName();
            for (ActivityManager.RunningAppProcessInfo ra:am.getRunningAppProcesses()){
                if (ra.pid == pid){
                    originProcessName = ra.processName;
                    //check startsWith
                    if (ra.processName.startsWith(packageName)){
                        if (packageName.equals(ra.processName)){
                            isMainProcess = true;
                            processName = onSetProcessName("main");
                            return;
                        }else {
                            // For example, "com.pkg:push" splits into "com.pkg" and "push" and
                            // yields "push"; a name such as "com.pkg.x" has no ':' and gets
                            // "unknown".
                            String[] parts = ra.processName.split(":");
                            if (parts.length > 1){
                                String part = parts[parts.length - 1];
                                processName = onSetProcessName(part);
                            }else {
                                processName = onSetProcessName("unknown");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * A hook that lets subclasses rename the process label; by default it returns the label
     * unchanged, and the result names the VLog file.
     */
    protected String onSetProcessName(String part) {
        return part;
    }

    private void initVLog() {
        LogConfig logConfig;
        // Debug logs everything in plain text; release asks for WARN and above, encrypted, which
        // VLog, having no cipher, keeps out of the file. Each process has its own file, e.g.
        // "main.log".
        if (RunTime.isDebug) {
            String path= RunTime.getLogPath()+"vlog";
            logConfig = VLog.createConfig(path);
            logConfig.type = 2;
            logConfig.level = LogLevel.VERBOSE;
            logConfig.encrypt = false;
            logConfig.fileName = processName+".log";
        } else {
            String path= RunTime.getLogPath()+"vlog";
            logConfig = VLog.createConfig(path);
            logConfig.type = 2;
            logConfig.level = LogLevel.WARN;
            logConfig.encrypt = true;
            logConfig.fileName = processName+".log";
        }

        // Logged once per process start: SDK level, brand, model, app version, free storage, and
        // whether the network is up after LoginChecker.refresh().
        StringBuffer sb = new StringBuffer();
        sb.append("os:").append(android.os.Build.VERSION.SDK_INT);
        sb.append("  brand:").append(Build.BRAND);
        sb.append("  model:").append(Build.MODEL);
        sb.append("  appver:").append(RunTime.Get("appver"));
        sb.append(" rest_storage:").append(FormatUtil.formatSize(StorageUtil.getAvailableBytes()));
        sb.append(" network_available:");
        LoginChecker.refresh();
        sb.append(LoginChecker.isNetworkAvailable());
        VLog.print("Process Start !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", sb.toString());
    }

    //激活
    private void initActive(){
        // On success the listener sets isGetDid and runs any runnable already handed to
        // setDidRunnable; on failure it shows a toast and leaves the flag false.
        ActivationManager.activate(getApplication().isMainProcess, new ActivationListener<DidEntity>() {
            @Override
            public void onSuccess() {
                isGetDid = true;
                if (mDidRunnable != null) {
                    mDidRunnable.run();
                }
            }

            @Override
            public void onFailure() {
                isGetDid = false;
                ToastUtil.showToast(mAppContext,R.string.text_did_failure);
            }
        });
    }

    /**
     * Works in either order: a runnable set before success runs from onSuccess, and one set after
     * success runs here at once. Only one runnable is held, so a later call replaces the earlier
     * one.
     */
    public void setDidRunnable(Runnable didRunnable){
        this.mDidRunnable = didRunnable;
        if (this.isGetDid && mDidRunnable != null){
            mDidRunnable.run();
        }
    }

    private void initFb(){
        com.facebook.g.a("YOUR_FACEBOOK_APP_ID");
        com.facebook.g.a(this);
    }

    /**
     * VLog is shut down before the framework and the delegates are told.
     */
    @Override
    public void onTerminate() {
        VLog.shutdown();
        super.onTerminate();
        // Dispatch it to the registered AppDelegate
        for (Application app : ServiceRegistry.ServiceHooks.AppDelegates.applications) {
            app.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dispatch it to the registered AppDelegate
        for (Application app : ServiceRegistry.ServiceHooks.AppDelegates.applications) {
            app.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Dispatch it to the registered AppDelegate
        for (Application app : ServiceRegistry.ServiceHooks.AppDelegates.applications) {
            app.onLowMemory();
        }
    }

    /**
     * The level is passed unchanged to each delegate after the host has handled it.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Dispatch it to the registered AppDelegate
        for (Application app : ServiceRegistry.ServiceHooks.AppDelegates.applications) {
            app.onTrimMemory(level);
        }
    }

}
