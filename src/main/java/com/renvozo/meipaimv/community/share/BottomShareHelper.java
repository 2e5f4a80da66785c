/*
 * Static entry points that show, dismiss, or query the bottom share fragment, always finding it
 * under BottomShareFragment.TAG. The two show methods differ only in the transparency flag they
 * pass. Every exception is caught and dropped, so failures are silent and the query then reports
 * false.
 */
package com.renvozo.meipaimv.community.share;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.renvozo.meipaimv.util.ViewUtils;

public class BottomShareHelper {

    /**
     * 显示底部分享页面
     * @param activity 宿主activity
     * @param shareArgsBean 分享所需要的参数对象
     */
    public static void showBottomShare(@NonNull FragmentActivity activity, @NonNull final ShareArgsBean shareArgsBean, final int layoutId) {
        showBottomShareInternal(activity, shareArgsBean, layoutId, true);
    }

    private static void showBottomShareInternal(@NonNull FragmentActivity activity, @NonNull final ShareArgsBean shareArgsBean, int layoutId, final boolean isTransparent) {
        // A null or finishing activity makes this a no-op.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            View targetView = activity.findViewById(layoutId);
            // When the activity has no view with layoutId, no fragment is added.
            if (targetView != null) {
                ViewUtils.releaseView(targetView);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                BottomShareFragment shareFragment = BottomShareFragment.newInstance(shareArgsBean, isTransparent);
                // replace drops any fragment already in that container. commitAllowingStateLoss
                // lets the commit go through after the activity state is saved, at the cost of the
                // transaction possibly not being restored.
                fragmentManager.beginTransaction().replace(layoutId, shareFragment, BottomShareFragment.TAG).commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 关闭分享页面
     */
    public static void dismissBottomShare(@NonNull FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            // 关闭上一个分享页面
            BottomShareFragment fragment = (BottomShareFragment) fm.findFragmentByTag(BottomShareFragment.TAG);
            if (fragment != null) {
                fragment.closeIfIdle();
            }
        } catch (Exception e) {
        }
    }

    public static void showOpaqueBottomShare(@NonNull FragmentActivity activity, @NonNull final ShareArgsBean shareArgsBean, final int layoutId) {
        showBottomShareInternal(activity, shareArgsBean, layoutId, false);
    }

    public static boolean isBottomShareVisible(@NonNull FragmentActivity activity) {
        if (activity == null) {
            return false;
        }
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            BottomShareFragment fragment = (BottomShareFragment) fm.findFragmentByTag(BottomShareFragment.TAG);
            if (fragment != null) {
                // isVisible needs the fragment to be added, not hidden, and its view attached and
                // visible.
                return fragment.isVisible();
            }
        } catch (Exception e) {
        }
        return false;
    }
}
