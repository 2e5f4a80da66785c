/*
 * Binds one media-detail video item: it connects a MediaPlayerTextureView to a shared
 * PlayerEventListener, an optional MediaControlHelper bar, a double-tap like observer and a
 * VideoLocationUpdater that sizes the player. The constructor runs setupPlayer before
 * setupProgressBar. onBindItem later pushes each MediaData into the player, the control bar, the
 * lock overlay and the updater. Scroll offsets arrive through updateLocation, and player events
 * flow back out through VideoItemCallback. onShow and onPause attach and detach the listeners and
 * control bar, and play-count state is reset whenever a different media is bound.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.VideoLandScapeDialogFragment;
import com.renvozo.meipaimv.community.feedline.click.MediaLockOverlay;
import com.renvozo.meipaimv.community.feedline.features.like.ContainerListener;
import com.renvozo.meipaimv.community.feedline.features.like.LikeAnimImageView;
import com.renvozo.meipaimv.community.feedline.features.like.LikeHelper;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.tag.TagKeys;
import com.renvozo.meipaimv.community.feedline.media.ProgressViewHolder;
import com.renvozo.meipaimv.community.feedline.media.MediaControlHelper;
import com.renvozo.meipaimv.community.feedline.media.callback.NetworkMessageListener;
import com.renvozo.meipaimv.community.feedline.media.callback.PlaybackControl;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.community.feedline.utils.MediaCompat;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.statistics.PlayStatsState;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;
import com.renvozo.meipaimv.community.widget.VideoBufferAnimView;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.player.MediaPlayerListener;
import com.renvozo.meipaimv.player.MediaPlayerSurfaceView;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.player.StartPlayListener;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.monitor.trace.TraceLogger;
import com.renvozo.mtplayer.MTMediaPlayer2;

/**
 * Acts as the control bar's FullscreenListener, so controlHelper calls back into onFullscreenEnter
 * and onFullscreenExit; the prepare and seek callbacks do nothing here.
 */
public class VideoItemViewModel extends MediaDetailViewHolder implements MediaControlHelper.FullscreenListener {

    private final FragmentActivity activity;
    private final VideoItemCallback callback;
    /**
     * May be null; onPlayerReady then stops the ready player instead of handing it over.
     */
    private final AutoPlayController autoPlayController;

    private final View videoItemRoot;

    private final MediaPlayerTextureView textureView;
    private final ProgressBar innerProgressBar;
    private final VideoBufferAnimView bufferView;
    private final ConstraintLayout progressView;

    //视频宽高调整逻辑
    private final VideoLocationUpdater locationUpdater;

    /**
     * Created anew on each fullscreen entry; on exit it is dismissed but the field keeps the
     * reference.
     */
    private VideoLandScapeDialogFragment landscapeDialog;

    /**
     * Null when launchParams.media.enableProgressBar is off, which is why every use is
     * null-checked.
     */
    private MediaControlHelper controlHelper;

    /**
     * Only created when MediaDetailConfig.getDialogEnabled() is true at construction; every use is
     * guarded by the same flag.
     */
    private TraceLogger tracer;

    /**
     * Recomputed on each bind from the media owner's id; only when true does tryResumePlayback
     * take over after completion.
     */
    private boolean isSelfMedia = false;
    /**
     * Together these make the like tip appear at most once per bound media, while pendingLikeTip
     * lets a rebind of the same media show it again.
     */
    private boolean playCountNotified = false;
    private boolean pendingLikeTip = false;

    private int position;

    @NonNull
    private final LaunchParams launchParams;

    /**
     * One instance serves as the completion, player-callback, progress, playback-control and
     * start-play listener, so the add and remove helpers register and unregister the same object.
     */
    private final PlayerEventListener playerEventListener = new PlayerEventListener();

    /**
     * 初始化控制组件
     */
    private void bindControlHelper(@NonNull MediaBean mediaBean) {
        //底部控制条
        if (controlHelper != null) {
            // A null time becomes a duration of 0.
            int duration = mediaBean.getTime() != null ? mediaBean.getTime().intValue() : 0;
            float sizeRatio = MediaCompat.getMediaRatio(mediaBean, false);
            // Fullscreen is offered for ratios up to 4/3 except exactly 1.0: for example 0.5625
            // enables it, while 1.0 and 1.5 do not.
            boolean fullscreenEnable = sizeRatio != 1.0f && sizeRatio <= 1.3333334F;
            controlHelper.setDuration(duration);
            controlHelper.setFullscreenEnabled(fullscreenEnable);
            controlHelper.setTextureView(textureView);
        }
    }

    private void updateLockOverlay(@NonNull MediaBean mediaBean) {
        boolean lock = MediaCompat.isLocked(mediaBean);
        // The overlay is created lazily for the first locked media and reused afterwards, so a
        // later unlocked bind calls setLocked(false) on it rather than removing it.
        if (lock && feedItem == null) {
            feedItem = new MediaLockOverlay((ConstraintLayout) itemView, -1, textureView);
        }
        if (feedItem != null) {
            feedItem.setLocked(lock);
        }
    }

    /**
     * 记录上次点击的时间，防止多次触发
     */
    private long lastClickTime;

    @Override
    public void onFullscreenPrepare() {

    }

    @Override
    public void onSeek(long position) {

    }

    @Override
    public void onFullscreenEnter(ProgressViewHolder progressViewHolder, VideoLandScapeDialogFragment.DismissCallback callback) {
        // Returns without showing the dialog when ActivityUtils reports the activity invalid.
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        // The dialog receives the same texture and buffer views plus the updater's last size info,
        // which stays null until updateVideoView has run once.
        landscapeDialog = VideoLandScapeDialogFragment.newInstance(textureView, progressViewHolder, bufferView, locationUpdater.getSizeInfo(), callback);
        landscapeDialog.show(activity.getSupportFragmentManager(), "VideoLandScapeDialogFragment");
    }

    @Override
    public void onFullscreenExit() {
        if (landscapeDialog != null) {
            landscapeDialog.dismissAllowingStateLoss();
        }
        // Re-applies the layout because onBindItem skips updateVideoView while the control bar is
        // in fullscreen.
        if (getMediaData() != null && getMediaData().getMediaBean() != null) {
            locationUpdater.updateVideoView(getMediaData().getMediaBean());
        }
    }

    /**
     * 根据偏移量更新播放器的位置
     */
    public void updateLocation(int offset) {
        if (MediaDetailConfig.getDialogEnabled()) {
            tracer.startTrace("updateVideoViewLocation");
        }

        //更新位置
        this.locationUpdater.updateOffset(offset);

        //当放大的时候，显示播放进度条，缩小的时候，隐藏进度条
        if (locationUpdater.isExpanded()) {
            // isExpanded is true while the offset is below defaultHeight + viewHeight, so the
            // inner bar is visible for smaller offsets and hidden at the full default offset.
            ViewUtils.setVisibilityIfChanged(innerProgressBar, View.VISIBLE);
        } else {
            ViewUtils.setVisibilityIfChanged(innerProgressBar, View.GONE);
        }

        if (MediaDetailConfig.getDialogEnabled()) {
            tracer.endTrace("updateVideoViewLocation");
        }
    }

    /**
     * Order matters: views are looked up first, then the updater is built, then setupPlayer
     * creates likeHelper and registers listeners, and setupProgressBar creates controlHelper, both
     * of which onBindItem relies on.
     */
    public VideoItemViewModel(@NonNull FragmentActivity activity,
                              View root,
                              @NonNull VideoItemCallback callback,
                              int mediaWidth,
                              int mediaOffset,
                              int viewWidth,
                              int viewHeight,
                              AutoPlayController autoPlayController,
                              @NonNull LaunchParams launchParams,
                              int position) {

        super(root, mediaWidth, mediaOffset, launchParams);

        this.launchParams = launchParams;

        this.position = position;

        this.activity = activity;
        this.callback = callback;

        this.autoPlayController = autoPlayController;

        videoItemRoot = root.findViewById(R.id.video_item_root);

        textureView = root.findViewById(R.id.video_view);

        progressView = root.findViewById(R.id.cl_progress_view);

        innerProgressBar = root.findViewById(R.id.video_inner_progress_bar);

        bufferView = root.findViewById(R.id.buffer_view);

        textureView.setBufferAnimView(bufferView);

        //设置底部参考线的位置

        View guideBottom = root.findViewById(R.id.gl_square_bottom);

        // Places the bottom guideline at mediaWidth + mediaOffset + viewWidth from the top; for
        // example 0 + 100 + 1080 gives 1180.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideBottom.getLayoutParams();

        params.guideBegin = mediaWidth + mediaOffset + viewWidth;

        guideBottom.setLayoutParams(params);

        //初始化控制对象
        locationUpdater = new VideoLocationUpdater(this.activity, textureView, viewWidth, viewHeight, mediaOffset, mediaWidth);

        setupPlayer();

        setupProgressBar();

        setupDanmu();

        if (MediaDetailConfig.getDialogEnabled()) {
            tracer = new TraceLogger("VideoItemViewModel", 20L);
        }
    }

    private void addPlayerListeners() {
        if (textureView != null) {
            textureView.addCompletionListener(playerEventListener);
            textureView.addVideoPlayerCallback(playerEventListener);
            textureView.addPlayProgressListener(playerEventListener);
            textureView.addPlaybackControl(playerEventListener);
        }
    }

    private void removePlayerListeners() {
        if (textureView != null) {
            // Playback is stopped before unregistering, so a paused item leaves no running player
            // behind.
            textureView.stopPlayback();
            textureView.removeCompletionListener(playerEventListener);
            textureView.removeVideoPlayerCallback(playerEventListener);
            textureView.removePlayProgressListener(playerEventListener);
            textureView.removePlaybackControl(playerEventListener);

        }
    }

    /**
     * 设置进度条
     */
    private void setupProgressBar() {
        // All control-bar wiring happens in this branch; otherwise controlHelper stays null and
        // the progress view is hidden.
        if (launchParams.media.enableProgressBar) {
            ViewUtils.setVisibilityIfChanged(progressView, View.VISIBLE);
            // Passes this item as the FullscreenListener.
            controlHelper = new MediaControlHelper(2, this);
            ProgressBar progressBar = itemView.findViewById(R.id.video_progress_bar);
            controlHelper.setProgressBar(progressBar);
            ViewStub stub = itemView.findViewById(R.id.vs_video_seek_bar);
            controlHelper.setStubView(stub);

            //简介整体区域的点击事件
            View tophelper = itemView.findViewById(R.id.media_detail_item_bottom_middlelayer);

            View middlelayer = itemView.findViewById(R.id.media_detail_item_bottom_middlelayer);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) middlelayer.getLayoutParams();
            // Sets the tap area to a fifth of the screen height, truncated: a screen height of
            // 1920 gives 383, because 1920 * 0.19999999 is just below 384.
            layoutParams.height = (int) (DisplayUtils.getScreenHeight() * 0.19999999F);
            middlelayer.setLayoutParams(layoutParams);

            View.OnClickListener helperClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that isDoubleClick rejects are ignored, so a quick second tap does not
                    // toggle the controls straight back.
                    if (controlHelper != null && !isDoubleClick()) {
                        controlHelper.toggleOnTap();
                    }
                }
            };
            tophelper.setOnClickListener(helperClickListener);

            //文字介绍区域的点击
            setDescClickListener(helperClickListener);
        } else {
            ViewUtils.setVisibilityIfChanged(progressView, View.GONE);
        }
    }

    /**
     * Single bridge from the player's callbacks to the item: it updates local views and state,
     * then forwards to VideoItemCallback.
     */
    private class PlayerEventListener implements PlaybackControl,
            MediaPlayerSurfaceView.PlayProgressListener, StartPlayListener, MediaPlayerListener, MTMediaPlayer2.OnCompletionListener {

        @Override
        public void onPlay() {

        }

        @Override
        public void onPlayProgress(int position, int duration) {
            // The inner bar is given the raw position reported by the player.
            if (innerProgressBar != null) {
                innerProgressBar.setProgress(position);
            }
            //更新播放进度
            callback.onPlayProgress(position, duration, VideoItemViewModel.this, getMediaData());
        }

        @Override
        public void onVideoSizeChanged(MTMediaPlayer2 mp, int percent, int isCache) {

        }

        /**
         * Passes the event id to the control bar first, then returns whatever the callback
         * answers.
         */
        public boolean onPlayerEvent(int eventId) {
            if (controlHelper != null) {
                controlHelper.onError(eventId);
            }
            return callback.onPlayerEvent(eventId);
        }

        @Override
        public boolean onCompletion(MTMediaPlayer2 mtmp) {
            // When tryResumePlayback does not take over (not the user's own media, or no
            // duration), the player is re-enabled and restarted, so such media replay even though
            // looping is turned off in setupPlayer.
            if (!tryResumePlayback()) {
                if (!textureView.isEnabled()) {
                    textureView.setEnabled(true);
                }
                textureView.startPlayback();
            }
            return false;
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {

        }

        /**
         * Reports preparation first. When the play count equals 2 and no tip was shown for this
         * media yet, it shows the like tip and marks it pending so a rebind of the same media
         * restores it. The count is passed on in every case.
         */
        @Override
        public void onCompletion() {
            callback.onPlayPrepared(textureView);
            if (textureView.getPlayCount() == 2 && !playCountNotified) {
                VideoItemViewModel.this.playCountNotified = true;
                VideoItemViewModel.this.pendingLikeTip = true;
                getInfoLayout().setLikeTipVisible(true);
            }
            callback.onPlayCounted(VideoItemViewModel.this, getMediaData(), textureView.getPlayCount());
        }

        @Override
        public void onStartPlay(boolean isConnected) {
            // Reads the position that onBindItem stored under detailPositionKey; a player with no
            // such tag reports nothing.
            if (textureView != null && textureView.getTag(TagKeys.detailPositionKey) != null) {
                callback.onNetworkChanged((int) textureView.getTag(TagKeys.detailPositionKey));
            }
        }

        @Override
        public void onStart() {

        }

        public void onError() {

        }
    }


    /**
     * Outgoing events: onPlayStopped from network messages, onNetworkChanged from start-play,
     * onItemReset from a first bind onto an inactive player, onPlayPrepared and onPlayCounted from
     * the no-argument completion callback, and onPlayProgress and onPlayerEvent from the listener
     * methods of the same names.
     */
    public interface VideoItemCallback {

        void onPlayStopped();

        void onNetworkChanged(int position);

        void onItemReset();

        void onPlayPrepared(MediaPlayerTextureView view);

        boolean onPlayerEvent(final int event);

        /**
         * 视频播放进度
         */
        void onPlayProgress(int position, int duration, @NonNull VideoItemViewModel viewHolder, MediaData data);

        /**
         * 视频播放完成
         */
        void onPlayCounted(@NonNull VideoItemViewModel viewHolder, MediaData data, int playCount);

    }

    /**
     * Runs once from the constructor and must precede onBindItem, because it creates likeHelper
     * and registers playerEventListener.
     */
    private void setupPlayer() {
        //不再重复播放
        textureView.setLooping(false);
        //设置播放器所在的window
        textureView.setWindow(activity.getWindow());
        // Buffering animation delay of 2000; onShow and onPause reapply the same value.
        textureView.setBufferingAnimStartOffset(2000);
        textureView.ensureCoverView();
        textureView.setOnStartPlayListener(playerEventListener);
        //监听器
        addPlayerListeners();
        //为播放器设置各种回调函数
        textureView.setOnNetworkMessage(new NetworkMessageListener() {


            @Override
            public void onNetworkMessage() {
                if (callback != null) {
                    callback.onPlayStopped();
                }
            }

            @Override
            public void onPlayerReady(PlayerHost playerHost) {

                // Without an AutoPlayController, a player that becomes ready is stopped rather
                // than left playing.
                if (autoPlayController != null) {
                    autoPlayController.onPlayerStarted(playerHost);
                } else {
                    playerHost.stopPlayback();
                }
            }
        });

        this.likeHelper = new MediaDoubleClickObserver(new LikeHelper() {
            @Override
            public void performLike(@Nullable View mediaView) {
                // The double-tap flag is recorded only for a logged-in user, but clickLike on the
                // info layout is called either way.
                if (AccountHelper.isLoggedIn()) {
                    MediaDetailConfig.setDoubleClickLiked(activity);
                }
                if (getInfoLayout() != null) {
                    getInfoLayout().clickLike();
                }
            }

            @Override
            public boolean isLiked(@Nullable View mediaView) {
                // Missing data, a missing bean or a null liked value all count as not liked.
                boolean isLiked = false;
                MediaData data = getMediaData();
                if (data != null && data.getMediaBean() != null) {
                    MediaBean mediaBean = data.getMediaBean();
                    if (mediaBean.getLiked() != null) {
                        isLiked = mediaBean.getLiked();
                    }
                }
                return isLiked;
            }
        });
        likeHelper.setEnabled(false);
        likeHelper.setAnimator(new ContainerListener() {
            @Override
            public void onContainerAttached(ViewGroup container) {
                // Each attached container gets a fresh LikeAnimImageView running the
                // half-scale-and-alpha animation.
                new LikeAnimImageView(container.getContext(), R.anim.anim_half_scale_and_alpha)
                        .showIn(container);
            }
        });
        textureView.attachLikeViews(likeHelper, null);
    }

    private void setupDanmu() {
        if (launchParams.media.enableDanmu) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
        }
    }

    /**
     * 当前视频开始绑定到新的数据的时候调用
     */
    @Override
    public void onBindItem(int position, @NonNull MediaData mediaData, @NonNull LaunchParams launchParams, @NonNull PlayStatsState statsState) {
        MediaBean mediaBean = mediaData.getMediaBean();

        if (mediaBean != null) {
            // Recomputed on every bind, so a reused holder never keeps the flag from earlier
            // media.
            isSelfMedia = mediaBean.getUser() != null && mediaBean.getUser().getId() != null
                    && mediaBean.getUser().getId().longValue() == AccountHelper.getLoginUserId();

            // Rebinding the same media only refreshes the player and restores a pending like tip,
            // keeping the play-count state. A different media rebinds the control bar, swaps the
            // player's media and clears all tip state.
            if (isSameMedia(mediaData)) {
                textureView.refreshPlayer();
                if (pendingLikeTip) {
                    getInfoLayout().setLikeTipVisible(true);
                }
            } else {
                bindControlHelper(mediaBean);      //底部控制条，与数据绑定
                MediaBean oldMediaBean = textureView.getMediaBean();
                textureView.updateMedia(position, mediaBean);
                // onItemReset fires only when the player held no media before and is not active.
                if (callback != null && oldMediaBean == null && !textureView.isActive()) {
                    callback.onItemReset();
                }
                textureView.setStatisticsPlayFrom(launchParams.statistics.playFrom);
                playCountNotified = false;
                pendingLikeTip = false;
                getInfoLayout().setLikeTipVisible(false);
            }
            //设置绑定的位置，这个位置与viewholder的位置可能不一致
            textureView.setTag(TagKeys.detailPositionKey, position);
            //展示播放按钮，如果是自动播放模式的话， 则不展示
            if (!SettingConfig.isAutoPlayEnabled() || !textureView.isActive()) {
                // The play button is shown when autoplay is off or when this player is not the
                // active one.
                textureView.ensurePlayButton();
                textureView.updatePlayButtonVisibility(View.VISIBLE);
            }

            updateLockOverlay(mediaBean);      //设置锁定的信息的变化

            if (controlHelper != null && controlHelper.isInFullscreen()) {
                //全屏时不需要更新位置
            } else {
                //item绑定的时候，计算View的参数
                locationUpdater.updateVideoView(mediaBean);
            }

            if (!textureView.isActive()) {
                // An inactive player's inner bar is zeroed so a recycled item does not show the
                // previous media's progress.
                innerProgressBar.setProgress(0);
            }
        }
    }

    /**
     * 尝试重新播放
     */
    private boolean tryResumePlayback() {
        // Returns true only for the user's own media with a positive duration. A duration of 20
        // (at least 16) seeks to 0 and shows the play button without restarting, while 10 restarts
        // at once. Every other case returns false, and onCompletion then restarts playback itself.
        boolean result = false;
        if (isSelfMedia) {
            final int duration = getMediaDuration();
            if (duration > 0) {
                result = true;
                if (!textureView.isEnabled()) {
                    textureView.setEnabled(true);
                }
                if (duration >= 16) {
                    textureView.seekVideoTo(0L);
                    textureView.ensurePlayButton().getPlayButton().setVisibility(View.VISIBLE);
                } else {
                    textureView.startPlayback();
                }
            }
        }
        return result;
    }

    /**
     * Falls back to 0 when the data, the bean or its time is missing, which makes
     * tryResumePlayback return false.
     */
    private int getMediaDuration() {
        int duration = 0;
        MediaData mediaData = getMediaData();
        if (mediaData != null) {
            MediaBean mediaBean = mediaData.getMediaBean();
            if (mediaBean != null && mediaBean.getTime() != null) {
                duration = mediaBean.getTime();
            }
        }
        return duration;
    }

    @Override
    public void onControlsShow() {
        // The control bar and the bottom comment bar are shown alternately.
        getInfoLayout().hideBottomCommentBar();
    }

    @Override
    public void onControlsHide() {
        getInfoLayout().showBottomCommentBar();
    }

    @Override
    public void onShow() {
        // Attaches the control bar to the texture and re-adds the listeners that onPause removes.
        // onPause does the reverse and also stops playback.
        if (controlHelper != null) {
            controlHelper.attachTexture(textureView);
        }
        //设置为展示spinner缓冲动画，如果缓存超过2s
        textureView.setBufferingAnimStartOffset(2000);
        if (!SettingConfig.isAutoPlayEnabled()) {
            textureView.setVideoModeSpecial();
        } else {
            textureView.resetVideoMode();
        }
        addPlayerListeners();
    }

    @Override
    public void onPause() {
        if (controlHelper != null) {
            controlHelper.detachTexture(textureView);
        }
        // Sets the updater's offset back to -1, so the next updateVideoView starts from the
        // default offset.
        this.locationUpdater.reset();
        textureView.setBufferingAnimStartOffset(2000);
        textureView.notifyActionHandler();
        removePlayerListeners();
    }

    @Override
    protected void onSingleTap() {
        super.onSingleTap();
        // After the base handling, the tap is forwarded to the player's own click handling.
        textureView.performClick();
    }

    @Override
    protected void onDoubleTap2() {
        if (likeHelper != null) {
            likeHelper.onLikeViewsBound(textureView, null, textureView);
        }
    }

    @Override
    public MediaDoubleClickObserver getLikeHelper() {
        return likeHelper;
    }

    /**
     * Returns true when UiHelper.nextAllowedTime(500, lastClickTime) hands back lastClickTime
     * unchanged, and then keeps the stored time. Otherwise it stores the returned time and treats
     * the tap as single. The method is synchronized, so callers read and update lastClickTime one
     * at a time.
     */
    protected synchronized boolean isDoubleClick() {
        boolean doubleClick = false;
        long nowTime = UiHelper.nextAllowedTime(500L, lastClickTime);
        if (nowTime == lastClickTime) {
            doubleClick = true;
        } else {
            lastClickTime = nowTime;
        }
        return doubleClick;
    }

    public void hideProgressControls() {
        if (controlHelper != null) {
            controlHelper.hideControls();
        }
    }

    /**
     * Uses the same tap throttle as the description-area listener.
     */
    public void toggleProgressControls() {
        if (controlHelper != null && !isDoubleClick()) {
            controlHelper.toggleOnTap();
        }
    }

    public void showTitle() {
        // The title changes only from the opposite state, so repeated calls do nothing.
        if (getTitleVisible() == View.GONE) {
            setTitleVisible(View.VISIBLE);
        }
    }

    public void hideTitle() {
        if (getTitleVisible() == View.VISIBLE) {
            setTitleVisible(View.GONE);
        }
    }

    public MediaPlayerTextureView getTextureView() {
        return textureView;
    }

    /**
     * The item's root container; the like gesture and its animation are attached to it.
     */
    public ViewGroup getContentView() {
        return (ViewGroup) videoItemRoot;
    }
}
