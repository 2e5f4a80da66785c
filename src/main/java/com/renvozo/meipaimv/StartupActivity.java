/*
 * Launch screen that first decides whether to run at all, then sets up startup state and sends the
 * user on. onCreate exits early for push intents, repeated launcher starts and an already running
 * MainActivity. Otherwise it computes installState and queues a beta dialog or permission request
 * on the main handler. With a network, it fetches polling data on WorkExecutor once an app
 * signature is available. Permission results reach the methods annotated with code 0, and each
 * path ends in dispatchStartup, which posts startupRunnable to open the redirect activity named in
 * the intent or MainActivity.
 */
package com.renvozo.meipaimv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renvozo.chaos.CacheManager;
import com.renvozo.chaos.http.HttpConnector;
import com.renvozo.library.optimus.log.L;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.AccountWorkerProxy;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.api.config.ApiConfig;
import com.renvozo.meipaimv.api.error.ErrorIgnorable;
import com.renvozo.meipaimv.community.feedline.utils.ActivityStackManager;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.homepage.UserFriendsOrFansActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailActivity;
import com.renvozo.meipaimv.community.mediadetail2.player.PlaybackFlag;
import com.renvozo.meipaimv.community.polling.PollingBean;
import com.renvozo.meipaimv.community.polling.PollingManager;
import com.renvozo.meipaimv.community.push.BadgeManager;
import com.renvozo.meipaimv.community.push.PushHelper;
import com.renvozo.meipaimv.community.push.PushPreferences;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.lotus.DirectActivityPayloads;
import com.renvozo.meipaimv.scheme.SchemeExtras;
import com.renvozo.meipaimv.statistics.CrashReporter;
import com.renvozo.meipaimv.statistics.AnalyticsHelper;
import com.renvozo.meipaimv.util.ActivityTracker;
import com.renvozo.meipaimv.util.AppSignature;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.meipaimv.util.PermissionDialogs;
import com.renvozo.meipaimv.util.WorkExecutor;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;

import java.util.List;

/**
 * 启动加载页
 */
public class StartupActivity extends BaseActivity implements ErrorIgnorable {

    /**
     * Main-thread handler for startup steps. onDestroy clears it, so nothing queued starts an
     * activity after destruction.
     */
    private final Handler handler = new Handler();

    /**
     * Set by initStartup, and read by onCreate right after; a value of 0 leads to
     * recordFirstStartup.
     */
    private int startupFlag;
    /**
     * 首次安装状态
     */
    public static int installState = -1;

    private boolean needBetaDialog = false;
    /**
     * Signature retries left. Each value from 10 down to 1 allows one more attempt 200 ms later,
     * so at most 11 checks run before online data is given up.
     */
    private int retryCount = 10;

    /**
     * Opens the activity class named by SchemeExtras.getRedirectActivity. It falls back to
     * MainActivity when there is no name, the class cannot be loaded, or starting it throws.
     */
    private Runnable startupRunnable = new Runnable() {
        @Override
        public void run() {
            String className = SchemeExtras.getRedirectActivity(getIntent());
            if (TextUtils.isEmpty(className)) {
                goToMain();
            } else {
                try {
                    Class<?> clazz = Class.forName(className);
                    startTargetActivity(clazz);
                } catch (Exception e) {
                    Debug.logError(tag, e);
                    goToMain();
                }
            }
        }
    };

    private void startTargetActivity(@Nullable Class<?> cls) {
        if (cls == null) {
            finishQuietly();
            return;
        }

        Intent intent = new Intent(StartupActivity.this, cls);

        // A DirectActivityPayloads bundle replaces the extras; without one, every extra of the
        // startup intent is copied to the target.
        Bundle payload = DirectActivityPayloads.getPayload(getIntent());
        if (payload != null) {
            intent.putExtras(payload);
        } else {
            intent.putExtras(getIntent());
        }

        startActivity(intent);
        finishQuietly();
    }

    @WorkerThread
    private void checkCanInitialOnlineData() {
        // Online data is fetched only once AppSignature returns a non-empty value.
        String secret = AppSignature.getAppSignature(MeiPaiApplication.getApplication());
        if (!TextUtils.isEmpty(secret)) {
            initOnlineData();
        } else {
            // 重试
            if (retryCount-- > 0) {
                WorkExecutor.getInstance().postDelayed(new NamedTask("checkCanInitialOnlineData retry") {
                    @Override
                    public void execute() {
                        checkCanInitialOnlineData();
                    }
                }, 200L);
            }
        }
    }

    /**
     * 初始化获取
     */
    @WorkerThread
    private void initOnlineData() {
        CacheManager.init(MeiPaiApplication.getApplication(), new HttpConnector(MeiPaiApplication.getApplication()));
        CommonApi.InteractParams interactParams = new CommonApi.InteractParams();
        // openType carries installState; onCreate posts this work only after initStartup has set
        // it.
        interactParams.status = 1;
        interactParams.openType = installState;

        CommonApi commonApi = new CommonApi(AccountHelper.getOauthBean());
        commonApi.fetchPolling(interactParams, new ApiRequest<PollingBean>() {
            @Override
            public void onSuccess(int statusCode, PollingBean data) {
                // Only the upgrade field is acted on, by storing it in PollingManager.
                if (data.upgrade != null) {
                    PollingManager.getInstance().setUpgradeVersion(data.upgrade);
                }
            }
        });
    }

    private void initStartup() {
        //初始化
        if (installState < 0) {
            // installState is static, so it is computed once per process unless restored from
            // saved state first; -1 means not yet known. A value of 1 also adds the launcher
            // shortcut.
            installState = AppUtils.getInstallState(getApplicationContext());
            if (installState == 1) {
                addShortcut();
            }
        }

        // The beta dialog needs AppFlags.isDebug, beta enabled, and either no stored beta tip or
        // installState 2. Otherwise the permission step runs directly.
        needBetaDialog = !AppFlags.isDebug ? false : (ApplicationConfigure.isBetaEnabled() && (!SettingConfig.hasBetaTips() || installState == 2));
        // Posting defers the dialog or permission request until onCreate has finished and
        // startupFlag and the rest of setup are in place.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (needBetaDialog) {
                    showBetaDialog();
                } else {
                    requestPermissionsAndContinue();
                }
            }
        });

        startupFlag = AppUtils.getStartupFlag(MeiPaiApplication.getApplication().getApplicationContext());
    }

    private void showBetaDialog() {
        CommonAlertDialogFragment fragment = new CommonAlertDialogFragment.AlertDialogBuilder(this)
                .setTitle(R.string.beta_title)
                .setMessage(getString(R.string.beta_tips), 3)
                .setPositiveButton(R.string.i_know, new CommonAlertDialogFragment.ButtonClickListener() {
                    @Override
                    public void onClick(int which) {
                        requestPermissionsAndContinue();
                    }
                })
                .setCancelable(false).setCanceledOnTouchOutside(false).create();
        // The tip count is set in finally, so a failed show still counts as having shown the tip.
        try {
            fragment.show(getSupportFragmentManager(), CommonAlertDialogFragment.TAG);
        } catch (Exception e) {
            Debug.logError(e);
        } finally {
            SettingConfig.setBetaTipsCount(1);
        }
    }

    private void requestPermissionsAndContinue() {
        String permissions[] = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        // When both permissions are already held, startup proceeds at once. Otherwise the request
        // uses code 0, whose results reach the annotated handlers below through
        // onRequestPermissionsResult.
        if (!MTPermission.hasPermission(MeiPaiApplication.getApplication(), permissions)) {
            MTPermission.bind(this).requestCode(0).permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE).request(MeiPaiApplication.getApplication());
        } else {
            handler.post(startupRunnable);
        }
    }

    private void addShortcut() {
        //在装机后第一次运行时添加桌面快捷方式
        AppUtils.addShortcut(StartupActivity.class, getString(R.string.meipai_app_name), R.drawable.ic_launcher);
    }


    private void dispatchStartup() {
        handler.post(startupRunnable);
    }

    private void goToMain() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finishQuietly();
    }

    private void finishQuietly() {
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * 处理结果
     *
     * @param requestCode 请求代号
     * @param resultCode  结果代号
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Returning from request 1024 asks for the same two permissions again under code 0, so
            // the outcome reaches the same handlers.
            case 1024: {
                String permissions[] = {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                MTPermission.bind(this).requestCode(0).permissions(permissions).request(MeiPaiApplication.getApplication());
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A push intent is handled by PushHelper, and this screen closes without animation.
        if (PushHelper.handleIntent(getIntent())) {
            Debug.logInfo("MeituPush", "handle intent, finish startup activity");
            finishQuietly();
            return;
        }

        // A launcher MAIN intent in a task this activity does not root closes this activity and
        // leaves the existing activities in place.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && (Intent.ACTION_MAIN.equals(intentAction))) {
                finish();
                return;
            }
        }

        // If ActivityTracker lists a MainActivity, the intent goes to PushHelper's notification
        // handling and startup is skipped.
        List<Activity> activityList = ActivityTracker.getInstance().getActivities();
        for (Activity activity : activityList) {
            if (activity instanceof MainActivity) {
                Debug.logWarn(tag, "MainActivity is running, needn't to run StartupActivity. call MeipaiSchemeActivity");
                PushHelper.handleHuaweiNotification(getIntent());
                finish();
                return;
            }
        }


        setContentView(R.layout.activity_startup);
        L.setLevel(6);

        // Restoring before initStartup keeps it from recomputing installState or adding the
        // shortcut again.
        if (savedInstanceState != null) {
            installState = savedInstanceState.getInt("installState", -1);
        }
        initStartup();

        // Relies on initStartup having set startupFlag just above.
        if (startupFlag == 0) {
            AppUtils.recordFirstStartup();
        }
        if (installState == 2) {
            TaskExecutor.submit(new NoopTask(tag));
        }

        MobileNetUtils.resetTip();
        PlaybackFlag.reset();

        // These three classes are given to ActivityStackManager as exclusions.
        // MeiPaiApplication.onTrimMemory asks the same manager to finish stale activities.
        Class<?>[] excludeClasses = new Class[]{
                MediaDetailActivity.class,
                HomepageActivity.class,
                UserFriendsOrFansActivity.class};
        ActivityStackManager.init(getApplication(), excludeClasses);

        // Badges are suppressed when the stored timeline badge count is positive, then reset.
        BadgeManager.setSuppressBadge(PushPreferences.getTimelineAddBadgeCount(this) > 0);
        BadgeManager.resetBadges(StartupActivity.this);
        CrashReporter.setCrashUser();
        AccountWorkerProxy.init2();
        // 有网络时初始化线上数据
        if (NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
            // Checked once here; with no network at launch, this activity does not fetch online
            // data.
            WorkExecutor.getInstance().post(new NamedTask("checkCanInitialOnlineData") {
                @Override
                public void execute() {
                    checkCanInitialOnlineData();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is neither consumed nor passed to the superclass, so default back handling does not
        // start and the startup screen stays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this as the target lets MTPermission deliver code-0 results to the annotated
        // methods below.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, which covers a restart in a new process where the static value
        // starts at -1 again.
        outState.putInt("installState", installState);
    }

    @PermissionNoShowRationable(0)
    public void phoneStateAndLoacationNoshow(String[] permission) {
        phoneStateAndLocationDined(permission);
    }

    @PermissionDined(0)
    public void phoneStateAndLocationDined(String[] deniedPermissions) {
        // A null or empty list continues startup directly. Denying READ_PHONE_STATE shows a dialog
        // and defers dispatchStartup to its onCancel. For example, denying only
        // [ACCESS_FINE_LOCATION] calls setLocationEnabled(false) and then dispatchStartup.
        if (deniedPermissions == null || deniedPermissions.length <= 0) {
            dispatchStartup();
            return;
        }
        boolean strMenual = false;

        for (String permission : deniedPermissions) {
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                strMenual = true;
                PermissionDialogs.showPhoneStatePermissionLost(handler, this, getSupportFragmentManager(), new PermissionDialogs.PermissionDialogCallback() {
                    @Override
                    public void onCancel() {
                        dispatchStartup();
                    }
                });
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                AnalyticsHelper.setLocationEnabled(false);
            }
        }

        // strMenual stays false unless phone state was denied, which keeps startup from being
        // dispatched twice.
        if (!strMenual) {
            dispatchStartup();
        }
    }

    @PermissionGranded(0)
    public void phoneStateAndLocationGranted() {
        // Startup is posted first, then ApiConfig refreshes and location is enabled for analytics.
        dispatchStartup();
        ApiConfig.getInstance().refresh(this);
        AnalyticsHelper.setLocationEnabled(true);
    }

    /**
     * execute is empty; onCreate submits one under the activity tag when installState is 2.
     */
    private static final class NoopTask extends NamedTask {

        NoopTask(String name) {
            super(name);
        }

        @Override
        public void execute() {

        }

    }

}
