/*
 * Holds one current PlayerHost and its MediaBean for a feed RecyclerView, and applies start, stop,
 * pause, release and reuse to that player. As a ViewFilter, accept makes any PlayerHost view it
 * receives the current player. playVisibleItem scans the visible rows for a player showing the
 * same video and media id as the global PlayerHolder, and adopts it if it is prepared and not
 * complete. On that path, PlayerHolder's shared playing state is cleared afterwards.
 * setCurrentPlayer keeps currentMedia in step with currentPlayer, and most methods stop listeners
 * before changing playback.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.RepostMVBean;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.feedline.listener.FeedlineListener;
import com.renvozo.meipaimv.community.feedline.media.player.PlayerHelper;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.viewholder.BaseMediaViewHolder;
import com.renvozo.meipaimv.community.feedline.viewholder.FollowViewHolder;
import com.renvozo.meipaimv.community.feedline.viewholder.PlaceholderViewHolder;
import com.renvozo.meipaimv.community.widget.ViewFilter;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.player.VideoPlayer;
import com.renvozo.meipaimv.util.UrlUtils;

import java.util.List;

/**
 * feedline相关统一管理器
 */
class FeedPlayerManager extends ViewFilter implements FeedlineListener {
    private final RecyclerView recyclerView;

    private List<FeedlineListener> listeners;

    private PlayerHost currentPlayer;
    /**
     * Derived from currentPlayer by setCurrentPlayer; isSameMedia compares media ids against it.
     */
    private MediaBean currentMedia;

    /**
     * 构造
     *
     * @param recyclerView 滑动的列表对象
     */
    FeedPlayerManager(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Calls release on each non-null listener; a null list does nothing.
     */
    private void stopListeners() {
        if (listeners != null) {
            for (FeedlineListener listener : listeners) {
                if (listener != null) {
                    listener.release();
                }
            }
        }
    }


    /**
     * release()方法执行结果为：
     * 1.停止当前播放器
     * 2.清空currentPlayer及currentMedia
     */
    @Override
    public void release() {
        // Stops before clearing, so the stopped player is the one that was current.
        if (currentPlayer != null) {
            currentPlayer.stop();
        }
        setCurrentPlayer(null);
        currentMedia = null;
    }

    /**
     * 释放数据项的MV数据
     *
     * @param bean 资源所属的媒体bean
     */
    public void releaseMedia(BaseBean bean) {
        // Only a MediaBean records its id in PlayerHolder, and playVisibleItem later matches
        // candidates against that id. The current player is released with false but stays set as
        // current.
        if (bean instanceof MediaBean) {
            PlayerHolder.setPlayingMediaId(((MediaBean) bean).getId());
        }
        if (currentPlayer != null) {
            currentPlayer.release(false);
        }
    }


    @Override
    public boolean accept(View v) {
        // Stops listeners before the view is examined. A different current player is stopped, then
        // the passed player becomes current. The result comes from ViewFilter.accept.
        stopListeners();

        // 视图为播放器时设为当前播放
        if (v instanceof PlayerHost) {
            PlayerHost player = (PlayerHost) v;
            //当前播放器不是该播放器时，停止当前播放
            if (currentPlayer != null && currentPlayer != player) {
                currentPlayer.stop();
            }
            //设置当前播放
            setCurrentPlayer(player);
            if (currentPlayer != null) {
                currentMedia = currentPlayer.getMediaBean();
            }
        }

        return super.accept(v);
    }


//===============================================单MV自动播放====================================================================================================

    /**
     * 查找显示中的播放视图，若与正在播放的内容一致则复用
     *
     * @param outer 显示中的Item
     * @return true，如果复用了正在播放的视图
     */
    public boolean playVisibleItem(ViewGroup outer) {
        // When reuse is disabled, it returns false without touching PlayerHolder's state.
        if (PlayerHolder.isReuseDisabled()) {
            return false;
        }

        if (outer != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            try {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int startIndex = layoutManager.findFirstVisibleItemPosition();
                int endIndex = layoutManager.findLastVisibleItemPosition();
                int index = startIndex;
                //检查可见range上的item
                while (index <= endIndex) {
                    // Skips negative positions, such as RecyclerView.NO_POSITION (-1) returned
                    // when nothing is visible.
                    if (index >= 0) {
                        View topChild = layoutManager.findViewByPosition(index);
                        PlayerHost player = null;
                        if (topChild != null) {
                            Object holder = topChild.getTag();
                            //公用默认的placeholder
                            if (holder instanceof PlaceholderViewHolder) {
                                FollowViewHolder feedVideoHolder = ((PlaceholderViewHolder) holder).contentHolder;
                                if (null != feedVideoHolder) {
                                    //与正在播放的视频地址一致时，释放当前播放器
                                    boolean isSamePlayer = feedVideoHolder.getPlayerHost().getVideoPath()
                                            != null && PlayerHolder.getPlayingVideoUrl() != null
                                            && UrlUtils.stripQuery(feedVideoHolder.getPlayerHost().getVideoPath()).equals(UrlUtils.stripQuery(PlayerHolder.getPlayingVideoUrl()));
                                    if (isSamePlayer) {
                                        // A matching URL stops and clears the manager's own
                                        // current player before adoption is decided.
                                        release();
                                    }
                                    RepostMVBean bean = (RepostMVBean) feedVideoHolder.getPlayerHost().getExtra(TagKeys.repostCheckKey);

                                    // Passes when no playing id is recorded; otherwise the row's
                                    // repost bean id must equal it.
                                    isSamePlayer &= PlayerHolder.getPlayingMediaId() == null || (bean != null && bean.getId() != null && PlayerHolder.getPlayingMediaId().longValue() == bean.getId());

                                    boolean isPrepared = false;
                                    boolean isComplete = false;
                                    if (isSamePlayer) {
                                        isPrepared = feedVideoHolder.getPlayerHost().isPrepared();
                                        isComplete = feedVideoHolder.getPlayerHost().isComplete();
                                    }
                                    // Only a prepared, unfinished player is adopted. If the global
                                    // player is paused, the adopted player is asked to keep
                                    // playing.
                                    if (isSamePlayer && isPrepared && !isComplete) {
                                        setCurrentPlayer(feedVideoHolder.getPlayerHost());
                                        if (currentPlayer != null) {
                                            currentMedia = currentPlayer.getMediaBean();
                                        }
                                        VideoPlayer audioManager = PlayerHolder.getPlayer();
                                        if (currentPlayer != null && audioManager != null && audioManager.isPaused()) {
                                            currentPlayer.keepPlaying();
                                        }
                                        return true;
                                    }
                                }
                            } else if (holder instanceof BaseMediaViewHolder) {
                                //自带placeholder ViewHolder
                                player = ((BaseMediaViewHolder) holder).getPlayerHost();
                            } else if (holder == null) {
                                //不带placeholder
                                View chatView = topChild.findViewWithTag("MusicalShowVideoView");
                                if (chatView instanceof MediaPlayerTextureView) {
                                    player = (MediaPlayerTextureView) chatView;
                                }
                            }
                            if (player != null) {
                                String videoUrl = null;
                                if (player.getMediaBean() != null) {
                                    videoUrl = player.getMediaBean().getVideo();
                                } else if (player.getMediaBean() != null) {
                                    videoUrl = player.getMediaBean().getVideo();
                                }
                                //这里判断正在播放的数据url是否跟候选对象播放url一致
                                boolean isSamePlayer = videoUrl != null && PlayerHolder.getPlayingVideoUrl() != null
                                        && (UrlUtils.stripQuery(videoUrl).equals(UrlUtils.stripQuery(PlayerHolder.getPlayingVideoUrl())));
                                if (isSamePlayer) {
                                    release();
                                }

                                //具体的mvId比较
                                MediaBean mediaBean = player.getMediaBean();
                                // Also passes when the candidate has no media bean. Example:
                                // playing id 42 with a candidate id of 42 passes; a candidate id
                                // of 7 fails and the loop moves on.
                                isSamePlayer &= mediaBean == null || PlayerHolder.getPlayingMediaId() == null || (PlayerHolder.getPlayingMediaId() == null
                                        || (mediaBean.getId() != null
                                        && PlayerHolder.getPlayingMediaId().longValue() == mediaBean.getId()));
                                boolean isPrepared = false;
                                boolean isComplete = false;
                                if (isSamePlayer) {
                                    isPrepared = player.isPrepared();
                                    isComplete = player.isComplete();
                                }
                                if (isSamePlayer && isPrepared && !isComplete) {
                                    setCurrentPlayer(player);
                                    if (currentPlayer != null) {
                                        currentMedia = currentPlayer.getMediaBean();
                                    }
                                    VideoPlayer audioManager = PlayerHolder.getPlayer();
                                    if (currentPlayer != null && audioManager != null && audioManager.isPaused()) {
                                        currentPlayer.keepPlaying();
                                    }
                                    return true;
                                }
                            }
                        }
                    }

                    index++;
                }

                // Reached only when no visible row was adopted.
                PlayerHolder.release();
            } finally {
                // Runs on every path through the try, including after an adoption, so the global
                // playing URL state and media id are always cleared here.
                PlayerHolder.clear();
                PlayerHolder.setPlayingMediaId(null);
            }
        } else {
            // A null outer or a non-linear layout releases PlayerHolder but does not clear its id.
            PlayerHolder.release();
        }

        return false;
    }

//=============================================单MV自动播放End=====================================================================

//========================================播放器管理相关===============================================================================

    /**
     * 播放所传入的播放器
     *
     * @param player 需要播放的播放器
     * @return true，如果播放成功
     */
    public boolean startPlayer(PlayerHost player) {
        // A null player clears the current player. Returns false when there is no player or it is
        // already playing; otherwise returns the result of start().
        stopListeners();
        setCurrentPlayer(player);
        if (currentPlayer != null && !currentPlayer.isPlaying()) {
            return currentPlayer.start();
        }
        return false;
    }

    /**
     * 判断是否属于同一媒体资源
     *
     * @param player  播放数据项所需的数据源
     * @param isGroup 是否按转发MV比较
     * @return {true} 属于 {false} 不属于
     */
    public boolean isSameMedia(PlayerHost player, boolean isGroup) {
        // Placeholder comparisons use repost ids only and ignore playing state. Media comparisons
        // need equal media ids and a started current player. Example: ids 5 and 5 with isStarted
        // false returns false.
        boolean isSameMedia = player != null && currentPlayer != null;
        boolean isPlaying = false;
        if (isSameMedia && isGroup) {
            RepostMVBean currentRepostMVBean = (RepostMVBean) player.getExtra(TagKeys.repostCheckKey);
            RepostMVBean repostMVBean = (RepostMVBean) currentPlayer.getExtra(TagKeys.repostCheckKey);
            if (currentRepostMVBean == null || repostMVBean == null) {
                return false;
            }
            Long currentSubmitMVId = currentRepostMVBean.getId();
            Long submitMVId = repostMVBean.getId();

            if (currentSubmitMVId != null && submitMVId != null) {
                isSameMedia = currentSubmitMVId.longValue() == submitMVId;
            } else {
                isSameMedia = false;
            }
            return isSameMedia;
        } else if (isSameMedia) {
            isSameMedia = currentMedia != null && currentMedia.getId() != null && player.getMediaBean() != null
                    && player.getMediaBean().getId() != null && currentMedia.getId().longValue() == player.getMediaBean().getId();
            isPlaying = currentPlayer.isStarted();
        }

        return isSameMedia && isPlaying;
    }

    /**
     * 交由PlayerHelper处理当前播放器
     */
    public void recycleCurrent() {
        // Leaves currentPlayer set; PlayerHelper decides what happens to it.
        PlayerHelper.pausePlayer(currentPlayer);
    }

    /**
     * 重新设置当前播放器
     */
    public void setCurrentPlayer(PlayerHost currentPlayer) {
        // currentMedia is reset first, so passing null clears both fields.
        currentMedia = null;
        if (currentPlayer != null) {
            currentMedia = currentPlayer.getMediaBean();
        }
        this.currentPlayer = currentPlayer;
    }


    /**
     * 回收播放器
     *
     * @param clearCurrentIfNeed 是否同时清除当前播放器
     * @param player             待回收的播放器
     */
    public void releasePlayer(PlayerHost player, boolean clearCurrentIfNeed) {
        // A null player is ignored. The current player is cleared before stop, even when it is a
        // different player from the one passed.
        if (player != null) {
            if (clearCurrentIfNeed) {
                setCurrentPlayer(null);
            }
            player.stop();
        }
    }

    /**
     * 如果正在播放，停止当前MV
     */
    public void pauseIfPlaying() {
        // keepPlaying() is evaluated only for a player that is not stopped; a true result leaves
        // it running.
        if (currentPlayer != null && !currentPlayer.isStopped() && !currentPlayer.keepPlaying()) {
            currentPlayer.stop();
        }
    }

    /**
     * 判断当前播放器是否播放中
     */
    public boolean isCurrentPlaying() {
        return currentPlayer != null && currentPlayer.isPlaying();
    }

    /**
     * 判断当前播放器是否处于全屏播放器中
     *
     * @return ture ，全屏播放器播放
     * 否则，返回false
     */
    public boolean isFullScreenMode() {
        // A video mode of 2 counts as full screen; a null current player never does.
        return currentPlayer != null && currentPlayer.getVideoMode() == 2;
    }

    /**
     * 恢复现有的播放器（包含全屏模式）
     *
     * @return true，如果播放成功
     */
    public boolean resumeCurrent() {
        // Like startPlayer, but it keeps the current player instead of replacing it.
        stopListeners();
        if (currentPlayer != null && !currentPlayer.isPlaying()) {
            return currentPlayer.start();
        }
        return false;
    }

    /**
     * 获取当前播放器
     *
     * @return <tt>null</tt>， 如果当前播放器为null
     * <tt>!null</tt>， 当前播放器
     */
    public PlayerHost getCurrentPlayer() {
        return currentPlayer;
    }

    //单条MV播放相关 End

}
