/*
 * Turns fragment lifecycle and visibility events into calls on an AutoPlayController: delayed
 * plays of 300 ms, stops and pauses. These are gated by fragment state, a notification tips dialog
 * and PlayerHolder's keep-playing flag. Most methods tolerate a null controller, but playIfVisible
 * needs one and scheduleAutoPlay needs a non-null listView and fragment.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.feedline.media.player.PlayerHelper;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.support.widget.RecyclerListAdapter;
import com.renvozo.support.widget.RecyclerListView;

/**
 * 播放调度器
 */
public class PlaybackScheduler {
    private final BaseFragment fragment;
    private final AutoPlayController controller;
    private final RecyclerListView listView;

    /**
     * -1 means no position; setPosition stores a value only while PlayerHolder has a player.
     */
    private int position = -1;

    public PlaybackScheduler(BaseFragment fragment, RecyclerListView listView, AutoPlayController controller) {
        this.fragment = fragment;
        this.controller = controller;
        this.listView = listView;
    }

    /**
     * 延迟执行播放操作
     *
     * @param delay 延迟时间（毫秒）
     */
    private void postPlayDelayed(long delay) {
        if (controller != null) {
            controller.playDelayed(delay);
        }
    }

    /**
     * 检查 Fragment 是否已恢复
     *
     * @return true-已恢复
     */
    private boolean isFragmentResumed() {
        return fragment != null && fragment.isResumed();
    }

    /**
     * 停止当前播放
     */
    private void stopPlayback() {
        if (controller != null) {
            controller.stopAll();
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Reset first so a call made without a global player leaves -1.
        this.position = -1;
        if (PlayerHolder.getPlayer() != null) {
            this.position = position;
        }
    }

    /**
     * 调度自动播放
     *
     * @param triggeredByVisibilityChange 为true且列表无可播放内容时，延迟播放
     */
    public void scheduleAutoPlay(boolean triggeredByVisibilityChange) {
        if (null == controller) {
            return;
        }

        // 第一步：安全暂停当前播放器
        PlayerHelper.pausePlayer(controller.getCurrentPlayer());

        // 第二步：检查是否有弹窗正在显示
        if (shouldPreventAutoPlay()) {
            return;
        }

        // 第三步：检查是否有自动播放前置条件
        boolean hasPlayablePlayer = listView.getAdapter() instanceof RecyclerListAdapter
                && ((RecyclerListAdapter) listView.getAdapter()).getBasicItemCount() > 0
                && PlayerHolder.getPlayer() != null;

        // Example: triggered with 0 basic items leads to playDelayed(300); with items and a global
        // player, nothing is posted.
        if (triggeredByVisibilityChange && !hasPlayablePlayer) {
            // 延迟恢复播放
            postPlayDelayed(300);
        }
    }

    /**
     * 检查是否应该阻止自动播放
     *
     * @return true-阻止自动播放
     */
    private boolean shouldPreventAutoPlay() {
        // 检查是否有弹窗正在显示
        FragmentActivity activity = fragment.getActivity();
        // A missing or finishing activity does not block auto-play.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment tipFragment = fragmentManager.findFragmentByTag("notification_enabled_tips_dialog");
            if (tipFragment instanceof CommonAlertDialogFragment
                    && ((CommonAlertDialogFragment) tipFragment).isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 刷新播放：满足条件时延迟播放，否则暂停当前播放
     *
     * @param reloadingData 是否正在重新加载数据
     * @param autoPlay      是否允许自动播放
     */
    public void refreshPlayback(boolean reloadingData, boolean autoPlay) {
        // Plays only when reloading with auto-play allowed, no mobile-network tip shown and the
        // fragment resumed; otherwise it pauses unless playback must be kept.
        if (autoPlay && reloadingData && !MobileNetUtils.isTipShowing() && isFragmentResumed()) {
            postPlayDelayed(300);
            return;
        }
        stopIfAllowed();
    }

    /**
     * 尝试复用可见的播放视图，否则延迟播放
     */
    public void playIfVisible() {
        // True means a visible row's player was reused; false schedules a full scan instead.
        boolean needPlay = controller.autoPlayFor(listView);
        if (!needPlay) {
            postPlayDelayed(300);
            return;
        }
        PlayerHost player = controller.getCurrentPlayer();
        if (player != null) {
            player.setAutoPlayed(true);
        }
    }

    /**
     * 根据 Fragment 状态决定是否停止当前播放
     *
     * @param force 为true且 Fragment 已附着 Activity 时，按非恢复状态判断
     */
    public void playCurrent(boolean force) {
        PlayerHost playerHost = controller != null ? controller.getCurrentPlayer() : null;
        // Example: force true with an attached activity gives false; force false or no activity
        // gives true.
        boolean actionResumed = fragment.getActivity() == null || !force;
        if (PlayerHelper.canPlayInFragment(fragment, playerHost, actionResumed)) {
            stopPlayback();
        }
    }

    /**
     * 处理 Fragment 显示状态变化
     *
     * @param hidden        true-停止当前播放
     * @param isFrontTicket 传给 {@link #scheduleAutoPlay(boolean)}
     */
    public void onUserVisibilityChanged(boolean hidden, boolean isFrontTicket) {
        // Hiding always stops; showing schedules only for a resumed fragment.
        if (hidden) {
            stopPlayback();
            return;
        }
        if (isFragmentResumed()) {
            scheduleAutoPlay(isFrontTicket);
        }
    }

    /**
     * 未处于保持播放状态时暂停当前播放
     */
    public void stopIfAllowed() {
        // The keep-playing flag is checked first, so it wins even when a controller exists.
        if (PlayerHolder.shouldKeepPlaying() || controller == null) {
            return;
        }
        controller.pausePlayback();
    }
}
