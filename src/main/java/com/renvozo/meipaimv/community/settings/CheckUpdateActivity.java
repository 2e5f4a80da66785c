/*
 * Settings screen showing the app version label, a check-for-update button and a link to the
 * service agreement. onCreate builds the label and, unless updates are turned off, runs
 * checkUpdate at once. checkUpdate asks the polling API for upgrade data and compares its version
 * with the installed versionCode. The response handler posts message 1 with the VersionBean, or
 * message 2, to a main-looper Handler, which shows the update dialog or the already-latest dialog.
 * Confirming the update dialog downloads the new package through ApkDownloader.
 */
package com.renvozo.meipaimv.community.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.VersionBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.polling.PollingBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ApkDownloader;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.util.ToastUtils;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.meipaimv.widget.TopActionBar;

/**
 * 版本更新界面
 */
public final class CheckUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound to the main looper, so dialogs are shown on the main thread whichever thread posts;
     * what 1 carries a VersionBean in obj, what 2 carries nothing, and other codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showUpdateDialog((VersionBean) msg.obj);
                    break;
                case 2:
                    showLatestVersionDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void showUpdateDialog(final VersionBean v) {
        if (v == null) {
            return;
        }
        // Built with setCancelable(false); only the update-now button starts a download, and an
        // empty URL shows an error toast instead.
        CommonAlertDialogFragment dialog = new CommonAlertDialogFragment.AlertDialogBuilder(BaseApplication.getApplication())
                .setTitle(v.getCaption())
                .setMessage(v.getDescription(), Gravity.LEFT)
                .setPositiveButton(R.string.update_now, new CommonAlertDialogFragment.ButtonClickListener() {
                    @Override
                    public void onClick(int id) {
                        if (!TextUtils.isEmpty(v.getUrl())) {
                            ApkDownloader.getInstance().download(v.getUrl());
                        } else {
                            UiHelper.showToastById(R.string.download_url_illegal);
                        }
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .setCancelable(false)
                .build();
        // Any exception from show, such as when the fragment manager can no longer commit, is
        // logged and the dialog is skipped.
        try {
            dialog.show(getSupportFragmentManager(), CommonAlertDialogFragment.TAG);
        } catch (Exception e) {
            Debug.w(e);
        }
    }

    private void checkUpdate() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            CommonApi.InteractParams params = new CommonApi.InteractParams();
            // Asks the polling endpoint for the upgrade field only.
            params.status = 0;
            params.fields = "upgrade";
            final CommonApi api = new CommonApi(AccountHelper.getOauthBean());
            api.fetchPolling(params, new ApiRequest<PollingBean>() {
                @Override
                public void onSuccess(int statusCode, PollingBean response) {
                    // A missing response or upgrade block counts as up to date and posts message 2
                    // without checking the activity; the branches below run only while
                    // ActivityUtils reports the activity available.
                    if (response == null || response.upgrade == null) {
                        CheckUpdateActivity.this.handler.sendEmptyMessage(2);

                    } else if (ActivityUtils.isActivityAvailable(CheckUpdateActivity.this)) {
                        final VersionBean v = response.upgrade;
                        if (!TextUtils.isEmpty(v.getVersion())) {
                            // A version string that fails to parse is logged and stays 0 for the
                            // comparison below.
                            int version = 0;

                            try {
                                version = Integer.parseInt(v.getVersion());
                            } catch (NumberFormatException e) {
                                Debug.w(e);
                            }

                            final PackageManager pManager = getPackageManager();
                            try {
                                // Example: server version "250" with installed versionCode 240
                                // posts the update dialog; "240" or "200" stores that value,
                                // resets the show count to 0 and posts message 2.
                                if (version > pManager.getPackageInfo(getPackageName(), 0).versionCode) {
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = v;
                                    CheckUpdateActivity.this.handler.sendMessage(message);
                                } else {
                                    SettingConfig.setAppVersion(version);
                                    SettingConfig.setAppVersionShowCount(0);
                                    CheckUpdateActivity.this.handler.sendEmptyMessage(2);
                                }

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An empty version string stores 0 as the app version and leads to the
                            // latest-version dialog.
                            SettingConfig.setAppVersion(0);
                            CheckUpdateActivity.this.handler.sendEmptyMessage(2);
                        }
                    }
                }

                @Override
                public void onException(APIException e) {
                    // A failed request shows a toast for its error type; an error bean is only
                    // logged, so neither case shows a dialog.
                    CheckUpdateActivity.this.showToast(e.getErrorType());
                    Debug.w(e.getErrorType());
                }

                @Override
                public void onErrorBean(ErrorBean errorBean) {
                    Debug.w(errorBean.getError());
                }
            });

        } else {
            ToastUtils.showNetworkError(getApplicationContext());
        }
    }

    /**
     * 显示最新版本dialog
     */
    private void showLatestVersionDialog() {
        // resumed comes from BaseActivity; the dialog is shown only while it is true, so a result
        // that arrives in the background shows nothing.
        if (resumed) {
            new CommonAlertDialogFragment.AlertDialogBuilder(BaseApplication.getApplication())
                    .setTitle(R.string.meipai_no_update).setCancelable(true)
                    .setMessage(R.string.meipai_newst_version).build()
                    .show(getSupportFragmentManager(), CommonAlertDialogFragment.TAG);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_check_update) {
            checkUpdate();
        } else if (id == R.id.btn_agreement_service) {
            // Opens the service agreement page with URL checking and the page menu turned off.
            WebLauncher.launch(this, new LaunchWebParams.Builder("https://terms.example/service", "")
                    .setCheckUrl(false)
                    .setShowMenu(false)
                    .build());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_check_update_activity);

        final TopActionBar topActionBar = (TopActionBar) findViewById(R.id.topBar);
        topActionBar.setBackgroundColor(0);
        topActionBar.setMenuListeners(new TopActionBar.LeftMenuListener() {
            @Override
            public void onLeftMenuClick() {
                finish();
            }
        }, null);

        TextView tvAppVersion = (TextView) findViewById(R.id.label_app_verion_name);
        PackageManager packageManager = getPackageManager();
        try {
            // The label is versionName, plus the channel suffix on alpha builds, then two spaces
            // and one of two release-type strings chosen by isBetaEnabled, all placed into the
            // check_update_version_name format.
            String appVersionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            if (ApplicationConfigure.isAlpha()) {
                appVersionName += AppUtils.getChannelSuffix(BaseApplication.getApplication());
            }
            String releaseType = "  ";
            if (ApplicationConfigure.isBetaEnabled()) {
                releaseType += getString(R.string.gongce);
            } else {
                releaseType += getString(R.string.zhengshi);
            }
            appVersionName += releaseType;
            tvAppVersion.setText(String.format(getString(R.string.check_update_version_name), appVersionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        View updateButton = findViewById(R.id.btn_check_update);
        // When updates are closed the button is hidden and no check runs; otherwise the check also
        // runs right away without a click.
        if (ApplicationConfigure.isUpdateClose()) {
            updateButton.setVisibility(View.GONE);
        } else {
            updateButton.setOnClickListener(this);
        }
        View agreementBtn = findViewById(R.id.btn_agreement_service);
        agreementBtn.setOnClickListener(this);
        if (!ApplicationConfigure.isUpdateClose()) {
            checkUpdate();
        }

        StatusBarUtils.setTranslucentStatusBar(this);
        // 状态栏（即系统时间、电量等信息栏）是否支持透明
        if (StatusBarUtils.isStatusBarSupported()) {
            // The bar's top margin becomes the status bar height so it is not drawn under the
            // translucent status bar; null layout params leave it as it is.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topActionBar.getLayoutParams();
            if (params != null) {
                // 修正标题栏的顶部间距
                params.topMargin = StatusBarUtils.getStatusBarHeight();
                topActionBar.setLayoutParams(params);
            }
        }
        ImageView appInfoIcView = (ImageView) findViewById(R.id.iv_about_ic);
        appInfoIcView.setMaxHeight(DisplayUtils.getScreenHeight() * 2);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final boolean isHandled;
        // Back always finishes the activity and consumes the event; other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
}
