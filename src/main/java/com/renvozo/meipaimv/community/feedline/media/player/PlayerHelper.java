/*
 * Null-tolerant static helpers around a PlayerHost: pause and resume forward only when a host
 * exists, and the two checks decide whether playback may start for an activity or for a fragment's
 * activity.
 */
package com.renvozo.meipaimv.community.feedline.media.player;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.renvozo.meipaimv.community.share.ShareDialogActivity;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.util.AppUtils;

public class PlayerHelper {

    public static void pausePlayer(PlayerHost host) {
        if (host != null) {
            host.pause();
        }
    }

    public static boolean canPlayInActivity(Activity activity, PlayerHost host, boolean forShare) {
        boolean canPlay = false;
        if (host != null) {
            String activityClassName = activity.getClass().getName();
            String shareClassName = ShareDialogActivity.class.getName();
            // Playing is allowed when sharing, or when AppUtils.isTopActivity returns false for
            // the array holding the given activity's class name and the share dialog's class name.
            if (forShare || !AppUtils.isTopActivity(new String[]{activityClassName, shareClassName})) {
                canPlay = true;
            }
        }
        return canPlay;
    }

    public static boolean canPlayInFragment(Fragment fragment, PlayerHost host, boolean forShare) {
        boolean canPlay = false;
        // A null fragment yields false without consulting the host.
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            canPlay = canPlayInActivity(activity, host, forShare);
        }
        return canPlay;
    }

    /**
     * 恢复视频播放
     *
     * @param host 执行播放的容器
     */
    public static void resumePlayer(PlayerHost host) {
        if (host != null) {
            host.resume();
        }
    }
}
