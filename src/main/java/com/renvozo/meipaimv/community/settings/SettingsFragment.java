/*
 * Runs the settings screen: it opens other settings screens, shows the cache size and a
 * new-version badge, clears the cache, and logs the user in or out. onViewCreated binds the views
 * and sets which of the login or logout buttons shows from AccountHelper.a(). onResume then fills
 * in the cache size through an async callback and compares the installed versionCode with
 * SettingConfig.getAppVersion(). Logging out, whether from the dialog or from an EmptyModelTwo
 * event, ends in the static logout(), which posts EmptyModelOne so that onEventLogout finishes the
 * host activity. The fragment stays on EventBus from onCreate to onDestroy, and its broadcast
 * receiver stays registered from onCreateView to onDestroyView.
 */
package com.renvozo.meipaimv.community.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.push.Notifier;
import com.renvozo.meipaimv.community.push.PushHelper;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.dialog.CommonProgressDialogFragment;
import com.renvozo.meipaimv.event.EmptyModelOne;
import com.renvozo.meipaimv.event.EmptyModelTwo;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.util.CacheManager;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.ToastUtils;
import com.renvozo.meipaimv.widget.TopActionBar;
import com.renvozo.mtpermission.MTPermission;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置页
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public, non-final static, used as the log tag inside the static logout().
     */
    public static String TAG = SettingsFragment.class.getSimpleName();

    private TextView cacheSizeText;
    private View newVersionBadge;
    /**
     * Holds the last size reported by calculateCacheSize in onResume and stays 0 until that
     * callback runs; the clear button only calls clearCache() when this is above 0.
     */
    private long cacheSize = 0;

    private Handler handler = new Handler();

    /**
     * Set in onViewCreated, so startActivityByClass and onResume depend on the view having been
     * created first.
     */
    private Context context;
    private View logoutButton;
    private View loginButton;
    /**
     * Only ever dismissed here; it is set back to null after dismissing so that a later check sees
     * no dialog.
     */
    private CommonProgressDialogFragment progressDialog3 = null;

    /**
     * Non-null only between onCreateView and onDestroyView, which decides whether onDestroyView
     * has anything to unregister.
     */
    private CacheClearReceiver cacheReceiver;

    /**
     * 跳转到目标activity
     */
    private void startActivityByClass(Class clsActivity) {
        Intent intent = new Intent(context, clsActivity);
        startActivity(intent);
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Static, so it can be called without a fragment instance. The order is push cleanup,
     * AccountHelper.f(), a background task, resetting the stored id to "-1" and the SNS type to
     * "0", and last the EmptyModelOne post, so subscribers already see the reset config when it
     * arrives.
     */
    public static void logout() {

        cleanupPush();
        Debug.log(TAG, "AccessTokenKeeper.logout() on SettingFragment globalLogout");
        AccountHelper.f();
        // A new task is created on every call because an AsyncTask instance can execute only once;
        // the database init runs off the main thread.
        new ClearCacheTask().execute();

        SettingConfig.setUserInfoId("-1");
        SettingConfig.setLoginSnsType("0");
        EventBus.getDefault().post(new EmptyModelOne());
    }

    /**
     * 更新登录注销按钮状态
     */
    private void refreshLoginState() {
        // loginButton is null before onViewCreated, and then nothing happens.
        if (loginButton != null) {
            // Posting to the view's queue moves the visibility change onto the UI thread. This is
            // needed because onEventLogin is delivered on whatever thread posted the LoginEvent.
            loginButton.post(new Runnable() {
                @Override
                public void run() {
                    if (AccountHelper.a()) {
                        loginButton.setVisibility(View.GONE);
                        logoutButton.setVisibility(View.VISIBLE);
                    } else {
                        loginButton.setVisibility(View.VISIBLE);
                        logoutButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void login() {
        LoginLauncher.login3(this);
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        CacheManager.getInstance(BaseApplication.getApplication()).clearAll();
    }

    private void showLogoutDialog() {
        // The null negative listener means Cancel only closes the dialog; only the positive button
        // reaches showLoggedOutState().
        new CommonAlertDialogFragment.AlertDialogBuilder(getActivity()).setMessage(R.string.alert_msg_logout)
                                             .setNegativeButton(R.string.cancel, null)
                                             .setPositiveButton(R.string.button_sure, new CommonAlertDialogFragment.ButtonClickListener() {
                                                 @Override
                                                 public void onClick(int which) {
                                                     showLoggedOutState();
                                                 }
                                             })
                                             .build()
                                             .show(getChildFragmentManager(), "showLogoutDirect");
    }

    /**
     * Switches the buttons at once, then calls logout(); its EmptyModelOne post makes
     * onEventLogout finish the activity.
     */
    private void showLoggedOutState() {
        loginButton.setVisibility(View.VISIBLE);
        logoutButton.setVisibility(View.GONE);
        logout();
    }

    private static void cleanupPush() {
        // 清除推送的uid
        PushHelper.unbindUid();
        // 清除推送
        Notifier.getInstance().clearAll();
    }

    /**
     * Static nested class, so the task keeps no reference to the fragment while it runs.
     */
    private static final class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            UserDatabaseManager.getInstance().init();
            return null;
        }
    }

    /**
     * 返回加载层是否显示
     */
    private boolean isProgressDialogShowing() {
        // Each check is short-circuited in turn: no fragment, no dialog yet, or a dialog that is
        // not showing all give false.
        return progressDialog3 != null && progressDialog3.getDialog() != null && progressDialog3.getDialog().isShowing();
    }

    /**
     * 加载层隐藏的方法
     */
    private void dismissProgressDialog() {
        if (isProgressDialogShowing()) {
            progressDialog3.dismiss();
            progressDialog3 = null;
        }
    }

    private void resetCacheSizeText(){
        // The same fixed text is used for an empty cache, after a tap on clear, and when the
        // clear-finished broadcast arrives.
        cacheSizeText.setText("0.0M");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every activity result to SnsManager with no filtering by requestCode.
        com.renvozo.libmtsns.framwork.SnsManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // When isDoubleClick() returns true, every click is dropped, including local actions such
        // as clearing the cache or logging out.
        if (isDoubleClick()) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.tv_common) {
            startActivityByClass(CommonSettingsActivity.class);
        } else if (id == R.id.btn_to_update) {
            startActivityByClass(CheckUpdateActivity.class);
        } else if (id == R.id.btn_to_clear_caches) {// 清缓存
            // The toast and the text reset happen whatever the size. For example, with cacheSize 0
            // the toast shows and the text becomes "0.0M", but clearCache() is not called.
            ToastUtils.showToastWithIcon(getActivity(), getString(R.string.clear_cache_success), R.drawable.icon_success);
            resetCacheSizeText();
            if (cacheSize>0){
                clearCache();
            }
        } else if (id == R.id.btn_log_out) {
            showLogoutDialog();
        } else if (id == R.id.btn_log_in) {
            login();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and not in onCreateView, so the subscription lasts across view
        // recreation until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cacheReceiver = new CacheClearReceiver();
        // Registered on the activity with PERMISSION_RECEIVER as the broadcast permission, so only
        // senders holding that permission reach it. The null scheduler delivers onReceive on the
        // main thread.
        getActivity().registerReceiver(cacheReceiver, new IntentFilter("com.renvozo.meipaimv.action_finish_clear_cache"), PERMISSION_RECEIVER,null);
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cacheReceiver != null) {
            // Unregistered through the same activity that registered it, while the fragment is
            // still attached.
            getActivity().unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
    }

    /**
     * POSTING delivers the event on the poster's thread, which is why refreshLoginState hops to
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventLogin(LoginEvent event) {
        //在登录的线程中处理登录事件
        refreshLoginState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogout(EmptyModelOne event) {
        FragmentActivity activity = getActivity();
        // Skips the call when the fragment is detached or the activity is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventResetPassword(EmptyModelTwo event) {
        // Runs the same logout path as confirming the dialog, but without asking.
        showLoggedOutState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 移除加载层
        dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback stores the size that the clear button checks. For example, 0 gives "0.0M",
        // and a positive size is formatted by NumberFormatUtils.
        CacheManager.getInstance(context).calculateCacheSize(new CacheManager.SizeCallback() {
            @Override
            public void onResult(long size) {
                cacheSize = size;
                if (cacheSize > 0) {
                    cacheSizeText.setText(NumberFormatUtils.formatFileSize(cacheSize));
                } else {
                    resetCacheSizeText();
                }
            }
        });

        // 获取当前版本号
        int currentVersionCode = 0;
        // If the package lookup fails, currentVersionCode stays 0 and the badge shows whenever the
        // stored version is above 0.
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            currentVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example, installed 120 and stored 121 makes the badge visible; 121 and 121 hides it.
        if (currentVersionCode < SettingConfig.getAppVersion()) {
            newVersionBadge.setVisibility(View.VISIBLE);
        } else {
            newVersionBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();

        cacheSizeText = (TextView) view.findViewById(R.id.setting_show_cache_size);
        View btnToUpdate = view.findViewById(R.id.btn_to_update);
        newVersionBadge = view.findViewById(R.id.imgView_new);
        View btnToClear = view.findViewById(R.id.btn_to_clear_caches);
        logoutButton = view.findViewById(R.id.btn_log_out);
        loginButton = view.findViewById(R.id.btn_log_in);
        View tvCommon = view.findViewById(R.id.tv_common);
        tvCommon.setOnClickListener(this);

        // Sets the initial visibility right away; refreshLoginState below applies the same rule
        // again through a post.
        if (!AccountHelper.a()) {
            loginButton.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
        }
        btnToClear.setOnClickListener(this);
        btnToUpdate.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        refreshLoginState();
        // 顶部导航栏
        TopActionBar topBar = (TopActionBar) view.findViewById(R.id.topBar);
        topBar.setMenuListeners(new TopActionBar.LeftMenuListener() {
            @Override
            public void onLeftMenuClick() {
                // The top bar's left button finishes the host activity; null is passed for the
                // right-side listener.
                getActivity().finish();
            }
        }, null);
    }


    /**
     * Inner class, so it can reach cacheSizeText; it only receives broadcasts while the view
     * exists.
     */
    private final class CacheClearReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            resetCacheSizeText();
        }
    }
}
