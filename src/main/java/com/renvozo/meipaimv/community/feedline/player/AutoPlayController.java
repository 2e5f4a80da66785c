/*
 * Chooses which feed row's video plays and drives it through a FeedPlayerManager. Scroll events,
 * the public play calls and two Handlers on the constructing thread's Looper all lead to
 * autoPlayVisibleItem. It asks the PlayerPolicy for a view, or else scans the visible rows for the
 * one with the tallest visible part, and passes the result to tryPlayView. tryPlayView finds the
 * row's PlayerHost, keeps media that is already playing, stops the old player and starts the new
 * one when the policy allows. The policy is replaceable and supplies the checks for auto-play,
 * host visibility, play area and blocked playback. attachScrollListener must be called for
 * scrolling to trigger playback.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.media.player.PlayerHelper;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.viewholder.BaseMediaViewHolder;
import com.renvozo.meipaimv.community.feedline.viewholder.PlaceholderViewHolder;
import com.renvozo.meipaimv.community.widget.MPVideoView;
import com.renvozo.meipaimv.community.widget.ViewFilter;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.player.PlaybackControl;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.player.PlayerPolicy;
import com.renvozo.meipaimv.player.PlayerStateListener;
import com.renvozo.meipaimv.util.MobileNetUtils;
import com.renvozo.support.widget.RecyclerListAdapter;
import com.renvozo.support.widget.RecyclerListView;

/**
 * Feedline 自动播放控制器
 * <p>
 * 监听列表滚动，选取可见高度最大的 Item，并通过 {@link FeedPlayerManager} 播放
 */
public class AutoPlayController {
    private final RecyclerListView listView;
    private final BaseFragment fragment;
    private final FeedPlayerManager playerManager;

    /**
     * Never null: the constructor sets it and setPlayerPolicy ignores null.
     */
    @NonNull
    private PlayerPolicy playerPolicy;
    /**
     * Cleared by schedulePlayCheck and set by cancelPendingPlay. The delayed runnable reads it
     * before scanning, so a cancel that arrives between posting and running suppresses the scan.
     */
    private boolean cancelled = false;
    /**
     * Captured at construction and shared by both handlers, so the controller must be built on a
     * thread with a Looper, such as the main thread; posted scans then run on that thread.
     */
    private final Looper looper = Looper.myLooper();

    private final Handler handler = new Handler(looper);

    /**
     * Guards attachScrollListener so a second call adds no second scroll listener.
     */
    private boolean initialized;

    public AutoPlayController(@NonNull BaseFragment fragment, @NonNull RecyclerListView listView) {
        this.fragment = fragment;
        this.listView = listView;
        this.playerManager = new FeedPlayerManager(listView);
        this.playerPolicy = new PlayerStateListener() {

            @Override
            public boolean canAutoPlay() {
                return SettingConfig.isAutoPlayEnabled();
            }
        };
    }

    /**
     * Returns true only when the row's player already shows the same started media or startPlayer
     * succeeds. A full-screen current player blocks any switch. The player comes from a
     * placeholder's contentHolder, from a media holder, or from a child tagged
     * "MusicalShowVideoView" that is a MediaPlayerTextureView, and it must be VISIBLE.
     */
    private boolean tryPlayView(View topChild) {
        if (getPlayerManager() != null && getPlayerManager().isFullScreenMode()) {
            return false;
        }

        PlayerHost player = null;
        if (topChild != null) {
            Object holder = topChild.getTag();
            if (holder instanceof PlaceholderViewHolder) {
                PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
                player = placeholderViewHolder.contentHolder == null ? null
                        : placeholderViewHolder.contentHolder.getPlayerHost();
            } else if (holder instanceof BaseMediaViewHolder) {
                player = ((BaseMediaViewHolder) holder).getPlayerHost();
            } else {
                View chatView = topChild.findViewWithTag("MusicalShowVideoView");
                if (chatView instanceof MediaPlayerTextureView) {
                    player = (MediaPlayerTextureView) chatView;
                }
            }
            // Read before the same-media check so it also decides how an MPVideoView is prepared
            // below.
            boolean canplay = isPlayerEnabled();
            if (player != null && player.getViewVisibility() == View.VISIBLE) {
                // Placeholder rows compare repost ids; other rows compare media ids and also
                // require the current player to be started.
                boolean isSame = getPlayerManager().isSameMedia(player, holder instanceof PlaceholderViewHolder);
                if (isSame) {
                    return true;
                }

                // With auto-play off, the MPVideoView gets its play button set up and shown; with
                // it on, it is prepared for auto-play.
                if (player instanceof MPVideoView) {
                    if (!canplay) {
                        ((MPVideoView) player).initPlayButton(0, true);
                        View playView = ((MPVideoView) player).getPlayButton();
                        if (playView != null) {
                            playView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        player.prepareForAutoPlay();
                    }
                }
                // Releases the previous player and cancels pending scans before the new player can
                // start.
                stopAutoPlay();
                if (isAutoPlayEnabled() && canplay) {
                    // A blocked player leaves nothing playing and the method returns false.
                    boolean networkLimit = playerPolicy.isPlayBlocked(player);
                    if (!networkLimit) {
                        return getPlayerManager().startPlayer(player);
                    }
                } else {
                    // Covers both a host that is not visible and a policy that forbids auto-play.
                    player.getPlayIconView().setVisibility(View.VISIBLE);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 判断Fragment是否显示
     */
    public static boolean isFragmentVisible(BaseFragment fragment) {
        // Every check must pass: not flagged, user-visible hint set, getState() equal to 0, not
        // detached, visible, not hidden and no hidden flag.
        boolean isInValid = fragment.isFlagged();
        boolean isVisibleToViewer = fragment.getUserVisibleHint();
        boolean isOk = fragment.getState() == 0;
        boolean isDetached = fragment.isDetached();
        boolean isVisible = fragment.isVisible();
        boolean isHidden = fragment.isHidden();
        boolean isHiddenFlag = fragment.isHiddenFlag();
        return !isInValid && isVisibleToViewer && !isDetached && isVisible && isOk && !isHidden && !isHiddenFlag;
    }

    private boolean isPlayAllowed(PlaybackControl playbackControl) {
        return playerPolicy.isInPlayArea(listView, playbackControl);
    }

    /**
     * Static, so it is shared by every instance; 0.0f means the dimension has not been loaded yet.
     */
    private static float deviation;

    private void initDeviation() {
        if (deviation == 0.0f) {
            deviation = BaseApplication.getApplication().getResources().getDimension(R.dimen.choose_item_view_deviation);
        }
    }

    private FeedPlayerManager getPlayerManager() {
        return playerManager;
    }

    private RecyclerListView getListView() {
        return listView;
    }

    /**
     * Posts a scan 100 ms later on handler. It resets the cancelled flag first so an earlier
     * cancel does not swallow this check.
     */
    private void schedulePlayCheck() {
        cancelled = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    autoPlayVisibleItem();
                }
            }
        }, 100L);
    }

    /**
     * Clears only handler's queue (the 100 ms scans); messageHandler is cleared by cancelMessages.
     */
    private void cancelPendingPlay() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void cancelMessages() {
        messageHandler.removeCallbacksAndMessages(null);
    }

    private boolean isPlayerEnabled() {
        return playerPolicy.canAutoPlay();
    }

    /**
     * Message 0 cancels any pending 100 ms scan and scans at once. Example: playDelayed(300) posts
     * message 0 for 300 ms and a runnable for 100 ms; the runnable scans at 100 ms, then the
     * message scans again at 300 ms.
     */
    private Handler messageHandler = new Handler(looper) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                cancelPendingPlay();
                autoPlayVisibleItem();
            }
        }
    };

    /**
     * Returns true when a row's player was started or already matched the current media.
     */
    private boolean autoPlayVisibleItem() {
        // 流量提示显示中：停止播放，但保留当前播放器引用
        boolean foundTopChild;
        boolean isTipsShowing = MobileNetUtils.isTipShowing();
        if (isTipsShowing) {
            cancelPendingPlay();
            cancelMessages();
            PlayerHost player = getPlayerManager().getCurrentPlayer();
            // stopAll sets the current player to null; restoring it afterwards also recomputes
            // currentMedia from the restored player.
            stopAll();
            getPlayerManager().setCurrentPlayer(player);
            return false;
        }

        RecyclerListView listView = getListView();
        // 查找可见高度最大的Item
        foundTopChild = isAutoPlayEnabled() && listView.getLayoutManager() instanceof LinearLayoutManager;
        if (foundTopChild) {
            // A view from the policy takes precedence; the scan runs only when the policy returns
            // null.
            View topChild = findPlayerView();
            if (topChild == null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                int startIndex = layoutManager.findFirstVisibleItemPosition();
                int endIndex = layoutManager.findLastVisibleItemPosition();
                int index = startIndex;
                View visibleChild;
                int maxValue = 0;
                Rect r = new Rect();
                Rect listViewRect = new Rect();
                listView.getLocalVisibleRect(listViewRect);
                while (index <= endIndex) {
                    // 顶部位于列表可见区域内且可见高度更大时，更新候选Item
                    if (index >= listView.getHeaderViewsCount()) {
                        visibleChild = layoutManager.findViewByPosition(index);
                        if (visibleChild != null) {
                            visibleChild.getLocalVisibleRect(r);
                            if (r.top <= listViewRect.bottom) { //有效范围内
                                int rectHeight = r.bottom - r.top;
                                // Strict comparison, so on equal heights the earlier row wins.
                                // Example: visible heights of 400 and 600 pick the 600 row.
                                if (rectHeight > maxValue) {
                                    maxValue = rectHeight;
                                    topChild = visibleChild;
                                }
                            }
                        }
                    }
                    index++;
                }
                // 对找到的最大播放框的播放器执行播放动作
                foundTopChild = topChild != null && tryPlayView(topChild);
                // Also reached when no row qualified, so any current player is released.
                if (!foundTopChild) {
                    stopAutoPlay();
                }
            } else {
                foundTopChild = tryPlayView(topChild);
            }

        }
        return foundTopChild;
    }

    private View findPlayerView() {
        return playerPolicy.findPlayView(listView);
    }

    private boolean isAutoPlayEnabled() {
        // Only a host visibility of View.GONE blocks auto-play; VISIBLE and INVISIBLE both allow
        // it.
        boolean isFragmentVisiable = isFragmentVisible(fragment);
        boolean canPlay = true;
        switch (playerPolicy.getHostVisibility()) {
            case View.GONE:
                canPlay = false;
                break;
            default:
                break;
        }
        return isFragmentVisiable && canPlay;
    }

    /**
     * 挂载滚动监听，需在初始化时调用
     */
    public void attachScrollListener() {
        // Also loads the shared deviation dimension on the first call.
        if (initialized) {
            return;
        }
        initialized = true;
        initDeviation();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling goes idle, delayed messages are dropped and the scan runs at
                    // once; during scrolling, onScrolled only releases a player that has left the
                    // play area.
                    cancelMessages();
                    if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        autoPlayVisibleItem();
                    }
                    return;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkScrollPlay();
            }
        });
    }

    /**
     * 释放播放器管理器
     */
    public void releaseBean(BaseBean bean) {
        getPlayerManager().releaseMedia(bean);
    }

    /**
     * 开启播放器
     *
     * @param playerBeanInterface 待播放的播放器
     */
    public void onPlayerStarted(PlayerHost playerBeanInterface) {
        getPlayerManager().startPlayer(playerBeanInterface);
    }

    /**
     * 延迟查找可见项并自动播放
     *
     * @param delay 延迟（毫秒）
     */
    public boolean playDelayed(long delay) {
        // Returns true only when auto-play is allowed, the list has items, the policy can
        // auto-play, and either a current player exists or scans were scheduled. An existing
        // player that is not active is resumed; an active one is left untouched.
        if (getListView() == null) {
            return false;
        }

        // For a RecyclerListAdapter the item check uses getBasicItemCount; for other adapters it
        // uses getItemCount.
        boolean canPlay = isAutoPlayEnabled();
        // 如果0项，则停止播放
        canPlay = canPlay && (getListView().getAdapter() instanceof RecyclerListAdapter
                ? ((RecyclerListAdapter) getListView().getAdapter()).getBasicItemCount() > 0 : getListView().getAdapter().getItemCount() > 0);
        if (canPlay) {
            boolean isPlayerValid = isPlayerEnabled();
            if (isPlayerValid) {
                // 已有当前播放器时直接恢复，否则延迟查找可播放项
                FeedPlayerManager controller = getPlayerManager();
                if (controller != null) {
                    PlayerHost playerBeanInterface = controller.getCurrentPlayer();
                    if (playerBeanInterface != null) {
                        if (!playerBeanInterface.isActive()) {
                            controller.resumeCurrent();
                            return true;
                        }
                        return true;
                    }
                }
                //延迟查找并播放
                messageHandler.sendEmptyMessageDelayed(0, delay);
                //短延迟后再次检查
                schedulePlayCheck();
                return true;

            } else {
                // 不能自动播放时，延迟刷新可见项的播放状态
                cancelMessages();
                messageHandler.sendEmptyMessageDelayed(0, delay);
                schedulePlayCheck();
            }
        } else {
            // No items or a host that is not visible stops and releases the current player.
            stopAll();
        }
        return false;

    }

    /**
     * 自动找到当前最合适的Item播放视频
     *
     * @param recyclerView player父view对象
     * @return true，如果切换当前播放视频
     */
    public boolean autoPlayFor(RecyclerListView recyclerView) {
        // Only reuses a visible player that matches the global playing video; it never starts a
        // new one.
        return getPlayerManager().playVisibleItem(recyclerView);
    }

    /**
     * 设置当前播放器
     *
     * @param player 播放器实例
     */
    public void setCurrentPlayerForDelegate(PlayerHost player) {
        getPlayerManager().setCurrentPlayer(player);
    }

    /**
     * 停止所有自动播放
     */
    public boolean stopAll() {
        // Cancels both queues before releasing, so no pending scan restarts playback; always
        // returns true.
        cancelPendingPlay();
        cancelMessages();
        getPlayerManager().release();
        return true;
    }

    /**
     * 返回推荐播放控制器
     */
    public ViewFilter getPlayerController() {
        return getPlayerManager();
    }

    /**
     * 停止所有自动播放
     */
    public boolean stopAutoPlay() {
        return stopAll();
    }

    /**
     * 暂停播放控制
     */
    public void pausePlayback() {
        // Unlike stopAll, the current player reference is kept and only paused if it is playing.
        cancelPendingPlay();
        cancelMessages();
        getPlayerManager().pauseIfPlaying();
    }

    /**
     * 开始播放播放器
     */
    public boolean playNow() {
        return playDelayed(0);
    }

    /**
     * 滚动时回收移出播放区域的当前播放器
     */
    public void checkScrollPlay() {
        // Called on every scroll step. A current player outside the policy's play area is stopped
        // and cleared, unless it is full screen.
        PlayerHost playerBeanInterface = getPlayerManager().getCurrentPlayer();
        if (playerBeanInterface != null && !getPlayerManager().isFullScreenMode()
                && !isPlayAllowed(playerBeanInterface)) {
            //释放
            getPlayerManager().releasePlayer(playerBeanInterface, true);
        }
    }

    /**
     * 判断是否在自动播放中
     */
    public boolean isPlaying() {
        return getPlayerManager().isCurrentPlaying();
    }

    /**
     * 处理当前播放器后，尝试复用可见的播放视图
     */
    public boolean prepareAutoPlay() {
        // Hands the current player to PlayerHelper.pausePlayer, then tries to adopt a visible row
        // whose video matches the global player.
        getPlayerManager().recycleCurrent();
        return getPlayerManager().playVisibleItem(listView);
    }

    public void onHostPause() {
        // PlayerHolder.shouldKeepPlaying true leaves playback running when the host pauses.
        if (!PlayerHolder.shouldKeepPlaying()) {
            pausePlayback();
        }
    }

    public void onFragmentStop() {
        // actionResumed is true when the fragment reports state 4; PlayerHelper.canPlayInFragment
        // decides whether to release.
        boolean actionResumed = fragment != null && fragment.getState() == 4;
        if (PlayerHelper.canPlayInFragment(fragment, getPlayerManager().getCurrentPlayer(), actionResumed)) {
            getPlayerManager().release();
        }
    }

    public void setPlayerPolicy(PlayerPolicy playerPolicy) {
        if (playerPolicy != null) {
            this.playerPolicy = playerPolicy;
        }
    }

    public void releaseCurrent() {
        // Passes the current player to PlayerHelper.resumePlayer; the manager's reference is not
        // changed.
        PlayerHelper.resumePlayer(getPlayerManager().getCurrentPlayer());
    }

    public PlayerHost getCurrentPlayer() {
        return getPlayerManager().getCurrentPlayer();
    }
}
