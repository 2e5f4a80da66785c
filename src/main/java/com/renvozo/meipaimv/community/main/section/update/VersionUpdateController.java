package com.renvozo.meipaimv.community.main.section.update;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.VersionBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.polling.PollingManager;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.event.EmptyModelThree;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ApkDownloader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Offers the update that polling found, once per server version, on the main page.
 */
public class VersionUpdateController {
    private static final String TAG = "VersionUpdateController";
    private final FragmentActivity activity;

    public VersionUpdateController(FragmentActivity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the update dialog when polling knows of a version above the installed versionCode
     * that was not offered yet.
     */
    public void checkVersion() {
        final VersionBean upgrade = PollingManager.getInstance().getUpgradeVersion();
        if (upgrade == null || TextUtils.isEmpty(upgrade.getVersion()) || !ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        int version;
        int installed;
        try {
            version = Integer.parseInt(upgrade.getVersion());
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (NumberFormatException | PackageManager.NameNotFoundException e) {
            Debug.w(TAG, e.toString());
            return;
        }
        if (version <= installed) {
            return;
        }
        if (SettingConfig.getAppVersion() != version) {
            SettingConfig.setAppVersion(version);
            SettingConfig.setAppVersionShowCount(0);
        }
        if (SettingConfig.getAppVersionShowCount() > 0) {
            return;
        }
        SettingConfig.setAppVersionShowCount(1);
        new CommonAlertDialogFragment.AlertDialogBuilder(activity)
                .setTitle(upgrade.getCaption())
                .setMessage(upgrade.getDescription())
                .setPositiveButton(R.string.update_now, new CommonAlertDialogFragment.ButtonClickListener() {
                    @Override
                    public void onClick(int id) {
                        if (!TextUtils.isEmpty(upgrade.getUrl())) {
                            ApkDownloader.getInstance().download(upgrade.getUrl());
                        } else {
                            UiHelper.showToastById(R.string.download_url_illegal);
                        }
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .setCancelable(false)
                .build()
                .show(activity.getSupportFragmentManager(), CommonAlertDialogFragment.TAG);
    }

    /**
     * Polling posts this when it finds an upgrade.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpgrade(EmptyModelThree event) {
        checkVersion();
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
}
