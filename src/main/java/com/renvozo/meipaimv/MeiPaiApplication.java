/*
 * Sets up each app process. attachBaseContext installs MultiDex on VMs below 2.1, and onCreate
 * starts crash reporting, analytics, the event bus, toasts and location, then hands main-process
 * services to a TaskExecutor task. Before installing MultiDex, the SHA1-Digest of classes2.dex in
 * the APK manifest is compared with the value kept in the "multi_dex_config" preferences. When the
 * two differ, the thread starts MultDexIntentService and polls until saveDex2Sha1 has stored the
 * current digest or a timeout passes. The memory-monitor process returns early from onCreate, and
 * any ":miniProcess" process skips the MultiDex step, onCreate setup and onTrimMemory handling.
 */
package com.renvozo.meipaimv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.memory.monitor.MemoryMonitor;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.account.AccountWorkerProxy;
import com.renvozo.meipaimv.api.net.HttpClient;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.feedline.utils.ActivityStackManager;
import com.renvozo.meipaimv.community.push.PushHelper;
import com.renvozo.meipaimv.community.share.weixin.WeiboShare;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.service.MultDexIntentService;
import com.renvozo.meipaimv.statistics.CrashReporter;
import com.renvozo.meipaimv.statistics.StatisticsManager;
import com.renvozo.meipaimv.util.ActivityTracker;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.WorkExecutor;
import com.renvozo.meipaimv.util.monitor.ApmManager;
import com.renvozo.meipaimv.util.monitor.blockcanary.BlockCanaryInit;
import com.renvozo.meipaimv.util.monitor.crash.CrashHandler;
import com.renvozo.meipaimv.util.location.LocationHelper;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.meipaimv.widget.MTWebView;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.nativecrashreport.NativeCrashHandler;
import com.renvozo.secret.MTCryptConfig;
import com.renvozo.secret.MtSecret;

import java.io.IOException;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeiPaiApplication extends BaseApplication {

    /**
     * Set on entry to onCreate in every process, before the early returns. waitForMultiDex has its
     * own local variable of the same name.
     */
    public static long startTime;
    /**
     * Names handed to NativeCrashHandler.addKeyWordCheck in the main-process task of onCreate.
     */
    private final static String[] crashHandlerLibs = new String[]{"libana-sdk", "libgetuiext2", "liblocSDK7", "libsig1.3_20170313", "libmtcrashhadler"};

    /**
     * Parses major.minor with an optional third part and tests for at least 2.1. "2.1.0" and "3.0"
     * give true; "1.6.0" and "2.0" give false. Null, any other shape, or digits too long for an
     * int (the caught NumberFormatException) also give false, which sends attachBaseContext down
     * the MultiDex path.
     */
    private static boolean isVmVersionAtLeast21(String vmVersion) {
        boolean isAtLeast21 = false;
        if (vmVersion != null) {
            final Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)(\\.\\d+)?");
            final Matcher matcher = pattern.matcher(vmVersion);
            if (matcher.matches()) {
                try {
                    final int major = Integer.parseInt(matcher.group(1));
                    final int minor = Integer.parseInt(matcher.group(2));
                    if (major > 2) {
                        isAtLeast21 = true;
                    } else {
                        isAtLeast21 = (major == 2 && minor >= 1);
                    }
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return isAtLeast21;
    }

    /* 获取dex2的sha1签名 */
    private String getDex2Sha1(Context context) {
        // Opens the installed APK (sourceDir) as a jar and returns the SHA1-Digest of its
        // classes2.dex manifest entry. Returns null when that entry is absent or when any step
        // throws, including a missing manifest; the jar is closed in finally on every path.
        JarFile jf = null;
        String file = context.getApplicationInfo().sourceDir;
        try {
            jf = new JarFile(file);
            Manifest mf = jf.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            Attributes a = map.get("classes2.dex");
            if (a == null) return null;
            String sha1 = a.getValue("SHA1-Digest");
            return sha1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jf != null) {
                try {
                    jf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Calls getInstance on UserDatabaseManager and HttpClient inside a WorkExecutor task rather
     * than on the caller's thread. An exception from the database manager is caught, so
     * HttpClient.getInstance still runs.
     */
    private void preInitSingletons() {
        WorkExecutor.getInstance().post(new NamedTask("preInitSingleton") {
            @Override
            public void execute() {
                // 预先初始化单例
                try {
                    UserDatabaseManager.getInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                HttpClient.getInstance();
            }
        });
    }

    /**
     * dex2的签名是否发生了变化
     */
    boolean isDex2Changed(Context context) {
        // True when the APK has a classes2.dex digest that differs from the stored one, including
        // the first run when nothing is stored. A null digest counts as unchanged, so no wait
        // happens.
        String sha1 = getDex2Sha1(context);
        if (sha1 != null) {

            // MODE_MULTI_PROCESS makes this read reload the file, so a digest written from another
            // process is seen on the next poll.
            SharedPreferences sp = context.getSharedPreferences("multi_dex_config",
                    Context.MODE_MULTI_PROCESS);
            String oldSha1 = sp.getString("meipai_key_dex2_sha2", null);

            if (sha1.equals(oldSha1)) {
                // 对比两次的签名, 如果两次签名一样,则表示dex2没有改变
                return false;
            }
            return true;
        }
        return false;
    }


    /**
     * Matches any name containing ":miniProcess"; null gives false.
     */
    boolean isMiniProcess(String processName) {
        if (processName != null && processName.contains(":miniProcess")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String vmVersion = System.getProperty("java.vm.version");
        // Only VMs below 2.1 take this branch; at 2.1 or above, MultiDex.install is not called
        // here.
        if (!isVmVersionAtLeast21(vmVersion)) {

            String processName = AppUtils.getProcessName(this);

            if (isMiniProcess(processName)) return;//miniProcess 进程不处理

            if (isDex2Changed(base)) {
                // dex2 发生变化时等待服务重新安装
                waitForMultiDex(base);
            }
            MultiDex.install(this);
        }
    }

    /**
     * 启用服务, 并且等待服务安装MultiDex文件
     * <p>
     * dex2 不再变化或等待超时（10秒，旧系统20秒）后不再等待.
     */
    public void waitForMultiDex(Context base) {

        // Blocks the calling thread, which is the main thread when reached from attachBaseContext,
        // and polls isDex2Changed every 200 ms after starting MultDexIntentService with
        // ACTION_MULT_DEX.
        Intent intent = new Intent("ACTION_MULT_DEX");
        intent.setClass(this, MultDexIntentService.class);
        startService(intent);
        long startTime = System.currentTimeMillis();
        long endTime;

        // The deadline is 10 s on API 12 (HONEYCOMB_MR1) and up, and 20 s below that. For example,
        // with startTime 1000 on API 21, endTime is 11000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            endTime = startTime + 10 * 1000;
        } else {
            endTime = startTime + 20 * 1000;
        }

        while (true) {
            boolean changed = isDex2Changed(base);
            try {
                if (changed) {
                    // Same as now >= endTime: in the example above, a poll at 11000 ends the loop
                    // even if the digest still differs.
                    if (System.currentTimeMillis() - startTime >= endTime - startTime) {
                        break;
                    }
                    Thread.sleep(200);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static MeiPaiApplication getInstance() {
        return (MeiPaiApplication) getApplication();
    }

    /**
     * MultiDex 安装完成：保存 dex2 签名，waitForMultiDex 随即停止等待
     */
    public void onMultiDexInstalled(MeiPaiApplication application) {
        saveDex2Sha1(application);
    }

    /**
     * 保存dex2文件签名
     */
    public void saveDex2Sha1(Context base) {
        // If no digest can be read, putString with null removes the key. isDex2Changed then still
        // returns false, because the current digest is null too.
        String saveSha1 = getDex2Sha1(base);
        SharedPreferences sp = base.getSharedPreferences("multi_dex_config",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("meipai_key_dex2_sha2", saveSha1);
        // commit writes synchronously, so the value is on disk before this returns and a waiting
        // poll can read it.
        editor.commit();
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return super.createConfigurationContext(overrideConfiguration);
    }

    @Override
    public void onCreate() {
        startTime = System.currentTimeMillis();
        // The memory-monitor process returns before super.onCreate, so none of the setup below
        // runs there.
        if (MemoryMonitor.isInMonitorProcess(this)) {
            return;
        }
        String processName = AppUtils.getProcessName(this);

        if (isMiniProcess(processName)) return;//miniProcess 进程不初始化

        super.onCreate();
        MemoryMonitor.install(this);
        final MeiPaiApplication context = this;
        BlockCanaryInit.initBlockCanary(this);

        ApplicationConfigure.getInstance().init(this);
        String channelId = ApplicationConfigure.getChannelId();
        // An empty channel id is replaced with "unknown" before it reaches StatisticsManager.
        if (TextUtils.isEmpty(channelId)) {
            channelId = "unknown";
        }
        // The push icon and the two calls at the end of onCreate run only in the main process,
        // judged by name. The calls in between run in every process that gets this far.
        if (AppUtils.isMainProcessName(processName)) {
            PushHelper.initSmallIcon();
        }
        StatisticsManager.initAnalytics(this);
        StatisticsManager.initUmeng(this, channelId);
        CrashReporter.initCrashReporter(this);
        CrashHandler.getInstance().install();
        MTCryptConfig.init(this);
        MtSecret.mpValidate(this);
        //初始化些必要类
        try {
            // installDefaultEventBus throws if a default bus already exists. The failure is logged
            // with the process name instead of stopping startup.
            org.greenrobot.eventbus.EventBus.builder().addIndex(new MeiPaiEventBusIndex()).installDefaultEventBus();
        } catch (Exception e) {
            Debug.logError("EventBus crash curProcessName " + processName);
        }
        //初始化Toast
        ToastUtils.initToast(this.getApplicationContext());
        // 开始定位
        LocationHelper.start();

        // In every process this task sets MTPermission and the log level, then non-main processes
        // return. Image loading, the singletons, activity tracking, APM, account config, the
        // connectivity receiver, native crash hooks and web view config run only in the main
        // process.
        TaskExecutor.submit(new NamedTask("MeiPaiApplication.onCreate") {
            @Override
            public void execute() {
                MTPermission.init(context);

                // ERROR is set first and raised to VERBOSE only for alpha or internal builds.
                Debug.setDebugLevel(Debug.DebugLevel.ERROR);
                if (ApplicationConfigure.isAlphaOrInternal()) {
                    Debug.setDebugLevel(Debug.DebugLevel.VERBOSE);
                }
                if (!AppUtils.isMainProcess()) {
                    //非主进程
                    return;
                }

                com.bumptech.glide.Glide.get(BaseApplication.getApplication());
                preInitSingletons();

                ActivityTracker.getInstance().register(context);


                ApmManager.initApm(context);

                MtSecret.mpValidate(context);
                AccountWorkerProxy.initConfigs2();

                ConnectStateReceiver.register(context);
                NativeCrashHandler.registerForNativeCrash(context);
                NativeCrashHandler.addKeyWordCheck(crashHandlerLibs);
                MTWebView.initConfig(MeiPaiApplication.this);
            }
        });

        if (AppUtils.isMainProcessName(processName)) {
            PushHelper.initialize();
            WeiboShare.installSdk(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (isMiniProcess(AppUtils.getProcessName(this))) {
            return;
        }
        BaseApplication application = MeiPaiApplication.getApplication();
        if (application != null) {
            // Only the three RUNNING trim levels finish stale activities through
            // ActivityStackManager; every other level does nothing here.
            switch (level) {
                case TRIM_MEMORY_RUNNING_MODERATE:
                case TRIM_MEMORY_RUNNING_LOW:
                case TRIM_MEMORY_RUNNING_CRITICAL:
                    ActivityStackManager.finishStaleActivities();
                    break;
            }
        }
    }
}
