/*
 * Builds the Intent that opens MediaDetailActivity with a "params" extra. Building it also
 * preloads the cover and updates the daily tip switch in MediaDetailConfig. startFromFragment
 * launches from a fragment and goes through createIntent.
 */
package com.renvozo.meipaimv.community.mediadetail2;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.mediadetail2.section.media.cover.CoverLoader;
import com.renvozo.meipaimv.util.AppUtils;

/**
 * 单条详情启动器
 */
public class MediaDetailLauncher {

    public static Intent createIntent(@NonNull final LaunchParams params, @NonNull final Activity activity) {
        final Intent intent = new Intent(activity, MediaDetailActivity.class);
        intent.putExtra("params", params);
        // Runs every time an Intent is built here, even if the caller never starts it.
        recordEnter(activity, params);
        return intent;
    }

    private static void recordEnter(@NonNull final Activity activity, @NonNull final LaunchParams params) {
        CoverLoader.preloadCover(activity, params);
        // Once tipEnabled is false this block is skipped, so tips stay off for the rest of the
        // process. The first entry of a day finds a stale time, keeps tips on and records the
        // time; a second entry that day turns them off.
        if (MediaDetailConfig.getTipEnabled()) {
            final boolean isEntrySlideUpRecent = MediaDetailConfig.isEnterStale(activity);
            MediaDetailConfig.setTipEnabled(isEntrySlideUpRecent);
            MediaDetailConfig.setEnterLastTime(activity);
        }
    }

    /**
     * Does nothing when fragment or params is null or when the fragment has no activity.
     */
    public static void startFromFragment(@Nullable final View clickedView, BaseFragment fragment, LaunchParams params) {
        if (fragment != null) {
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null && params != null) {
                AppUtils.startActivity(clickedView, fragment, createIntent(params, activity));
            }
        }
    }
}
