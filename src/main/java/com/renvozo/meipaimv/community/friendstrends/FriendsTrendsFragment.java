/*
 * Fragment showing the friends feed list, with pull-to-refresh, load-more at the bottom, video
 * autoplay and empty or offline states. The loader is built with this fragment; the callback
 * methods here put delivered pages into the adapter, the media-detail section and the video
 * preloader, and update the footer and refresh spinner. EventBus events reach the
 * FriendsTrendsView methods through FriendsTrendsEventReceiver and update likes, comments,
 * follows, removals and login. Visibility changes (hidden, user hint, resume) stop or restart
 * autoplay. While the page is not visible, a wanted refresh is recorded by setting the loader's
 * loading flag, and it runs once the page becomes visible again.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.core.FootViewManager;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.bean.RepostMVBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.NetworkRetryChecker;
import com.renvozo.meipaimv.community.feedline.features.like.LikeHelper;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.media.PlayRecordCache;
import com.renvozo.meipaimv.community.feedline.media.VideoPreloader;
import com.renvozo.meipaimv.community.feedline.media.player.PlayerHelper;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.community.feedline.utils.FeedMVHelper;
import com.renvozo.meipaimv.community.feedline.utils.MediaDetailLauncher;
import com.renvozo.meipaimv.community.friendstrends.empty.EmptyViewController;
import com.renvozo.meipaimv.community.friendstrends.event.FriendsTrendsEventReceiver;
import com.renvozo.meipaimv.community.friendstrends.event.FriendsTrendsView;
import com.renvozo.meipaimv.community.friendstrends.state.MediaPlaybackState;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTowerImpl;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaSectionCallback;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDataListUtil;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailArgs;
import com.renvozo.meipaimv.community.push.PayloadBean;
import com.renvozo.meipaimv.community.widget.MPVideoView;
import com.renvozo.meipaimv.event.IntValueHolder;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.MediaBeanHolder;
import com.renvozo.meipaimv.event.MediaHolder;
import com.renvozo.meipaimv.event.UserBeanFlags;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

public class FriendsTrendsFragment extends BaseFragment implements FriendsTrendsCallback, FriendsTrendsView, FriendsTrendsDependency {

    public static String TAG = FriendsTrendsFragment.class.getName();

    /**
     * 保存当前的登陆用户 ID
     */
    private long currentUserId;
    private final FriendsTrendsDataStore feedDataStore = new FriendsTrendsDataStore();
    /**
     * Empty-view controller bound to the root view in initView; refreshEmptyState decides when it
     * shows or hides.
     */
    private final EmptyViewController viewHelper = new EmptyViewController();
    private View rootView;
    private RecyclerListView recyclerListView;
    private FootViewManager footViewManager;
    private SwipeRefreshLayout refreshLayout;
    private FriendsTrendsAdapter adapter;
    /**
     * Its loading flag also marks a pending refresh: refreshFeedState and handleLogin set it while
     * the page is not visible, and the visibility callbacks clear it and refresh.
     */
    private final FriendsTrendsLoader presenter = new FriendsTrendsLoader(this);
    /**
     * Holds a playing flag and the media that handleAction opens in detail. clearData sets the
     * flag, and onCreateView consumes it when it reuses an existing root view.
     */
    private final MediaPlaybackState mediaDetailHelper = new MediaPlaybackState();
    private final FriendsTrendsEventReceiver eventSubscriber = new FriendsTrendsEventReceiver(this);
    /**
     * Handler on the creating thread's looper; onDestroy drops all of its pending messages.
     */
    private final Handler handler = new Handler();
    private MediaDoubleClickObserver likeHelper;

    private ViewGroup networkErrorView;
    /**
     * Created lazily the first time the offline empty state is shown.
     */
    private NetworkErrorHelper errorViewHolder;

    /**
     * Posted to the list in onDataLoaded, so playCurrentVideo runs on a later main-loop pass,
     * after the adapter update has returned.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            playCurrentVideo();
        }
    };

    /**
     * 媒体列表功能分段代理对象
     */
    public MediaListSignalTowerImpl mediaDetailSection = new MediaListSignalTowerImpl(new MediaSectionCallback() {
        @Override
        public void onLoadMore() {
            // The next page is loaded only when the footer allows more; otherwise the section is
            // told the load came back empty.
            if (footViewManager != null && footViewManager.isLoadMoreEnable()) {
                loadData(false);
            } else {
                mediaDetailSection.setLoadEmpty();
            }
        }

        @Override
        public List<MediaData> getMediaList() {
            // Converts the adapter's current feeds on each call, so the section sees removals and
            // appends; it returns null before the adapter exists.
            if (adapter != null) {
                return MediaDataListUtil.fromFeedMVBeans(adapter.getFeeds());
            } else {
                return null;
            }
        }

        @Override
        public void onScrollToMedia(MediaData data) {

            // Lets the media-detail screen bring the matching list row into view by its media id.
            scrollToMedia(data.getDataId());
        }
    });

    /**
     * init the content view
     */
    private void initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The root view is built once and kept for the fragment's lifetime; later onCreateView
        // calls reuse it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.friends_trends_fragment, container, false);
            // When StatusBarUtils reports support, the top padding equals the status bar height;
            // otherwise it is zero. The bottom padding is set to zero either way.
            if (StatusBarUtils.isStatusBarSupported()) {
                rootView.setPadding(rootView.getPaddingLeft(), StatusBarUtils.getStatusBarHeight(), rootView.getPaddingRight(), 0);
            } else {
                rootView.setPadding(rootView.getPaddingLeft(), 0, rootView.getPaddingRight(), 0);
            }
            networkErrorView = (ViewGroup) rootView.findViewById(R.id.fl_network_error);

            ViewGroup topBar = (ViewGroup) rootView.findViewById(R.id.topBar);
            topBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });

            viewHelper.bindView(rootView);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            recyclerListView = (RecyclerListView) rootView.findViewById(R.id.recycler_listview);

            // Its loading and load-more flags gate both scroll-triggered and section-triggered
            // page loads.
            footViewManager = FootViewManager.creator(recyclerListView, new NetworkRetryChecker());

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(true);
                }
            });

            recyclerListView.setOnLastItemVisibleChangeListener(new RecyclerListView.OnLastItemVisibleChangeListener() {
                @Override
                public void onChanged(boolean lastItemVisible) {
                    // Load-more needs four things: the last item has just become visible, no pull
                    // refresh is running, the footer is idle and more pages are allowed. When
                    // offline it shows retry and reports a failed non-refresh load to the section
                    // instead of sending a request.
                    if (lastItemVisible && !refreshLayout.isRefreshing()) {
                        if (footViewManager != null && !footViewManager.isLoading() && footViewManager.isLoadMoreEnable()) {
                            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                                footViewManager.showRetryToRefresh();
                                mediaDetailSection.setLoadError(false, null, null);
                            } else {
                                loadData(false);
                            }
                        }
                    }
                }
            });
            // With no item animator, adapter updates replace rows without transition animations.
            recyclerListView.setItemAnimator(null);
            recyclerListView.setHasFixedSize(true);
            initAdapter();
            recyclerListView.setLayoutManager(LayoutManagerFactory.createLayoutManager(BaseApplication.getApplication(), true));
            recyclerListView.setAdapter(adapter);

            // getLikeFeature returns null until this first view build has run.
            initLikeHelper();
        }
    }

    private void initAdapter() {
        adapter = new FriendsTrendsAdapter(this, recyclerListView, this);
    }

    private void initLikeHelper() {
        // Double-tap like support reads the liked state from the tapped view's tag, either a
        // MediaBean or the media inside a RepostMVBean. A like is performed by clicking that view.
        likeHelper = new MediaDoubleClickObserver(new LikeHelper() {
            @Override
            public boolean isLiked(@Nullable View v) {
                if (v != null) {
                    MediaBean mediaBean = null;
                    if (v.getTag() instanceof MediaBean) {
                        mediaBean = (MediaBean) v.getTag();
                    } else if (v.getTag() instanceof RepostMVBean) {
                        RepostMVBean repostMVBean = (RepostMVBean) v.getTag();
                        if (repostMVBean != null)
                            mediaBean = repostMVBean.getReposted_media();
                    }

                    // A null liked flag counts as not liked, and so do views with a missing or
                    // different tag.
                    if (mediaBean != null && mediaBean.getLiked() != null) {
                        return mediaBean.getLiked();
                    }
                }

                return false;
            }

            @Override
            public void performLike(@Nullable View v) {
                if (v != null) {
                    v.performClick();
                }
            }

        });
    }

    /**
     * Offline, loading stops and the empty state updates; the footer shows retry only for
     * load-more, and the failure goes to the section with the refresh flag. Online, a refresh
     * clears any footer retry, while load-more shows the footer spinner. The loader is then asked
     * for data with the refresh flag.
     */
    private void loadData(boolean refresh) {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            refreshEmptyState();
            presenter.finishLoading();
            if (!refresh) {
                if (footViewManager != null) {
                    footViewManager.showRetryToRefresh();
                }
            }
            hideLoadingState();
            mediaDetailSection.setLoadError(refresh, null, null);
        } else {
            if (refresh) {
                if (footViewManager != null) {
                    footViewManager.hideRetryToRefresh();
                }
            } else {
                if (footViewManager != null) {
                    // Pull-to-refresh is switched off during a footer load, and onLoadFinished
                    // switches it back on.
                    refreshLayout.setEnabled(false);
                    footViewManager.showLoading();
                }
            }
            presenter.requestPage(refresh, 0);
        }
    }

    private void enableRefreshFromBottom() {
        if (footViewManager != null) {
            footViewManager.setRefreshingFromBottomEnable(2);
        }
    }

    private void disableRefreshFromBottom() {
        if (footViewManager != null) {
            footViewManager.setRefreshingFromBottomEnable(3);
        }
    }

    /**
     * The event receiver and media section are registered here and unregistered in onDestroy, so
     * they span the fragment instance rather than each view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().register(eventSubscriber);
        mediaDetailSection.register();
    }

    /**
     * 手动初始化页面数据
     */
    private void initLoad() {
        // if fragment is not attached then return
        Activity activity = getActivity();
        // With no live activity, or when the fragment is not added or is detached, it returns
        // without recording the user or refreshing.
        if (activity == null || activity.isFinishing() || !isAdded() || isDetached()) {
            return;
        }
        // A logged-out user is recorded as id 0.
        if (AccountHelper.isLoggedIn()) {
            currentUserId = AccountHelper.getOauthBean().getUid();
        } else {
            currentUserId = 0;
        }
        presenter.refresh();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept root view is removed from its old parent before it is returned, because a view
        // can have only one parent. If clearData set the playing flag, the loader is stopped and
        // the flag is cleared; this branch loads no data.
        if (rootView != null) {
            // rootView 非空，直接使用
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeViewInLayout(rootView);
            }
            if (mediaDetailHelper.isPlaying()) {
                presenter.finishLoading();
            }
            mediaDetailHelper.setPlaying(false);
        } else {
            // rootView 为空，初始化所有页面
            initView(inflater, container);
            // Only the first creation triggers the initial load.
            initLoad();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(eventSubscriber);
        mediaDetailSection.unregister();
        if (adapter != null) {
            AutoPlayController autoPlayController = adapter.getPlayerController();
            if (autoPlayController != null) {
                autoPlayController.stopAutoPlay();
            }
        }
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A push whose reminder carries a positive friend-feed count makes the list visible; nothing
     * is loaded here.
     */
    @Override
    public void onEventPushInfo(PayloadBean payloadBean) {
        RemindBean remindBean = payloadBean.getMessage();
        if (remindBean != null) {
            int friendfeed = remindBean.getFriendfeed();
            if (friendfeed > 0) {
                if (recyclerListView != null) {
                    recyclerListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hiding stops autoplay and clears resumed, so refreshFeedState defers until later. Showing
     * restarts playback, runs a deferred refresh, and scrolls to the top when the play record has
     * expired and the network is up; scrollToTop also asks the loader for feeds.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        mediaDetailHelper.reset();
        if (isHidden) {
            if (adapter != null && adapter.getPlayerController() != null) {
                adapter.getPlayerController().stopAutoPlay();
            }
            resumed = false;
        } else {
            playCurrentVideo();
            // A true loading flag here marks a refresh deferred while the page was not visible. It
            // is cleared before the refresh runs.
            if (presenter.isLoading()) {
                presenter.setLoading(false);
                presenter.refresh();
            }
            if (PlayRecordCache.isExpired(1)) {
                if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                    scrollToTop();
                }
            }
        }
    }

    /**
     * Tells the controller the host paused, then stops all players when
     * PlayerHelper.canPlayInFragment agrees for the current player.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null && adapter.getPlayerController() != null) {
            adapter.getPlayerController().onHostPause();
        }
        // try pause in Fragment
        if (adapter != null && adapter.getPlayerController() != null) {
            AutoPlayController autoPlayController = adapter.getPlayerController();
            if (PlayerHelper.canPlayInFragment(this, autoPlayController.getCurrentPlayer(), getState() == 4)) {
                autoPlayController.stopAll();
            }
        }
    }

    /**
     * The state is read before super.onResume, so the switch sees the state being resumed from;
     * only states 1, 2 and 4 run the playback and refresh logic.
     */
    @Override
    public void onResume() {
        int oldState = getState();
        super.onResume();
        switch (oldState) {
            case 1:
            case 2:
            case 4:
                // With items in a linear list, autoplay is prepared, and playCurrentVideo runs
                // when that preparation returns false; otherwise the shared player is released.
                if (recyclerListView.getLayoutManager() instanceof LinearLayoutManager && adapter.getBasicItemCount() > 0) {
                    if (!adapter.getPlayerController().prepareAutoPlay()) {
                        playCurrentVideo();
                    }
                } else {
                    PlayerHolder.release();
                }

                // While the page is visible, an expired play record scrolls to the top and
                // reloads; otherwise a refresh deferred by the loading flag runs now.
                if (adapter != null && isPageVisible()) {
                    if (PlayRecordCache.isExpired(1)) {
                        if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                            scrollToTop();
                        }
                    } else {
                        if (presenter.isLoading()) {
                            presenter.setLoading(false);
                            presenter.refresh();
                        }
                    }
                }
                break;
        }
        // The playback state is reset on every resume, whatever the earlier state was.
        mediaDetailHelper.reset();
    }

    /**
     * Becoming visible plays the current video, runs a deferred refresh and may scroll to the top.
     * Becoming invisible pauses the controller and stops all players when PlayerHelper permits;
     * unlike onHiddenChanged, resumed is left unchanged.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            playCurrentVideo();
            if (presenter.isLoading()) {
                presenter.setLoading(false);
                presenter.refresh();
            }
            if (PlayRecordCache.isExpired(1)) {
                if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                    scrollToTop();
                }
            }
        } else {
            if (adapter != null && adapter.getPlayerController() != null) {
                AutoPlayController autoPlayController = adapter.getPlayerController();
                autoPlayController.onHostPause();
                if (PlayerHelper.canPlayInFragment(this, autoPlayController.getCurrentPlayer(), getState() == 4)) {
                    autoPlayController.stopAll();
                }
            }
        }
    }

    /**
     * Collects the non-null media of each feed in order and hands them to VideoPreloader. For
     * feeds [A with media a, B without media, null] it prefetches [a]. The list stays null when no
     * feed has media, and a null or empty input skips the call.
     */
    private void cacheMediaBeans(List<FeedMVBean> list) {
        if (list != null && !list.isEmpty()) {
            List<MediaBean> mediaBeans = null;
            for (int i = 0, size = list.size(); i < size; i++) {
                FeedMVBean feedMVBean = list.get(i);
                if (feedMVBean != null) {
                    MediaBean mediaBean = feedMVBean.getMediaBean();
                    if (mediaBean != null) {
                        if (mediaBeans == null) {
                            mediaBeans = new ArrayList<>();
                        }
                        mediaBeans.add(mediaBean);
                    }
                }
            }
            VideoPreloader.prefetch(mediaBeans);
        }
    }

    /**
     * Both the fragment's own visibility and the user-visible hint must hold before
     * refreshFeedState refreshes immediately.
     */
    private boolean isPageVisible() {
        return this.isVisible() && this.getUserVisibleHint();
    }

    /**
     * An empty action only refreshes, or defers the refresh, and resets the playback state. The
     * media-detail action stops the current video, opens detail with the shared section, then
     * refreshes. The finally block resets the state even if launching throws, and unknown actions
     * only refresh.
     */
    private void handleAction(@Nullable String action) {
        if (TextUtils.isEmpty(action)) {
            refreshFeedState();
            mediaDetailHelper.reset();
        } else {
            try {
                final String actionValue = action;
                switch (actionValue) {
                    case "ACTION_FRIENDS_TRENDS_ENTER_MEDIA_DETAIL": {
                        stopCurrentVideo();
                        MediaDetailArgs arguments = new MediaDetailArgs();
                        // The media must be read here, before the finally block resets
                        // mediaDetailHelper.
                        arguments.media = mediaDetailHelper.getMedia();
                        arguments.playFrom = 2;
                        MediaDetailLauncher.launchMediaDetail(FriendsTrendsFragment.this, arguments, getMediaDetailSection());
                    }
                    break;
                }
                refreshFeedState();
            } finally {
                mediaDetailHelper.reset();
            }
        }
    }

    /**
     * Plays only when the controller exists, AutoPlayController counts the fragment as visible,
     * the list has items and it uses a LinearLayoutManager; otherwise it does nothing.
     */
    public void playCurrentVideo() {
        if (adapter != null && adapter.getPlayerController() != null &&
                AutoPlayController.isFragmentVisible(this) && adapter.getBasicItemCount() != 0 && recyclerListView.getLayoutManager() instanceof LinearLayoutManager) {
            adapter.getPlayerController().playNow();
        }
    }

    public static FriendsTrendsFragment newInstance() {
        final FriendsTrendsFragment fragment = new FriendsTrendsFragment();
        return fragment;
    }

    /**
     * Refreshes now only when the page is visible and resumed. Otherwise it sets the loading flag,
     * which onHiddenChanged, onResume and setUserVisibleHint treat as a refresh to run later.
     */
    private void refreshFeedState() {
        if (isPageVisible() && resumed) {
            presenter.refresh();
        } else {
            presenter.setLoading(true);
        }
    }

    public void showLoginHeader() {
        viewHelper.showEmpty();
    }

    public void hideLoadingState() {
        this.showNetworkError3();
    }

    /**
     * Empties the list and returns the loader to its starting paging state with the loading flag
     * set, so the next visibility event refreshes. setPlaying follows reset, so the flag is true
     * whatever reset clears, and onCreateView stops the loader when it next reuses the view.
     */
    @Override
    public void clearData() {
        if (adapter != null) {
            adapter.clearFeeds();
        }
        mediaDetailHelper.reset();
        mediaDetailHelper.setPlaying(true);
        presenter.finishLoading();
        currentUserId = 0;
        pauseMedia(false);
        presenter.setNoMore(false);
        presenter.setPage(0);
        presenter.setLoading(true);
    }

    /**
     * Players stop only when the list has rows, but the loader is asked for feeds even when the
     * list is empty or not yet built.
     */
    @Override
    public void scrollToTop() {
        if (recyclerListView != null && recyclerListView.getChildCount() > 0) {
            recyclerListView.smoothScrollBy(0, 0);
            recyclerListView.scrollToPosition(0);
            pauseMedia(false);
        }
        presenter.loadFeeds(false);
    }

    /**
     * Players are stopped before and after the removal; playback restarts only when a feed was
     * actually removed and the fragment is resumed.
     */
    @Override
    public void removeMv(long mvId) {
        pauseMedia(true);
        boolean removeSuccess = adapter.removeFeed(mvId);
        if (removeSuccess) {
            pauseMedia(true);
            if (resumed) {
                playCurrentVideo();
            }
        }
    }

    /**
     * Clears the list and records the new user id. Feeds load now when the page is visible and
     * resumed; otherwise the load is deferred through the loading flag. The event's action then
     * runs, which may refresh again or open media detail.
     */
    @Override
    public void handleLogin(LoginEvent event) {
        pauseMedia(false);
        adapter.clearFeeds();
        refreshEmptyState();
        currentUserId = AccountHelper.getOauthBean().getUid();
        presenter.setNoMore(false);
        if (isPageVisible() && resumed) {
            presenter.loadFeeds(false);
        } else {
            presenter.setLoading(true);
        }
        handleAction(event.getAction());
    }

    /**
     * Only an MPVideoView player is prepared for the detail transition; other player types are
     * left as they are.
     */
    private void stopCurrentVideo() {
        if (adapter != null && adapter.getPlayerController() != null) {
            PlayerHost playerHost = adapter.getPlayerController().getCurrentPlayer();
            if (playerHost instanceof MPVideoView) {
                ((MPVideoView) playerHost).prepareEnterMediaDetail();
            }
        }
    }

    public void reloadToTop() {
        scrollToTop();
    }

    @Override
    public void updateComment(MediaHolder messageEvent) {
        final MediaBean msgMedia = messageEvent.getMedia();
        if (msgMedia != null && adapter != null) {
            adapter.updateCommentCount(msgMedia);
        }
    }

    /**
     * A null following flag counts as not following; when the list has no items after the update,
     * the page reloads from the top.
     */
    @Override
    public void updateFollow(UserBeanFlags messageEvent) {
        final UserBean msgUser = messageEvent.getUser();
        if (msgUser != null && msgUser.getId() != null) {
            boolean isFollow = msgUser.getFollowing() != null && msgUser.getFollowing();
            adapter.updateFollowing(msgUser.getId(), isFollow);
            if (adapter != null && adapter.getBasicItemCount() == 0) {
                reloadToTop();
            }
        }
    }

    @Override
    public void updateLike(MediaBeanHolder messageEvent) {
        final MediaBean msgMedia = messageEvent.getMedia();
        if (msgMedia != null && adapter != null) {
            adapter.updateLike(msgMedia);
        }
    }

    /**
     * Value 1 pauses playback, 2 stops all players and 3 plays the current video; any other value
     * is ignored.
     */
    @Override
    public void updatePlay(IntValueHolder messageEvent) {
        switch (messageEvent.getValue()) {
            case 1:
                if (adapter.getPlayerController() != null) {
                    adapter.getPlayerController().pausePlayback();
                }
                break;
            case 2:
                pauseMedia(false);
                break;
            case 3:
                playCurrentVideo();
                break;
        }
    }

    /**
     * Releases the player held for that bean, but only while the list uses a LinearLayoutManager.
     */
    public void notifyBeanChanged(BaseBean baseBean) {
        if (adapter != null && adapter.getPlayerController() != null && recyclerListView.getLayoutManager() instanceof LinearLayoutManager) {
            adapter.getPlayerController().releaseBean(baseBean);
        }
    }

    /**
     * The failure reaches the section with the refresh flag false, and the footer switches to
     * retry.
     */
    @Override
    public void onLoadError(ErrorBean errorBean, APIException e) {
        if (footViewManager != null) {
            footViewManager.showRetryToRefresh();
        }
        mediaDetailSection.setLoadError(false, errorBean, e);
    }

    /**
     * Nothing is updated once the activity is gone or finishing.
     */
    @Override
    public void updateMediaLock(MediaBean info) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (info != null) {
            adapter.updateLocked(info);
        }
    }

    @Override
    public void updateUserInfo(UserBean mUser) {
        adapter.updateUser(mUser);
    }

    /**
     * A null page counts as size 0 and prefetches nothing. Load-more stops the players, turns
     * bottom refresh off and appends; a refresh replaces the list. The section gets the same page,
     * marked as an append for load-more, before the empty state updates and playback is posted.
     */
    @Override
    public void onDataLoaded(List<FeedMVBean> data, boolean isRefresh) {
        int size = data != null ? data.size() : 0;
        boolean needReplace = false;

        cacheMediaBeans(data);

        if (!isRefresh) {
            pauseMedia(false);
            disableRefreshFromBottom();
        } else {
            // With a page size of 20, a refresh returning 7 items turns bottom refresh on, while
            // one returning 20 leaves it unchanged.
            if (size < presenter.getPageSize()) {
                enableRefreshFromBottom();
            }
            needReplace = true;
        }

        adapter.updateFeeds(data, needReplace);
        // 设置刷新列表成功
        mediaDetailSection.setLoadSuccess(!isRefresh, MediaDataListUtil.fromFeedMVBeans(data));

        refreshEmptyState();

        if (recyclerListView != null) {
            recyclerListView.post(playRunnable);
        }
    }

    /**
     * 滚动到目标媒体ID对应的媒体项
     */
    public void scrollToMedia(long mediaId) {
        // Finds the first feed whose media id matches; with one header, the feed at index 3 is row
        // 4. A row that is already laid out scrolls by its top offset to the list top; otherwise
        // the list scrolls smoothly to that position. No match does nothing.
        if (ActivityUtils.isActivityAlive(getActivity()) && recyclerListView != null && adapter != null) {
            List<FeedMVBean> feeds = adapter.getFeeds();
            if (feeds != null) {
                int headerCount = recyclerListView.getHeaderViewsCount();
                for (int i = 0; i < feeds.size(); i++) {
                    final FeedMVBean feedMVBean = feeds.get(i);
                    if (feedMVBean != null && FeedMVHelper.getMediaId(feedMVBean) == mediaId) {
                        View mediaItemView = recyclerListView.getLayoutManager().findViewByPosition(i + headerCount);
                        if (mediaItemView != null) {
                            // 如果该 View 存在，则平滑滚动
                            recyclerListView.smoothScrollBy(0, mediaItemView.getTop());
                        } else {
                            // 如果不存在，则滚动到该位置
                            recyclerListView.smoothScrollToPosition(i + headerCount);
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void refreshEmptyState() {
        // With no items, a logged-in user sees the empty view and a logged-out offline user sees
        // the network error view; a logged-out online user sees no change. With items, both views
        // are hidden.
        if (adapter != null) {
            if (adapter.getBasicItemCount() == 0) {
                if (AccountHelper.isLoggedIn()) {
                    this.showLoginHeader();
                } else {
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                        if (errorViewHolder == null){
                            errorViewHolder = new NetworkErrorHelper();
                        }
                        errorViewHolder.showError(networkErrorView);
                    }
                }
            } else {
                viewHelper.hideEmpty();
                if (errorViewHolder != null) {
                    errorViewHolder.hideError();
                }
            }
        }
    }

    /**
     * Stops every player through the adapter's autoplay controller when both exist.
     */
    @Override
    public void pauseMedia(boolean clearMedia) {
        if (adapter != null) {
            AutoPlayController controller = adapter.getPlayerController();
            if (controller != null) {
                controller.stopAll();
            }
        }
    }

    /**
     * 获取媒体列表共用逻辑接口
     */
    @Override
    public MediaListSignalTower getMediaDetailSection() {
        return mediaDetailSection;
    }

    /**
     * 获取喜欢行为对象
     */
    @Override
    public MediaDoubleClickObserver getLikeFeature() {
        return likeHelper;
    }

    @Override
    public void requestNewData(boolean clearMedia) {
        presenter.loadFeeds(clearMedia);
    }

    /**
     * Undoes the load-more setup from loadData: pull-to-refresh comes back on, the spinner stops,
     * and footer loading and retry are hidden. Nothing happens before the view is built.
     */
    @Override
    public void onLoadFinished() {
        if (footViewManager != null && refreshLayout != null) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(false);
            footViewManager.hideLoading();
            footViewManager.hideRetryToRefresh();
        }
    }

    /**
     * Starts a refresh with the spinner shown unless the footer is already loading; loadData then
     * checks the network.
     */
    @Override
    public void onRefreshStarted() {
        if ((footViewManager == null || !footViewManager.isLoading())
                && refreshLayout != null) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshing(true);
            loadData(true);
        }
    }

    /**
     * 获取列表数据对象
     */
    @Override
    public FriendsTrendsDataStore getDataStore() {
        return feedDataStore;
    }
}
