/*
 * Shows a vertically paged list of media items with playback, comments, sharing, likes, follows
 * and swipe tips. Data comes from a list controller built in onCreateView through
 * MediaListPresenter, which reports back through one MediaPlaybackListener; the callbacks then
 * update the adapter, footer, refresh spinner, PlaybackController and comment panel. onCreate must
 * read the launch parameters first, and the controller must exist before initViews, which hands it
 * to the page switcher, adapter and cover preloader. The commentFragment and inputFragment fields
 * are shared state: while either is set, resumePlayback and refreshCurrentHolder keep the info
 * layout and slide-up arrow hidden.
 */
package com.renvozo.meipaimv.community.mediadetail2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.core.FootViewManager;
import com.renvozo.core.OnClickToRetryLoadListener;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.NetworkRetryChecker;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.community.feedline.player.ScrollPlayTrigger;
import com.renvozo.meipaimv.community.feedline.utils.ActivityStackManager;
import com.renvozo.meipaimv.community.feedline.utils.MTURLSpan;
import com.renvozo.meipaimv.community.main.slideup.SlideUpTipManager;
import com.renvozo.meipaimv.community.mediadetail2.base.LifeCycleFragment;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.tip.HintManager;
import com.renvozo.meipaimv.community.mediadetail2.tip.ShownMediaRecord;
import com.renvozo.meipaimv.community.mediadetail2.player.PlaybackController;
import com.renvozo.meipaimv.community.mediadetail2.player.PlaybackFlag;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.CommentFragment;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.InputFragment;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.presenter.CommentActionController;
import com.renvozo.meipaimv.community.mediadetail2.section.media.MediaListAdapter;
import com.renvozo.meipaimv.community.mediadetail2.section.media.MediaListContract.MediaListController;
import com.renvozo.meipaimv.community.mediadetail2.section.media.MediaListContract.MediaPlaybackListener;
import com.renvozo.meipaimv.community.mediadetail2.section.media.cover.CoverPreloaderFactory;
import com.renvozo.meipaimv.community.mediadetail2.section.media.follow.MediaFollowAction;
import com.renvozo.meipaimv.community.mediadetail2.section.media.follow.MediaLikeBinder;
import com.renvozo.meipaimv.community.mediadetail2.section.media.follow.MediaListPresenter;
import com.renvozo.meipaimv.community.mediadetail2.section.media.scroll.MediaScrollHandler;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.MediaDetailViewHolder;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.MediaInfoLayout;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.MediaInfoViewListener;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.VideoItemViewModel;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailLogger;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;
import com.renvozo.meipaimv.community.mediadetail2.util.drag.DragDownToFinish;
import com.renvozo.meipaimv.community.mediadetail2.widget.DragRecyclerView;
import com.renvozo.meipaimv.community.notification.NotificationTips;
import com.renvozo.meipaimv.community.share.BottomShareHelper;
import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.bean.ShareMedia;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.util.monitor.trace.TraceProxy;
import com.renvozo.meipaimv.util.proxy.LifecycleSafeProxy;

import java.util.Locale;

/**
 * Extends LifeCycleFragment so that playerController can be attached with addLifeCycleObserver in
 * onCreateView and detached in onDestroyView.
 */
public class MediaDetailFragment extends LifeCycleFragment {

    /**
     * Read from the "params" argument in onCreate. Most methods reach into its nested groups
     * (comment, statistics, extra, media, playingStatus) directly, so they assume onCreate found
     * it.
     */
    private LaunchParams launchParams;
    /**
     * 评论输入回调
     */
    private CommentInputCallback inputCallback;
    /**
     * 已播放视频的记录
     */
    private final ShownMediaRecord playStateTracker = new ShownMediaRecord();
    /**
     * 评论页
     */
    private CommentFragment commentFragment;
    /**
     * 评论输入页
     */
    private InputFragment inputFragment;
    /**
     * 复制文案弹框
     */
    private CommonAlertDialogFragment alertDialog;
    /**
     * 点赞
     */
    private MediaLikeBinder mediaActionHandler;
    /**
     * 关注
     */
    private MediaFollowAction mediaExtraHandler;
    /**
     * 播放器控制器
     */
    private PlaybackController playerController;
    /**
     * 主页滚动提示控制器
     */
    private HintManager slideTipView;
    /**
     * 翻页控制
     */
    private MediaScrollHandler pageSwitcher;
    /**
     * 主页业务受控器(负责拉取视频数据, 延迟初始化)
     */
    private MediaListController mediaListModel;
    /**
     * 视频列表的适配器
     */
    private MediaListAdapter mediaAdapter;
    /**
     * Pull-to-refresh container, enabled only when launchParams.media.enableRefresh is true.
     * onRefresh without network, onLoadingChanged, onPlayStart and onPlayStop all switch its
     * spinner off.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Footer attached to dragRecyclerView in initViews. Its retry click calls loadMore only when
     * the NetworkRetryChecker passes.
     */
    private FootViewManager footViewManager;
    /**
     * Only onMuteChanged changes its visibility: VISIBLE when muted, GONE otherwise.
     */
    private TextView emptyResultView;
    /**
     * 视图资源
     */
    private View rootView;
    /**
     * Assigned only inside initViews, and only when the activity was alive. Several methods use it
     * without a check, so they rely on initViews having run.
     */
    private DragRecyclerView dragRecyclerView;
    /**
     * 监听器
     */
    private MediaDetailListener detailListener;

    /**
     * 延迟弹出评论用的
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Handles the single message code 1, which onVideoStateChanged posts 800 ms after the
        // first video is shown, with that media's data id in obj. It is cancelled on every media
        // switch and in onDestroyView.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    if (ActivityUtils.isAlive(getActivity()) && mediaListModel != null && launchParams != null) {
                        MediaData mediaData = mediaListModel.getCurrentMedia();
                        // Drops the message unless obj is a Long equal to the current media's id.
                        // Example: posted for id 42, but the user has since moved to id 43, so no
                        // panel opens.
                        if (msg.obj == null || !(msg.obj instanceof Long) || mediaData.getDataId() != (Long) msg.obj) {
                            //视频变化后，需要过滤掉，不能弹出评论
                            break;
                        }

                        // Opens the panel on the launch's reply comment when one with an id was
                        // supplied, wrapped as unknown comment data. Otherwise it opens with no
                        // comment selected.
                        CommentBean commentBean = launchParams.comment.replyCommentBean;
                        if (commentBean != null && commentBean.getId() != null) {
                            CommentData commentData = CommentData.newUnKnownCommentData(commentBean.getId(), commentBean);
                            showCommentPanel(mediaData, commentData);
                        } else {
                            showCommentPanel(mediaData, null);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The params are serialized into the arguments so onCreate can read them back, including after
     * re-creation. The tip manager is kept only in a field, so an instance the system re-creates
     * from its arguments has none until setSlideTipView is called.
     */
    public static MediaDetailFragment newInstance(@NonNull LaunchParams launchParams, @Nullable HintManager slideTipView) {
        MediaDetailFragment instance = new MediaDetailFragment();

        Bundle arg = new Bundle();
        arg.putSerializable("params", launchParams);
        instance.setArguments(arg);

        instance.setSlideTipView(slideTipView);
        return instance;
    }

    /**
     * Builds the callback object through which the presenter drives the UI, then returns the
     * presenter that will call it.
     */
    private MediaListController createMediaListModel(@NonNull Context context, @NonNull LaunchParams launchParams) {
        MediaPlaybackListener listener = new MediaPlaybackListener() {
            @Override
            public void onFirstShow() {
                // Starts the spinner only if it is not already running.
                if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onPositionSelected(int index) {
                if (mediaAdapter != null) {
                    if (MediaDetailConfig.getDialogEnabled()) {
                        MediaDetailLogger.debug("MediaDetailFragment", "showListRemove " + index);
                    }
                    // Closes any open comment panel before telling the adapter the row at index
                    // was removed.
                    dismissCommentPanel();
                    mediaAdapter.notifyItemRemoved(index);
                }
            }

            @Override
            public void onItemRangeChanged(int startIndex, int count) {
                if (mediaAdapter != null && footViewManager != null) {
                    if (MediaDetailConfig.getDialogEnabled()) {
                        MediaDetailLogger.debug("MediaDetailFragment", "showListRefresh");
                    }
                    // The inserted range is announced as a ranged insert, not a full rebind. The
                    // footer is then set to code 3, the same code that onLoadingChanged and
                    // onRefresh use.
                    mediaAdapter.notifyItemRangeInserted(startIndex, count);
                    footViewManager.setRefreshingFromBottomEnable(3);
                }
            }

            @Override
            public void onItemUpdated(int curIndex, int updateIndex, @NonNull MediaData mediaData) {
                // Needs the listener, adapter and model. Without detailListener, update
                // notifications are ignored entirely, including the adapter refresh.
                if (detailListener == null || mediaAdapter == null || mediaListModel == null) {
                    return;
                }

                if (MediaDetailConfig.getDialogEnabled()) {
                    MediaDetailLogger.debug("MediaDetailFragment", String.format(Locale.getDefault(), "showListUpdate cur:%d update:%d", curIndex, updateIndex));
                }
                mediaAdapter.notifyItemChanged(updateIndex);
                // Only when the updated row is the current one does the host hear about it. In
                // that case the row's texture view is re-enabled and playback is restarted if it
                // had stopped.
                if (curIndex == updateIndex) {
                    detailListener.onMediaUpdated(mediaData);

                    RecyclerView.ViewHolder currentVH = dragRecyclerView.findViewHolderForAdapterPosition(curIndex);
                    if (currentVH instanceof VideoItemViewModel) {
                        MediaPlayerTextureView videoView = ((VideoItemViewModel) currentVH).getTextureView();
                        if (videoView != null) {
                            videoView.setEnabled(true);
                            if (!videoView.isPlaying() && playerController != null && playerController.getPlayer() != null) {
                                playerController.getPlayer().playNow();
                            }
                        }
                    }
                }
            }

            @Override
            public void onMediaChanged(MediaData mediaData) {
                // The dialog's negative button finishes the hosting activity. The positive button
                // has no listener and only closes the dialog.
                new CommonAlertDialogFragment.AlertDialogBuilder(BaseApplication.getApplication())
                        .setMessage(R.string.unlike_video_dialog_message)
                        .setNegativeButton(R.string.back_hot, new CommonAlertDialogFragment.ButtonClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (ActivityUtils.isAlive(getActivity())) {
                                    getActivity().finish();
                                }
                            }
                        }).setPositiveButton(R.string.continue_watch, null)
                        .create().show(getChildFragmentManager(), CommonAlertDialogFragment.TAG);
            }

            @Override
            public void onMessage(String message) {
                UiHelper.showDefaultToast(message);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Returns early unless all four objects exist. It stops autoplay, footer code 3,
                // rebinds the whole list and ends the spinner. The comment panel is closed only
                // when isLoading is false.
                if (mediaAdapter == null || footViewManager == null || refreshLayout == null || mediaListModel == null) {
                    return;
                }

                if (MediaDetailConfig.getDialogEnabled()) {
                    MediaDetailLogger.debug("MediaDetailFragment", "showListRefresh");
                }
                if (playerController != null) {
                    playerController.getPlayer().stopAutoPlay();
                }
                footViewManager.setRefreshingFromBottomEnable(3);

                mediaAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);

                if (!isLoading) {
                    dismissCommentPanel();
                }

            }

            @Override
            public void onVideoStateChanged(boolean init, int lastPosition, int curPosition, @NonNull MediaData newMediaData) {
                // Central handler for media switches. The init path starts playback at curPosition
                // and may schedule the delayed comment panel; the switch path records the scroll
                // direction and restarts playback on the new row. Both paths first scroll the list
                // to curPosition and end by notifying detailListener.
                if (dragRecyclerView == null || mediaListModel == null || detailListener == null) {
                    return;
                }

                if (MediaDetailConfig.getDialogEnabled()) {
                    MediaDetailLogger.debug("MediaDetailFragment", String.format(Locale.getDefault(), "showListScrollToPosition init:%b last:%d target:%d",
                            init, lastPosition, curPosition));
                }
                // 切视频时，强制滚动到指定视频
                dragRecyclerView.scrollToPosition(curPosition);
                if (init) {
                    if (playerController != null) {
                        playerController.playAt(curPosition);
                    }
                    // The delayed panel is scheduled only when the launch asked to open comments
                    // and the slide-up tip has already been shown. The media id goes in obj so
                    // handleMessage can discard the message if the media has changed.
                    if (launchParams.comment.openCommentSection && SlideUpTipManager.isTipShown(getActivity())) {
                        Message delayMsg = handler.obtainMessage(1);
                        delayMsg.obj = newMediaData.getDataId();
                        handler.sendMessageDelayed(delayMsg, 800);
                    }
                } else {
                    // Direction is stored for sharing. Example: last 2 and current 3 gives 1; last
                    // 3 and current 2 gives -1; equal positions give 0. shareMedia later passes
                    // this value through fromScroll2.
                    if (lastPosition < curPosition) {
                        //向下滑动
                        launchParams.statistics.scrolled = 1;
                    } else if (lastPosition > curPosition) {
                        //向上滑动
                        launchParams.statistics.scrolled = -1;
                    } else {
                        //未滑动
                        launchParams.statistics.scrolled = 0;
                    }
                    // 需要切换视频
                    if (lastPosition != curPosition) {
                        // Records in MediaDetailConfig that the user slid and when. These are the
                        // flags that later decide whether slide tips appear again.
                        MediaDetailConfig.setSlidUp(context);
                        MediaDetailConfig.setSlideUpLastTime(context);
                        if (slideTipView != null && newMediaData.getMediaBean() != null) {
                            slideTipView.hideAll();
                        }

                        // Cancels a pending delayed panel and closes an open one, so neither can
                        // appear over the new item.
                        handler.removeMessages(1);
                        dismissCommentPanel();
                        // Looks up the row by curPosition without adding the header count,
                        // re-enables its texture view and plays it at once.
                        RecyclerView.ViewHolder currentVH = dragRecyclerView.findViewHolderForAdapterPosition(curPosition);
                        if (currentVH instanceof VideoItemViewModel) {
                            MediaPlayerTextureView videoView = ((VideoItemViewModel) currentVH).getTextureView();
                            if (videoView != null) {
                                videoView.setEnabled(true);
                                playerController.getPlayer().playNow();
                            }
                        }
                    }
                }
                // 通知当前视频变更
                detailListener.onMediaChanged(newMediaData);
            }

            @Override
            public void onPlayStop() {
                // Playback stopping ends any pull-to-refresh spinner.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onMuteChanged(boolean isMute) {
                if (isMute) {
                    emptyResultView.setVisibility(View.VISIBLE);
                } else {
                    emptyResultView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayStart() {
                // Playback starting also ends the spinner, so a refresh that leads straight into
                // playback does not leave it spinning.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onPause() {
                // Shows the footer's loading state only when load-more is enabled and it is not
                // already loading.
                if (footViewManager != null && footViewManager.isLoadMoreEnable() && !footViewManager.isLoading()) {
                    if (MediaDetailConfig.getDialogEnabled()) {
                        MediaDetailLogger.debug("MediaDetailFragment", "showFooterLoading");
                    }
                    footViewManager.showLoading();
                }
            }

            @Override
            public void onResume() {
                if (footViewManager != null) {
                    if (MediaDetailConfig.getDialogEnabled()) {
                        MediaDetailLogger.debug("MediaDetailFragment", "showLoadingMoreFailed");
                    }
                    // Switches the footer to its retry state. Tapping it reaches the retry
                    // listener built in initViews.
                    footViewManager.showRetryToRefresh();
                }
            }

            @Override
            public void onRefreshDone() {
                if (MediaDetailConfig.getDialogEnabled()) {
                    MediaDetailLogger.debug("MediaDetailFragment", "showListEmpty");
                }
                if (mediaAdapter != null) {
                    mediaAdapter.notifyDataSetChanged();
                }
                finishPage();
            }

            @Override
            public void onDestroy() {
                // Dismisses notification tips through the child fragment manager.
                NotificationTips.dismissTips(getActivity(), getChildFragmentManager());
            }

            @Override
            public void onHidden() {
                // Stops every player through the AutoPlayController when hidden; onVisible below
                // restarts with playNow.
                if (playerController != null && playerController.getPlayer() != null) {
                    playerController.getPlayer().stopAll();
                }
            }

            @Override
            public void onVisible() {
                if (playerController != null && playerController.getPlayer() != null) {
                    playerController.getPlayer().playNow();
                }
            }

            @Override
            public void onScrolled() {
                if (footViewManager != null) {
                    if (MediaDetailConfig.getDialogEnabled()) {
                        MediaDetailLogger.debug("MediaDetailFragment", "showListNoMore");
                    }
                    // Sets footer code 2 when the presenter reports a scroll.
                    footViewManager.setRefreshingFromBottomEnable(2);
                }
            }
        };

        // The trace proxy wraps the listener only when MediaDetailConfig.getDialogEnabled() is
        // true. LifecycleSafeProxy always wraps, outermost, before the presenter receives it.
        if (MediaDetailConfig.getDialogEnabled()) {
            listener = (MediaPlaybackListener) TraceProxy.createProxy(listener);
        }
        return MediaListPresenter.create(context, (MediaPlaybackListener) LifecycleSafeProxy.create(context, listener), launchParams);
    }

    /**
     * Optional, but onItemUpdated and onVideoStateChanged return early while it is null. Without
     * it, media switches neither scroll the list nor start playback, and showCommentPanel never
     * displays the panel.
     */
    public void setMediaDetailListener(MediaDetailListener listener) {
        this.detailListener = listener;
    }

    public void setSlideTipView(@Nullable HintManager slideTipView) {
        this.slideTipView = slideTipView;
    }

    /**
     * Builds everything only while the activity is alive. initPlayerController must run before the
     * adapter is created because the adapter receives playerController, and mediaListModel must
     * already exist because it goes to the page switcher, adapter and preloader.
     */
    private void initViews(@NonNull View rootView) {
        if (ActivityUtils.isAlive(getActivity())) {
            FragmentActivity activity = getActivity();

            // 填充数据处理对象
            mediaActionHandler = new MediaLikeBinder(activity, launchParams);
            mediaExtraHandler = new MediaFollowAction(activity, this, launchParams);

            // 刷新设置
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_media_detail);
            // The spinner's end offset clears the status bar, the top tab bar and 8 dp. Example: a
            // 72 px status bar, an 8 dp gap of 24 px at density 3 and a 144 px tab height give 240
            // px.
            int statusBarHeight = StatusBarUtils.getStatusBarHeight();
            int refreshViewSize = DisplayUtils.dip2px(8.0F) + refreshLayout.getResources().getDimensionPixelOffset(R.dimen.main_top_tab_height);
            refreshLayout.setProgressViewOffset(false, refreshLayout.getProgressViewStartOffset(), statusBarHeight + refreshViewSize);
            refreshLayout.setEnabled(launchParams.media.enableRefresh);
            dragRecyclerView = (DragRecyclerView) rootView.findViewById(R.id.rl_media_list);
            // Drag down to leave, where the launch allows it and pull to refresh does not take that drag.
            if (launchParams.extra.enableDragDownToFinish && !launchParams.media.enableRefresh) {
                dragRecyclerView.setDragEvent(new DragDownToFinish(activity, dragRecyclerView));
            }
            // Without network the spinner is stopped at once and an error is shown, with nothing
            // loaded. With network the footer gets code 3 and the model is told to start loading.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                        refreshLayout.setRefreshing(false);
                        //无网络时提示
                        showNetworkError3();
                    } else {
                        if (footViewManager != null) {
                            footViewManager.setRefreshingFromBottomEnable(3);
                        }
                        if (mediaListModel != null) {
                            mediaListModel.setLoadingState(true);
                        }
                    }
                }
            });
            emptyResultView = (TextView) rootView.findViewById(R.id.tv_empty_result);

            // Custom layout manager used to release the list player once after the first matching
            // layout pass.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {

                // Set once and never reset, so the release below happens at most once per layout
                // manager.
                private boolean layoutHandled = false;

                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);

                    // Releases only when a global player exists, a current position is set, and
                    // the first visible row equals that position plus the header count. Example:
                    // with 1 header and current position 0, the first visible row must be 1.
                    if (!layoutHandled && PlayerHolder.getPlayer() != null && playerController != null && playerController.getCurrentPosition() >= 0
                            && dragRecyclerView.getFirstVisiblePosition() == playerController.getCurrentPosition() + dragRecyclerView.getHeaderViewsCount()) {
                        layoutHandled = true;
                        playerController.releaseListPlayer();
                    }
                }
            };
            dragRecyclerView.setLayoutManager(layoutManager);
            // Item size is declared fixed. With no item animator, the notifyItemChanged and
            // notifyItemRemoved calls above rebind rows without change animations.
            dragRecyclerView.setHasFixedSize(true);
            dragRecyclerView.setItemAnimator(null);

            // One checker is shared by every footer retry click, so isConditionPass sees them all.
            final NetworkRetryChecker retryChecker = new NetworkRetryChecker();
            footViewManager = FootViewManager.creator(dragRecyclerView, new OnClickToRetryLoadListener() {

                @Override
                public void onClick(View view) {
                    if (retryChecker.isConditionPass() && mediaListModel != null) {
                        mediaListModel.loadMore();
                    }
                }
            });
            // Footer background comes from a color resource. The loading, retry and no-more texts
            // share one translucent white.
            int footViewBgColor = BaseApplication.getApplication().getResources().getColor(R.color.color2b2938);
            int footTextColor = Color.parseColor("#afffffff");
            FootViewManager.FooterViewUIOptions footViewUIOptions = new FootViewManager.FooterViewUIOptions()
                    .buildFooterViewBgColor(footViewBgColor)
                    .buildLoadingTextColor(footTextColor)
                    .buildRetryTextColor(footTextColor)
                    .buildNoMoreDataTextColor(footTextColor)
                    .buildNoMoreDataText(BaseApplication.getApplication().getResources().getString(R.string.no_more_data_in_media_detail));
            footViewManager.setUIOptions(footViewUIOptions);

            // 播放器控制
            initPlayerController();

            // 翻页控制对象初始化
            pageSwitcher = new MediaScrollHandler(activity, dragRecyclerView, mediaListModel);
            // 初始化视频列表适配器
            mediaAdapter = new MediaListAdapter(activity, dragRecyclerView, mediaListModel, playerController, launchParams);
            // Both callback objects are final fields initialised at construction, so they are
            // already set when the adapter receives them here.
            mediaAdapter.setItemCallback(mediaInfoListener);
            mediaAdapter.setListFeatures(mediaPlayerListener);
            dragRecyclerView.setAdapter(mediaAdapter);

            // 滚动监听
            dragRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE: {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int lastItem = layoutManager.findLastVisibleItemPosition();
                            // Requests more once the last visible position reaches the model's
                            // last position. Example: last position 9 and last visible 9 calls
                            // loadMore; last visible 8 does not.
                            if (mediaListModel != null && lastItem >= mediaListModel.getLastPosition()) {
                                mediaListModel.loadMore();
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            });
            // A second scroll listener that preloads covers from the model's data.
            dragRecyclerView.addOnScrollListener(CoverPreloaderFactory.createPreloader(activity, mediaListModel));
        }
    }

    /**
     * 显示复制文案对话框
     */
    private void showCopyDialog(@NonNull MediaData mediaData) {
        // Only one copy dialog at a time: a non-null alertDialog blocks a new one, and the dismiss
        // listener clears it. Media with no bean shows nothing.
        if (ActivityUtils.isAlive(getActivity())) {
            MediaBean mediaBean = mediaData.getMediaBean();
            if (mediaBean != null && alertDialog == null) {
                final String caption = mediaBean.getCaption();
                int[] stringId = new int[]{R.string.dialog_copy_text};
                alertDialog = new CommonAlertDialogFragment.AlertDialogBuilder(getActivity())
                        .setItems(stringId, new CommonAlertDialogFragment.ButtonClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (ActivityUtils.isAlive(getActivity())) {
                                    // The dialog has a single item, so index 0 is the copy action.
                                    // An empty caption or a missing clipboard service copies
                                    // nothing.
                                    if (which == 0) {
                                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        if (!TextUtils.isEmpty(caption) && clipboard != null) {
                                            // The caption is passed through MTURLSpan.identity
                                            // before it is placed on the clipboard as plain text.
                                            clipboard.setPrimaryClip(ClipData.newPlainText(null, MTURLSpan.identity(caption)));
                                        }
                                    }
                                }
                            }
                        }).create();

                alertDialog.show(getFragmentManager(), "MediaDetailFragment");

                // Clearing the field on dismiss is what allows the next dialog to open.
                alertDialog.setOnDismissListener(new CommonAlertDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        alertDialog = null;
                    }
                });
            }

        }
    }

    /**
     * 显示评论面板
     */
    private void showCommentPanel(@NonNull MediaData mediaData, @Nullable CommentData comment) {
        // Reuses an existing commentFragment, so a panel already built for this media keeps its
        // state. Media with no bean is ignored.
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isAlive(activity)) {
            if (mediaData.getMediaBean() != null) {
                if (commentFragment == null) {
                    commentFragment = CommentFragment.newInstance(mediaData, launchParams, playerController);
                    commentFragment.setListener(commentListener);
                }
                if (comment != null) {
                    // A comment is set only when one is passed; a null argument leaves any earlier
                    // selection in place.
                    commentFragment.setCommentData(comment);
                }

                // The host gets the first chance to display the panel, and it is shown as a bottom
                // dialog only when the host returns false. With no detailListener the fragment is
                // created but never shown, though refreshCurrentHolder still runs.
                if (detailListener != null && !detailListener.onShowComment(commentFragment)) {
                    ViewUtils.showBottomDialog(activity, commentFragment);
                }
                // Hides the current row's info layout and the slide-up arrow while comments are
                // open. resumePlayback shows them again.
                refreshCurrentHolder();
            }
        }
    }

    /**
     * 分享视频逻辑
     */
    private void shareMedia(@NonNull MediaData mediaData, boolean needUnLike, boolean needDelete) {
        if (ActivityUtils.isAlive(getActivity())) {
            MediaBean mediaBean = mediaData.getMediaBean();
            if (mediaBean != null) {
                // Builds share arguments from the bean, the page source and the last scroll
                // direction, then shows the share sheet in the bottom dialog container.
                ShareMedia shareMedia = new ShareMedia(mediaBean, true);

                ShareArgsBean.Builder builder = new ShareArgsBean.Builder(shareMedia)
                        .statisticsPageFrom(launchParams.statistics.shareFrom).fromScroll2(launchParams.statistics.scrolled);
                BottomShareHelper.showBottomShare(getActivity(), builder.build(), R.id.bottom_dialog_container);
            }
        }
    }

    // 判断是否在MediaDetailActivity的首页界面
    private boolean isInDetailActivity() {
        // True only when hosted by MediaDetailActivity and that activity reports it is on the
        // media page. onResume uses it to decide whether to bind the list view.
        FragmentActivity activity = getActivity();
        return (activity instanceof MediaDetailActivity) && ((MediaDetailActivity) activity).isOnMediaPage();
    }

    /**
     * 初始化播放器接口对象
     */
    private void initPlayerController() {
        // The host reads the current media from the model, returning null while the model is
        // absent. The autoplay setting comes from MediaDetailChecks.
        playerController = new PlaybackController(this, dragRecyclerView, new PlaybackController.PlayerHost() {
            @Override
            public boolean isAutoPlayEnabled() {
                return MediaDetailChecks.isAutoPlayEnabled();
            }

            @Override
            public MediaData getMediaData() {
                return mediaListModel != null ? mediaListModel.getCurrentMedia() : null;
            }
        });
        // Whether playback resumes after a pause comes from the launch's keepPlaying flag.
        playerController.setResumeAfterPause(launchParams.playingStatus.keepPlaying);

        ScrollPlayTrigger scrollTrigger = new ScrollPlayTrigger(dragRecyclerView, playerController.getPlayer());
        // Runs each time the scroll-driven player settles on a position.
        scrollTrigger.setListener(new ScrollPlayTrigger.PositionListener() {
            @Override
            public void onPositionSettled(int currentPosition) {
                int offsetFirstPosition = dragRecyclerView.getFirstVisiblePosition();
                int offsetLastPosition = dragRecyclerView.getLastVisiblePosition();
                // The footer state is updated only when exactly one row is visible, that is, when
                // first and last visible positions are equal.
                if (mediaListModel != null && offsetFirstPosition == offsetLastPosition) {
                    mediaListModel.updateFooterState(false, currentPosition);
                }
                if (slideTipView != null) {
                    slideTipView.showDoubleClickTip();
                }
            }
        });
    }

    /**
     * Receives events from the comment panel and routes them to the page switcher, to playback and
     * to the bottom dialog.
     */
    private final CommentFragment.CommentListener commentListener = new CommentFragment.CommentListener() {
        @Override
        public void onSlide(int replyPosition) {
            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug("MediaDetailFragment", "onScrollPage:" + replyPosition);
            }
            if (pageSwitcher != null) {
                // Forwards the panel's reply position to the page switcher when one exists.
                pageSwitcher.onScroll(replyPosition);
            }
        }

        @Override
        public void onStateChanged(int callback) {
            // Code 2 clears the page switcher's view holder; code 3 calls resumePlayback; code 4
            // clears the holder and closes the bottom dialog. Any other code is ignored.
            switch (callback) {
                case 2:
                    if (pageSwitcher != null) {
                        pageSwitcher.clearViewHolder();
                    }
                    break;
                case 3:
                    resumePlayback();
                    break;
                case 4:
                    if (pageSwitcher != null) {
                        pageSwitcher.clearViewHolder();
                    }

                    // 关闭底部弹框
                    ViewUtils.hideBottomDialog(getActivity());
                    break;
                default:
                    break;
            }
        }


        @Override
        public void onTouchEvent(@NonNull MotionEvent event) {
            // Any touch event the panel reports closes it.
            dismissCommentPanel();
        }

    };

    /**
     * Nulling the field matters: showCommentPanel reuses a non-null fragment. Without nulling, the
     * next panel would keep the fragment built for the earlier media.
     */
    private void dismissCommentPanel() {
        if (commentFragment != null) {
            commentFragment.hide();
            commentFragment = null;
        }
    }

    /**
     * 显示回复层
     */
    private void showInputPanel() {
        // Sends a logged-out user to login instead of opening input. It calls getCurrentMedia()
        // without a null check, so current media must exist.
        if (ActivityUtils.isAlive(getActivity())) {
            if (!AccountHelper.isLoggedIn()) {
                launchLogin();
            } else {
                if (mediaListModel.getCurrentMedia().getMediaBean() != null) {
                    // The reply position is the player's current play time, or -1 when there is no
                    // controller. It is stored on the callback and used when the comment is sent.
                    int currentPosition = playerController == null ? -1 : playerController.getCurrentPlayTime();
                    String hint = getString(R.string.say_something);
                    String bottomText = null;
                    // Text left in the current row's bottom bar pre-fills the new input, so an
                    // unsent draft comes back.
                    MediaDetailViewHolder currentHolder = getCurrentViewHolder();
                    if (currentHolder != null) {
                        if (currentHolder.getInfoLayout() != null) {
                            bottomText = currentHolder.getInfoLayout().getBottomBarText();
                        }
                    }
                    // A new InputFragment each time, while the callback is reused. A non-null
                    // inputFragment counts as input showing until onInputResult clears it.
                    inputFragment = InputFragment.newInstance(bottomText, hint);
                    if (inputCallback == null) {
                        inputCallback = new CommentInputCallback();
                    }
                    inputCallback.setReplyPosition(currentPosition);
                    inputFragment.setResultListener(inputCallback);
                    inputFragment.showInput(getActivity());
                }
            }
        }
    }

    /**
     * 视频信息区域的操作回调
     */
    private final MediaInfoViewListener mediaInfoListener = new MediaInfoViewListener() {
        @Override
        public void onMediaInfoAction(@NonNull MediaInfoLayout layout, int actionType, MediaData mediaData) {
            FragmentActivity activity = getActivity();
            // Every action is dropped when isDoubleClick() returns true, when the activity is gone,
            // or when there is no media data.
            if (isDoubleClick() || !ActivityUtils.isAlive(activity) || mediaData == null) {
                return;
            }

            // Routing by action code: 1 and 2 go to the host; 3 handles back; 4 and 6 share; 5
            // opens comments; 7 opens the copy dialog; 8 likes; 18 opens input; 19 toggles
            // progress controls; 25 follows. Other codes are ignored.
            switch (actionType) {
                case 1:
                case 2:
                    if (detailListener != null) {
                        detailListener.onMediaAction(mediaData, actionType);
                    }
                    break;
                case 3: {
                    handleBackPress(activity);
                    break;
                }
                case 4:
                case 6: {
                    // Both flags come from MediaDetailChecks and are passed to shareMedia.
                    boolean needDelete = MediaDetailChecks.hasUnlikeParam(mediaData);
                    boolean needUnLike = MediaDetailChecks.isOtherUsersMedia(mediaData);
                    shareMedia(mediaData, needUnLike, needDelete);
                    break;
                }
                case 5: {
                    showCommentPanel(mediaData, null);
                    break;
                }
                case 7: {
                    showCopyDialog(mediaData);
                    break;
                }
                case 8: {
                    if (mediaActionHandler != null) {
                        mediaActionHandler.bindLike(mediaData, layout);
                    }
                    break;
                }
                case 18: {
                    showInputPanel();
                    break;
                }
                case 19: {
                    // Only video rows have progress controls, so any other holder is left alone.
                    MediaDetailViewHolder holder = getCurrentViewHolder();
                    if (holder instanceof VideoItemViewModel) {
                        ((VideoItemViewModel) holder).toggleProgressControls();
                    }
                }
                break;
                case 25: {
                    if (mediaExtraHandler != null) {
                        mediaExtraHandler.follow(mediaData, layout);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Shows the confirmation dialog only when the model's last position is above 1 and the config
     * still allows the tip. Otherwise, for example with a last position of 1, it finishes at once.
     * The tip is marked shown before display, so it appears at most once per config state.
     */
    public void handleBackPress(@NonNull Activity activity) {
        if (mediaListModel != null && mediaListModel.getLastPosition() > 1 && MediaDetailConfig.shouldShowSlideTip(activity)) {
            MediaDetailConfig.setBackTipDialogShown(activity);
            new CommonAlertDialogFragment.AlertDialogBuilder(getContext())
                    .setMessage(R.string.media_detail_back_dialog_content)
                    .setCancelable(true)
                    .setNegativeButton(R.string.media_detail_back_dialog_cancel, new CommonAlertDialogFragment.ButtonClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The negative button leaves the page through finishPage.
                            finishPage();
                        }
                    })
                    .setPositiveButton(R.string.media_detail_back_dialog_ok, new CommonAlertDialogFragment.ButtonClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The positive button keeps the page open and shows the scroll hint on
                            // the list.
                            if (slideTipView != null && dragRecyclerView != null) {
                                slideTipView.showScrollHint(dragRecyclerView);
                            }
                        }
                    })
                    .create().show(getChildFragmentManager(), CommonAlertDialogFragment.TAG);
        } else {
            finishPage();
        }
    }

    /**
     * 播放器监听
     */
    private final VideoItemViewModel.VideoItemCallback mediaPlayerListener = new VideoItemViewModel.VideoItemCallback() {
        // Counts onPlayCounted calls for the whole life of this callback, across every media
        // played.
        private int startCount;
        // Limits the five-second slide-up tip in onPlayProgress to once per callback instance.
        private boolean slideTipShown = false;

        @Override
        public void onNetworkChanged(int position) {
            if (mediaListModel != null) {
                // The removed index is shifted by the header count, plus one. Example: position 3
                // with 1 header removes index 3.
                mediaListModel.removeItem(position - dragRecyclerView.getHeaderViewsCount() + 1);
            }
        }

        @Override
        public void onPlayStopped() {
            // Any stopped playback turns the autoplay flag back on through PlaybackFlag.
            PlaybackFlag.setAutoPlayEnabled(true);
        }

        @Override
        public boolean onPlayerEvent(int errorCode) {
            // Error 403 shows a retry toast, marks the list as having more and returns false.
            // Every other code returns true.
            if (errorCode == 403) {
                BaseFragment.showLongToastRes(R.string.load_failed_retry_again);
                mediaListModel.setHasMore(true);
                return false;
            }

            return true;
        }

        @Override
        public void onItemReset() {
            // A reset row restarts playback only if the player is not already playing.
            if (playerController != null) {
                AutoPlayController player = playerController.getPlayer();
                if (player != null && !player.isPlaying()) {
                    player.playNow();
                }
            }
        }

        @Override
        public void onPlayPrepared(MediaPlayerTextureView videoView) {
            if (playerController != null) {
                AutoPlayController player = playerController.getPlayer();
                if (player != null) {
                    // Points the autoplay controller at the texture view that just became
                    // prepared.
                    player.setCurrentPlayerForDelegate(videoView);
                }
            }
        }

        @Override
        public void onPlayCounted(@NonNull VideoItemViewModel viewModel, MediaData mediaData, int playPosition) {
            // Incremented before the activity check, so starts are counted even when the activity
            // is gone.
            startCount++;
            FragmentActivity activity = getActivity();
            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.info("MediaDetailFragment", "onPlayStart");
            }

            if (!ActivityUtils.isAlive(activity)) {
                return;
            }

            if (mediaListModel != null && launchParams != null) {
                // For launches from the scheme, only the initially requested media shows its
                // title. The arrow tip appears when the third counted start overall lands on that
                // media.
                if (launchParams.extra.isFromMtmvScheme) {
                    if (launchParams.media.initMediaId == mediaData.getDataId()) {
                        if (startCount == 3) {
                            showSlideUpTip();
                        }
                        viewModel.showTitle();
                    } else {
                        viewModel.hideTitle();
                    }
                }

                if (!mediaListModel.hasMedia()) {
                    // Records the media and play position only when hasMedia() is false. The
                    // record's shown count drives the thresholds below.
                    playStateTracker.markShown(mediaData.getDataId(), playPosition);
                }

                // Non-scheme launches show the arrow tip when more than one position exists, tips
                // are not enabled in config, and the user has not slid recently.
                if (slideTipView != null && !launchParams.extra.isFromMtmvScheme) {
                    if (mediaListModel.getLastPosition() > 1 && !MediaDetailConfig.getTipEnabled() && !MediaDetailConfig.isSlideUpRecent(activity)) {
                        if (MediaDetailConfig.getDialogEnabled()) {
                            MediaDetailLogger.info("MediaDetailFragment", "onPlayStart show slide up arrow tip");
                        }
                        slideTipView.showSlideUpArrowTip(mediaListModel.getSourceId(), -1L, 2);
                    }
                }

                // 播放两个视频后通知可以滑动
                int shownCount = playStateTracker.getShownCount();
                // The host is told sliding is enabled exactly when the shown count reaches 2.
                if (shownCount == 2 && detailListener != null) {
                    detailListener.onSlideEnabled();
                }
                // At exactly 3 shown, with the app in the foreground and no followed user, this
                // only sets the follow-tip flag once; nothing is displayed here.
                if (shownCount == 3) {
                    if (AppUtils.isAppInForeground(activity)) {
                        if (!MediaDetailConfig.hasFollowedUser(activity)) {
                            if (!MediaDetailConfig.isFollowTipShowed(activity)) {
                                MediaDetailConfig.setFollowTipShowed(activity);
                            }
                        }
                    }
                }

                // 未关注作者时显示关注提示
                MediaBean mediaBean = mediaData.getMediaBean();
                // The follow pulse runs only for play positions 1 and 2, and only when the
                // author's following flag is present and false. A null flag is skipped.
                if ((playPosition == 1 || playPosition == 2) && mediaBean != null) {
                    UserBean user = mediaBean.getUser();
                    if (user != null && user.getFollowing() != null && !user.getFollowing()) {
                        viewModel.getInfoLayout().startFollowPulse();
                    }
                }
                // Ends by calling resumePlayback, which shows the info layout again unless a panel
                // is open.
                resumePlayback();
            }
        }

        @Override
        public void onPlayProgress(int lastPosition, int playedTime, @NonNull VideoItemViewModel viewModel, MediaData mediaData) {
            // Once playedTime reaches 5000, the tip is shown once, provided a next position
            // exists, the comment panel is closed, the activity is alive and the user has never
            // slid.
            if (playedTime >= 5000 && !slideTipShown) {
                if (mediaListModel != null && mediaListModel.getLastPosition() >= 1 && slideTipView != null && dragRecyclerView != null) {
                    if (!isCommentPanelShowing() && ActivityUtils.isAlive(getActivity()) && !MediaDetailConfig.hasSlidUp(getActivity())) {
                        slideTipShown = true;
                        slideTipView.showSlideUpTip(dragRecyclerView);
                    }
                }
            }
        }
    };

    /**
     * Marks the arrow tip as shown before displaying it, so later calls do nothing. It passes a 10
     * * 1000L duration and -1 to the tip manager.
     */
    public void showSlideUpTip() {
        FragmentActivity activity = getActivity();
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        if (!MediaDetailConfig.isSlideArrowTipShowed(activity) && slideTipView != null) {
            MediaDetailConfig.setSlideArrowTipShowed(activity, true);
            slideTipView.showSlideUpArrowTip(activity.getResources().getString(R.string.slide_up_load_more_similar_datas), 10 * 1000L, -1);
        }
    }

    /**
     * Hides the current row's info layout and the slide-up arrow. The row is looked up by the
     * model position without the header offset.
     */
    public void refreshCurrentHolder() {
        if (mediaListModel != null) {
            int currentPosition = mediaListModel.getCurrentPosition();
            RecyclerView.ViewHolder currentHolder = dragRecyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (currentHolder instanceof MediaDetailViewHolder) {
                ((MediaDetailViewHolder) currentHolder).hideInfoLayout();
            }
        }

        if (slideTipView != null) {
            slideTipView.setSlideUpArrowVisible(false);
        }
    }

    /**
     * The comment panel counts as showing only when the fragment exists and reports isShowing().
     */
    private boolean isCommentPanelShowing() {
        return commentFragment != null && commentFragment.isShowing();
    }

    private boolean isInputPanelShowing() {
        // Input counts as showing for as long as the field is set; onInputResult clears it whether
        // or not a comment was sent.
        return inputFragment != null;
    }

    private void launchLogin() {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isAlive(activity)) {
            // Login opens on the current window, and only while the activity is alive.
            LoginLauncher.loginOnCurrentWindow(activity);
        }
    }

    /**
     * Adds the header count to the model position before lookup. Example: position 2 with 1 header
     * looks up adapter position 3. Returns null when the row is not laid out or is not a
     * MediaDetailViewHolder.
     */
    private MediaDetailViewHolder getCurrentViewHolder() {
        int currentPosition = mediaListModel.getCurrentPosition();
        RecyclerView.ViewHolder currentHolder = dragRecyclerView.findViewHolderForAdapterPosition(currentPosition + dragRecyclerView.getHeaderViewsCount());
        MediaDetailViewHolder holder = null;
        if (currentHolder instanceof MediaDetailViewHolder) {
            holder = (MediaDetailViewHolder) currentHolder;
        }
        return holder;
    }

    /**
     * Does not drive the player itself. It re-shows the current row's info layout and the slide-up
     * arrow, and only when neither the comment panel nor input is showing.
     */
    public void resumePlayback() {
        // 仅在非评论状态下播放
        if (!isCommentPanelShowing() && !isInputPanelShowing()) {
            if (mediaListModel != null) {
                int currentPosition = mediaListModel.getCurrentPosition();
                RecyclerView.ViewHolder currentHolder = dragRecyclerView.findViewHolderForAdapterPosition(currentPosition);
                if (currentHolder instanceof MediaDetailViewHolder) {
                    ((MediaDetailViewHolder) currentHolder).showInfoLayout();
                }
            }

            if (slideTipView != null) {
                slideTipView.setSlideUpArrowVisible(true);
            }
        }
    }

    /**
     * One instance is reused for every input session, and showInputPanel sets the reply position
     * each time before input opens.
     */
    private class CommentInputCallback implements InputFragment.InputResultListener {
        private int replyPosition;

        public void setReplyPosition(int replyPosition) {
            this.replyPosition = replyPosition;
        }

        @Override
        public void onInputResult(String input, boolean send) {
            // 不论是否发送均置空
            inputFragment = null;
            MediaDetailViewHolder holder = getCurrentViewHolder();
            // Returns early, sending nothing, when there is no model, no current media or no
            // visible current row.
            if (mediaListModel == null || mediaListModel.getCurrentMedia() == null || holder == null) {
                return;
            }

            if (holder instanceof VideoItemViewModel) {
                ((VideoItemViewModel) holder).hideProgressControls();
            }

            // Login is checked again when the result arrives. If the user is logged out, login
            // opens and neither the send nor the draft save happens.
            if (!AccountHelper.isLoggedIn()) {
                launchLogin();
                return;
            }

            if (send) {
                // Sends the comment for the current media with the stored reply position.
                new CommentActionController(getActivity(), mediaListModel.getCurrentMedia(), launchParams).sendCommentWithDuration(input, replyPosition, false);
            }

            // 发送后清空输入的文案, 否则保留输入的文案
            if (send) {
                holder.getInfoLayout().refreshBottomComment();
            } else {
                holder.getInfoLayout().setBottomBarText(input);
            }

            // 不论有没有提交评论均需要恢复播放
            resumePlayback();
        }
    }

    /**
     * Always turns replay-on-end on, and onResume turns it off again. The page closes only when
     * enableFinishActivity is set and the activity is alive. When called from onCreate with no
     * params, both fields are null and nothing happens.
     */
    public void finishPage() {
        if (playerController != null) {
            playerController.setReplayOnEnd(true);
        }

        if (launchParams != null && launchParams.extra.enableFinishActivity && ActivityUtils.isAlive(getActivity())) {
            int deleteCount = ActivityStackManager.finishOlderActivities(getActivity().getClass().getName());
            // When the stack manager call returns 0, this activity is finished directly.
            if (deleteCount == 0) {
                getActivity().finish();
            }
        }
    }

    /**
     * Starts a reload. An open comment panel is hidden, but its reference is kept, so a later
     * showCommentPanel reuses that fragment.
     */
    public void reloadData() {
        if (mediaListModel != null) {
            mediaListModel.setLoadingState(true);
        }
        if (isCommentPanelShowing()) {
            commentFragment.hide();
        }
    }

    /**
     * 回调本页面的一些操作
     */
    public interface MediaDetailListener {
        /**
         * Return true when the host has displayed the panel itself; false makes showCommentPanel
         * show it as a bottom dialog.
         */
        boolean onShowComment(@NonNull CommentFragment fragment);

        /**
         * Receives action codes 1 and 2 from the info area, along with the code.
         */
        void onMediaAction(@NonNull MediaData mediaData, int actionType);

        // 单个视频数据刷新
        void onMediaUpdated(@NonNull MediaData mediaData);

        /**
         * Called from onPlayCounted when the shown count reaches exactly 2.
         */
        void onSlideEnabled();

        // 当前视频变更后的通知
        void onMediaChanged(@NonNull MediaData mediaData);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing params lead to finishPage, which cannot finish anything while launchParams is
        // null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            launchParams = (LaunchParams) bundle.getSerializable("params");
        }

        if (launchParams == null) {
            finishPage();
        } else if (savedInstanceState != null) {
            // 重建时恢复评论页
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.bottom_dialog_container);
            if (fragment != null && fragment instanceof CommentFragment) {
                commentFragment = (CommentFragment) fragment;
                commentFragment.setFragmentManager(getChildFragmentManager());
                commentFragment.setListener(commentListener);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The model and root view are kept across view re-creation, so initViews runs only once
        // per instance. The model must be created first because initViews uses it.
        if (mediaListModel == null) {
            mediaListModel = createMediaListModel(getActivity(), launchParams);
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.media_detail2_fragment, container, false);
            initViews(rootView);
        }

        // Paired with removeLifeCycleObserver in onDestroyView, so each view gets the observer
        // once.
        addLifeCycleObserver(playerController);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops every pending message, including a delayed comment panel, so none fires after the
        // view is gone.
        handler.removeCallbacksAndMessages(null);
        if (mediaListModel != null) {
            // Calls resume on the model when the view is destroyed; onViewCreated calls pause.
            mediaListModel.resume();
        }


        removeLifeCycleObserver(playerController);
    }

    /**
     * 判断按键处理逻辑
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: an open comment panel, then a visible share sheet, then the
        // launch's click-back-finish option. Returning false leaves the key to the caller.
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isAlive(activity)) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isCommentPanelShowing()) {
                    commentFragment.handleBackPress();
                    return true;
                } else if (BottomShareHelper.isBottomShareVisible(getActivity())) {
                    BottomShareHelper.dismissBottomShare(getActivity());
                    return true;
                } else if (launchParams.extra.enableClickBackFinish) {
                    handleBackPress(activity);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Turns replay-on-end back off after finishPage set it.
        if (playerController != null) {
            playerController.setReplayOnEnd(false);
        }

        // Binds the list view only when the host reports it is on the media page;
        // setUserVisibleHint binds it as well.
        if (isInDetailActivity() && mediaListModel != null) {
            mediaListModel.bindListView(dragRecyclerView);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the model already exists. It pauses the model and clears its
        // items once the view is created.
        mediaListModel.pause();
        mediaListModel.clearItems();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May run before onCreateView, hence the null checks. Becoming visible binds the list
        // view, and footer visibility follows the hint each time.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mediaListModel != null) {
            mediaListModel.bindListView(dragRecyclerView);
        }

        // 触发可见信号逻辑
        if (mediaListModel != null) {
            mediaListModel.setFooterVisible(isVisibleToUser);
        }
    }
}
