/*
 * Drives the media detail list: it holds the items in a DataPool, tracks the initial and current
 * positions, and asks the model for per-item detail around the current position. List pages are
 * requested by posting signals through MediaEventPoster and come back as MediaListResult events on
 * the EventBus, matched by signalTowerId, so the loading state is set before posting and cleared
 * in handleLoadResult. Detail loads finish on a worker thread and are handed to the main thread
 * through mainHandler before they touch the list or the view. The inner EventSubscriber,
 * registered in pause and unregistered in resume, applies like, follow, comment and deletion
 * events to matching items and re-renders them.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.follow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.feedline.media.PlayRecordCache;
import com.renvozo.meipaimv.community.feedline.media.VideoPreloader;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.base.DataPool;
import com.renvozo.meipaimv.community.mediadetail2.base.ViewStateHolder;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaDetailEvent;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaListResult;
import com.renvozo.meipaimv.community.mediadetail2.section.media.MediaListContract;
import com.renvozo.meipaimv.community.mediadetail2.section.media.cover.CaptionBinder;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaDetailModel;
import com.renvozo.meipaimv.community.mediadetail2.statistics.PlayStatsState;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailLogger;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;
import com.renvozo.meipaimv.community.share.event.ShareStateEvent;
import com.renvozo.meipaimv.event.IdNameHolder;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.LongHolder;
import com.renvozo.meipaimv.event.LongIdHolder;
import com.renvozo.meipaimv.event.LongValueHolder;
import com.renvozo.meipaimv.event.MediaBeanHolder;
import com.renvozo.meipaimv.event.UserBeanFlags;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.CollectionUtils;
import com.renvozo.meipaimv.util.monitor.trace.TraceProxy;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * List and position state is changed on the main thread; the worker-thread detail callbacks post
 * their work through mainHandler first.
 */
public class MediaListPresenter implements MediaListContract.MediaListController {
    /**
     * Bound to the main looper so detail callbacks can update the list and view there; resume
     * drops every post still queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MediaDetailModel mediaRepository;
    private final MediaListContract.MediaPlaybackListener view;
    private final LaunchParams launchParams;

    /**
     * Shares the presenter's list, view and context, so its handlers act on the same items the
     * presenter shows.
     */
    private final EventSubscriber eventSubscriber;
    /**
     * Tracks both the single page load (startLoading/stopLoading) and the set of media ids with a
     * detail request in flight (markRequesting/markFinished).
     */
    private final ViewStateHolder loadingState;
    /**
     * Ordered items shown by the view; every position passed to the view is an index into this
     * pool.
     */
    private final DataPool<MediaData> mediaList;
    /**
     * Checked for liveness by every event handler before it acts.
     */
    private final Context context;
    /**
     * 初始媒体在列表中的位置
     */
    private int initPosition;
    /**
     * 当前显示的位置
     */
    private int currentPosition = -1;
    /**
     * Lets only the first detail request made for initPosition be marked as not coming from a
     * scroll.
     */
    private boolean initialRequestPending = true;
    /**
     * Lets only the first getMediaExtra call on the initial media report scroll direction 0 as the
     * anchor.
     */
    private boolean initialAnchorPending = true;
    /**
     * Set when a page comes back empty without an error, or when there is no signalTowerId; blocks
     * loadMore and the automatic load in updateFooterState, and is cleared by every refresh
     * result.
     */
    private boolean noMoreData;
    /**
     * Stored by setLoadingState and read by the refresh result: when true, the refreshed list
     * starts at position 0 instead of the current position.
     */
    private boolean forceRefresh = false;

    private MediaListPresenter(@NonNull Context context, @NonNull MediaListContract.MediaPlaybackListener view, @NonNull LaunchParams launchParams) {
        this.loadingState = new ViewStateHolder();
        this.mediaRepository = new MediaDetailModel();
        this.mediaList = new DataPool<>();
        this.view = view;
        this.context = context;
        this.launchParams = launchParams;
        this.eventSubscriber = new EventSubscriber();
    }

    public static MediaListContract.MediaListController create(@NonNull Context context, @NonNull MediaListContract.MediaPlaybackListener view, @NonNull LaunchParams launchParams) {
        MediaListContract.MediaListController presenter = new MediaListPresenter(context, view, launchParams);
        // With the dialog config flag on, the presenter is wrapped by TraceProxy; callers only see
        // the interface either way.
        return MediaDetailConfig.getDialogEnabled() ? (MediaListContract.MediaListController) TraceProxy.createProxy(presenter) : presenter;
    }

    @MainThread
    @Override
    public MediaData getMediaData(int position) {
        return mediaList.get(position);
    }

    /**
     * With items already present, shows loading and reports the current item as stopped; with an
     * empty list, it seeds the list from the launch params when an initial id and list are given,
     * and otherwise starts a network refresh.
     */
    @Override
    public void clearItems() {
        if (!mediaList.isEmpty()) {
            // The lookup may yield null, which is checked before the video state is reported.
            MediaData pendingMediaData = mediaList.get(currentPosition);
            view.onLoadingChanged(true);
            if (pendingMediaData != null) {
                view.onVideoStateChanged(false, currentPosition, currentPosition, pendingMediaData);
            }
        } else {
            // Seeding needs both an initial id other than -1 and a non-empty initial list.
            if (launchParams.media.initMediaId != -1 && !launchParams.media.initMediaList.isEmpty()) {
                LaunchParams.Media media = this.launchParams.media;
                mediaList.addAll(media.initMediaList);
                // Falls back to index 0 when the initial id is not found; e.g. ids [5, 9, 12] with
                // initMediaId 9 give initPosition 1.
                initPosition = 0;
                long value = launchParams.media.initMediaId;
                List<MediaData> list = mediaList.getList();
                for (int i = 0; i < list.size(); i++) {
                    MediaData data = list.get(i);
                    if (data.getDataId() == value) {
                        initPosition = i;
                        break;
                    }
                }
                view.onLoadingChanged(false);
                // Only a first item with a non-zero data id is posted as the signal media.
                if (media.initMediaList.get(0) != null && media.initMediaList.get(0).getDataId() != 0) {
                    MediaEventPoster.postSignalMedia(launchParams, media.initMediaList.get(0));
                }
                // Without a signalTowerId no page result can be matched, so the list is marked
                // complete right away.
                if (TextUtils.isEmpty(launchParams.signalTowerId)) {
                    noMoreData = true;
                    view.onScrolled();
                }
                // Selects the initial item as an init move, which also starts detail loading
                // around it; returning here skips the network refresh.
                updateFooterState(true, initPosition);
                return;
            }
            // Passing true makes the refresh result start from position 0.
            setLoadingState(true);
        }
    }

    /**
     * Flags the dislike button as selected on the item before every list entry with its id is
     * removed.
     */
    public void onMediaDislike(MediaData mediaData) {
        if (mediaData != null) {
            mediaData.getUnlikeParams().setUnlikedButtonSelected(true);
            removeMedia(mediaData.getDataId());
        }
    }

    @Override
    public void bindListView(RecyclerListView recyclerListView) {
    }

    /**
     * Starts a page refresh unless a page load is already running, in which case the view only
     * gets onPlayStart; the posted flag is true only when the list is empty.
     */
    @Override
    public void setLoadingState(boolean forceRefresh) {
        if (loadingState.isLoading()) {
            view.onPlayStart();
        } else {
            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug(TAG, "handleRefresh " + launchParams.signalTowerId);
            }
            this.forceRefresh = forceRefresh;
            // Marked loading before the signal is posted so another refresh or loadMore cannot
            // start until handleLoadResult stops it.
            loadingState.startLoading();
            view.onFirstShow();
            mediaRepository.clear();
            boolean shouldShowLoading = mediaList.isEmpty();
            MediaEventPoster.postSignalFlag(launchParams, shouldShowLoading);
        }
    }

    /**
     * Moves the current position to newPosition, but only for an item with a valid data id;
     * otherwise nothing changes. It reports old and new positions to the view, requests detail for
     * the new item and its neighbours, posts the detail signal and prefetches the next page near
     * the end.
     */
    @Override
    public void updateFooterState(boolean init, int newPosition) {
        MediaData currentMedia = mediaList.get(newPosition);
        if (MediaDetailChecks.hasValidDataId(currentMedia)) {
            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug(TAG + this, String.format(Locale.getDefault(),
                        "handleScrollToPosition init:%b %d", init, newPosition));
            }
            int oldPosition = currentPosition;
            currentPosition = newPosition;

            view.onVideoStateChanged(init, oldPosition, currentPosition, currentMedia);
            // Requests detail for currentPosition-1 through +1 without forcing an online request.
            setHasMore(false);
            MediaEventPoster.postSignalDetail(launchParams, currentMedia);
            // newPosition > size - 3 means one of the last two items; e.g. with 10 items positions
            // 8 and 9 call loadMore.
            if (newPosition > mediaList.size() - 3 && !noMoreData) {
                loadMore();
            }
        }
    }

    /**
     * Direction is 0 for the first call on the initial media, then 1, -1 or 0 as indicatePosition
     * is after, before or equal to the current position; e.g. current 4 and indicate 5 give 1. A
     * null current media leaves the direction unset.
     */
    @Override
    public PlayStatsState getMediaExtra(int indicatePosition) {
        MediaData currentMedia = getCurrentMedia();
        PlayStatsState playstats = new PlayStatsState();
        if (currentMedia != null) {
            long value = launchParams.media.initMediaId;
            if (currentMedia.getDataId() == value && initialAnchorPending) {
                initialAnchorPending = false;
                playstats.setScrollDirection(0);
            } else if (indicatePosition > currentPosition) {
                playstats.setScrollDirection(1);
            } else if (indicatePosition < currentPosition) {
                playstats.setScrollDirection(-1);
            } else {
                playstats.setScrollDirection(0);
            }
        }
        // 不要用此值作为索引使用，还原真实位置需要配合 getTotalCount
        playstats.setIndicateOffset(indicatePosition - getTotalCount());
        return playstats;
    }

    @MainThread
    @Override
    public void loadMore() {
        // Does nothing while any page load is running or after the last page; the page arrives
        // later as a MediaListResult event.
        if (!noMoreData && !loadingState.isLoading()) {
            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug(TAG, "handleLoadMore " + launchParams.signalTowerId);
            }
            loadingState.startLoading();
            view.onPause();
            MediaEventPoster.postSignalReset(launchParams);
        }
    }

    /**
     * Requests detail for the current item and whichever neighbours exist, passing autoRefresh as
     * forceRequestOnline; requestDetailAt skips non-video items and ids already in flight, so
     * repeated calls do not duplicate requests.
     */
    @Override
    public void setHasMore(boolean autoRefresh) {
        // 请求当前位置
        requestDetailAt(currentPosition, autoRefresh);
        // 前一个MediaData的更新
        if (currentPosition > 0) {
            requestDetailAt(currentPosition - 1, autoRefresh);
        }
        // 后一个MediaData的更新
        if (currentPosition < mediaList.size() - 1) {
            requestDetailAt(currentPosition + 1, autoRefresh);
        }
    }

    @Override
    public LaunchParams getLaunchParams() {
        return launchParams;
    }

    /**
     * True only while the current position is still the initial position.
     */
    @Override
    public boolean hasMedia() {
        return initPosition == currentPosition;
    }

    /**
     * Preloads the media beans of up to three items starting at position; with 5 items and
     * position 3 only items 3 and 4 are preloaded. Negative positions and an empty list do
     * nothing.
     */
    @Override
    public void removeItem(int position) {
        if (position > -1) {
            List<MediaData> items = mediaList.getList();
            if (CollectionUtils.isNotEmpty(items)) {
                List<MediaBean> videos = new ArrayList<>();
                for (int i = position; i < Math.min(items.size(), position + 3); i++) {
                    MediaData data = items.get(i);
                    if (data != null) {
                        MediaBean media = data.getMediaBean();
                        if (media != null) {
                            videos.add(media);
                        }
                    }
                }

                if (!videos.isEmpty()) {
                    VideoPreloader.preload(videos);
                }
            }
        }
    }

    @Override
    public void setFooterVisible(boolean visibility) {
        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug(TAG, "isVisibleToUser " + visibility);
        }
        // Detail is re-requested online only when the play record cache reports key 11 as expired
        // and a network is available.
        if (visibility && PlayRecordCache.isExpired(11)
                && NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            setHasMore(true);
        }
    }

    @Override
    public MediaData getCurrentMedia() {
        return mediaList.get(currentPosition);
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getTotalCount() {
        return initPosition;
    }

    @MainThread
    @Override
    public int getLastPosition() {
        // Returns the item count, not the last index.
        return mediaList.size();
    }

    @Override
    public String getSourceId() {
        // Returns the first non-empty next tips text in list order, or null when no item has one.
        for (MediaData data : mediaList.getList()) {
            if (!TextUtils.isEmpty(data.getNextTips())) {
                return data.getNextTips();
            }
        }
        return null;
    }

    /**
     * Subscribes to the EventBus and, under the same expiry and network conditions as
     * setFooterVisible, forces an online detail refresh around the current item.
     */
    @Override
    public void pause() {
        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug(TAG, "onViewCreated");
        }
        eventSubscriber.register();
        if (PlayRecordCache.isExpired(11)
                && NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            setHasMore(true);
        }
    }

    /**
     * Unsubscribes, ends the page loading state and drops queued main-thread posts, so detail
     * results already queued there no longer touch the list; a current video item is then posted
     * as a refresh signal.
     */
    @Override
    public void resume() {
        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug(TAG, "onDestroyView");
        }
        eventSubscriber.unregister();
        loadingState.stopLoading();
        // A null token removes every pending callback and message of this handler.
        mainHandler.removeCallbacksAndMessages(null);

        MediaData mediaData = getCurrentMedia();
        if (MediaDetailChecks.isVideoData(mediaData)) {
            MediaEventPoster.postSignalRefresh(launchParams, mediaData);
        }
    }

    private static final String TAG = "MediaListPresenter";

    /**
     * Loads detail for one position unless it is not video data or its id already has a request in
     * flight; the id is marked before loading and marked finished in both callbacks on the main
     * thread.
     */
    private void requestDetailAt(final int posToRequest, boolean forceRequestOnline) {
        final MediaData media = mediaList.get(posToRequest);
        if (!MediaDetailChecks.isVideoData(media) || loadingState.isRequesting(media.getDataId())) {
            return;
        }

        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug(TAG, "requestMediaDetail pos:" + posToRequest + " forceRequestOnline=" + forceRequestOnline);
        }

        loadingState.markRequesting(media.getDataId());
        PlayStatsState playstats = new PlayStatsState();
        // Only the first request for initPosition counts as not from scroll; any later one,
        // including a repeat for the same position, counts as from scroll.
        if (posToRequest == initPosition && initialRequestPending) {
            initialRequestPending = false;
            playstats.setFromScroll(false);
        } else {
            playstats.setFromScroll(true);
        }
        // 相对初始位置的偏移
        playstats.setRequestOffset(posToRequest - getTotalCount());

        mediaRepository.loadMediaBean(media, launchParams, playstats, forceRequestOnline, new MediaDetailModel.LoadCallback() {
            @WorkerThread
            @Override
            public void onError(final long errorMediaId, @NonNull final ErrorData error) {
                // The list and current position may have changed since the request began, so the
                // checks below use the live currentPosition.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingState.markFinished(media.getDataId());
                        // An exception error only refreshes the item when it is still the current
                        // one.
                        if (error.getException() != null) {
                            if (currentPosition == posToRequest) {
                                view.onItemUpdated(currentPosition, posToRequest, media);
                            }
                        } else if (error.getErrorBean() != null) {
                            ErrorBean errorBean = error.getErrorBean();
                            switch (errorBean.getError_code()) {
                                // These three codes remove every entry with the failed id; any
                                // other code only refreshes the item when it is current.
                                case 20401:
                                case 20406:
                                case 26001:
                                    removeMedia(errorMediaId);
                                    break;
                                default:
                                    if (currentPosition == posToRequest) {
                                        view.onItemUpdated(currentPosition, posToRequest, media);
                                    }
                                    break;
                            }
                            // A message is shown only for the current item and only when
                            // ErrorHandler has no processor for this error bean.
                            if (posToRequest == currentPosition
                                    && !ErrorHandler.getInstance().hasProcessor(errorBean)) {
                                view.onMessage(errorBean.getError());
                            }
                        }
                    }
                });
            }

            @WorkerThread
            @Override
            public void onSuccess(@NonNull final MediaData data) {
                // Caption update and follow-state sync run on the worker thread before any list
                // access; key 11 marked here is the one checked by isExpired in setFooterVisible
                // and pause.
                CaptionBinder.getInstance().updateCaption(context, data);
                syncFollowState(data);
                PlayRecordCache.markPlayed(11);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingState.markFinished(data.getDataId());
                        // Every entry with the same id gets the new bean and a view update, so
                        // duplicates stay in step.
                        List<MediaData> list = mediaList.getList();
                        for (int i = 0; i < list.size(); i++) {
                            MediaData temp = mediaList.get(i);
                            if (temp.getDataId() == data.getDataId()) {
                                temp.setMediaBean(data.getMediaBean());
                                if (MediaDetailConfig.getDialogEnabled()) {
                                    MediaDetailLogger.debug(TAG, "showListUpdate pos:" + i);
                                }
                                view.onItemUpdated(currentPosition, i, data);
                            }
                        }
                        MediaEventPoster.postMediaUpdate(data);
                    }
                });
            }
        });
    }

    /**
     * 删除场景：
     * 1.mv已删除
     * 2.不喜欢此媒体
     * 3.详情请求返回媒体失效的错误码
     *
     * @param mediaId dataId
     */
    private void removeMedia(long mediaId) {
        // Records whether the current item is being removed, so the view is hidden now and shown
        // again only if items remain.
        boolean currentHidden = false;
        int removedCount = 0;
        int anyRemovePos = 0;
        if (mediaList.get(currentPosition) != null && mediaList.get(currentPosition).getDataId() == mediaId) {
            view.onHidden();
            currentHidden = true;
        }
        List<MediaData> list = mediaList.getList();
        Iterator<MediaData> iterator = list.iterator();
        if (!list.isEmpty()) {
            int index = 0;
            while (iterator.hasNext()) {
                // Every entry with the id is removed, but only the first match's index before
                // removal is kept; e.g. ids [3, 7, 5] removing 7 give removedCount 1 and
                // anyRemovePos 1.
                if (iterator.next().getDataId() == mediaId) {
                    iterator.remove();
                    if (++removedCount == 1) {
                        anyRemovePos = index;
                    }
                }
                index++;
            }
        }

        updateAfterRemoval(removedCount, anyRemovePos);
        // When the list became empty, updateAfterRemoval has already sent onRefreshDone once.
        if (mediaList.isEmpty()) {
            view.onRefreshDone();
        } else {
            if (currentHidden) {
                view.onVisible();
            }
        }
    }

    /**
     * For one removed item, the item now at its index becomes current, or the new last item when
     * the removed one was last; e.g. removing index 4 of 5 leaves size 4, so position 3 becomes
     * current. Several removed items reset to position 0, and none removed changes nothing.
     */
    private void updateAfterRemoval(int removedCount, int removedStartIndex) {
        if (mediaList.isEmpty()) {
            view.onRefreshDone();
            return;
        }
        if (removedCount == 1) {
            // 滚动到被删除的位置
            view.onPositionSelected(removedStartIndex);
            //更新播放界面的位置
            if (removedStartIndex == 0) {
                updateFooterState(false, 0);
            } else if (removedStartIndex == mediaList.size()) {
                updateFooterState(false, mediaList.size() - 1);
            } else {
                updateFooterState(false, removedStartIndex);
            }
        } else if (removedCount > 1) {
            view.onLoadingChanged(false);
            // 数据更新后回到起始位置
            updateFooterState(false, 0);
        }
    }


    /**
     * 关注状态同步
     */
    private void syncFollowState(MediaData mediaData) {
        // Writes the server user's follow info to the local database only when that user is
        // already stored and the flags differ; a null flag on either side counts as not following.
        if (mediaData.getMediaBean() != null && mediaData.getMediaBean().getUser() != null) {
            UserBean userBean = UserDatabaseManager.getInstance()
                    .getUserById(mediaData.getMediaBean().getUser().getId().longValue());
            boolean followState = mediaData.getMediaBean().getUser().getFollowing() == null ? false : mediaData.getMediaBean().getUser().getFollowing();
            boolean dbFollowState = userBean != null && (userBean.getFollowing() == null ? false : userBean.getFollowing());
            if (userBean != null && followState != dbFollowState) {
                UserDatabaseManager.getInstance().updateUsersFollowInfo(mediaData.getMediaBean().getUser());
            }
        }
    }

    /**
     * Ends the page load, then treats a result with hasMore set as a refresh that replaces the
     * list and any other result as an appended page.
     */
    @MainThread
    private void handleLoadResult(@NonNull MediaListResult result) {
        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug(TAG, "handleLoadResult " + launchParams.signalTowerId);
        }
        loadingState.stopLoading();
        if (result.hasMore) {
            handleRefreshResult(result.mediaList, result.error);
        } else {
            handleLoadMoreResult(result.mediaList, result.error);
        }
    }

    /**
     * A non-empty list replaces the pool and selects the current position again, or 0 when none is
     * set yet or a forced refresh was asked; e.g. current 6 stays 6 unless forceRefresh. An empty
     * list gives onPlayStop on error, plus onMuteChanged(true) if the pool is empty, or
     * onPlayStart otherwise.
     */
    private void handleRefreshResult(List<MediaData> list, ErrorData error) {
        noMoreData = false;
        if (!ViewUtils.isListEmpty(list)) {
            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug(TAG, "handleLoadResult " + launchParams.signalTowerId + " refresh");
            }
            mediaList.clear();
            mediaList.addAll(list);

            view.onLoadingChanged(false);
            int newPosition = currentPosition;
            if (newPosition == -1 || forceRefresh) {
                newPosition = 0;
            }
            forceRefresh = false;
            view.onMuteChanged(false);
            updateFooterState(true, newPosition);
        } else {
            if (error != null) {
                if (mediaList.isEmpty()) {
                    view.onMuteChanged(true);
                }
                view.onPlayStop();
            } else {
                view.onPlayStart();
            }
        }
    }

    /**
     * A non-empty page is appended and the view gets the range starting at the old count; an empty
     * page without error ends the list, while an error leaves noMoreData false so a later loadMore
     * can request again.
     */
    private void handleLoadMoreResult(List<MediaData> list, ErrorData error) {
        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug(TAG, "handleLoadResult " + launchParams.signalTowerId + " loadMore");
        }

        if (!ViewUtils.isListEmpty(list)) {
            int oldCount = mediaList.size();
            mediaList.addAll(list);
            view.onItemRangeChanged(oldCount, list.size());
        } else {
            if (error != null) {
                view.onResume();
            } else {
                noMoreData = true;
                view.onScrolled();
            }
        }
    }

    /**
     * Each handler runs on the main thread and returns early once the context is no longer alive.
     */
    public class EventSubscriber {

        /**
         * Updates only the first matching entry, unlike the handlers below that touch every match.
         */
        private void updateMediaBean(@NonNull MediaData data) {
            List<MediaData> list = mediaList.getList();
            for (int i = 0; i < list.size(); i++) {
                MediaData temp = list.get(i);
                if (temp != null && temp.getDataId() == data.getDataId()) {
                    temp.setMediaBean(data.getMediaBean());
                    view.onItemUpdated(currentPosition, i, temp);
                    MediaEventPoster.postMediaUpdate(temp);
                    break;
                }
            }
        }

        public void register() {
            EventBus.getDefault().register(this);
        }

        public void unregister() {
            EventBus.getDefault().unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventCommentAdd(MediaDetailEvent event) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            if (event.listener instanceof MediaDetailEvent.CommentEvent
                    && !((MediaDetailEvent.CommentEvent) event.listener).comment.isSubComment()) {
                view.onDestroy();
            }
            if (event.media.getMediaBean() != null) {
                updateMediaBean(event.media);
            }

            if (event.listener instanceof MediaDetailEvent.CommentErrorEvent) {
                MediaDetailEvent.CommentErrorEvent commentErrorEvent = (MediaDetailEvent.CommentErrorEvent) event.listener;
                if (commentErrorEvent.error.getErrorBean() != null) {
                    ErrorBean errorBean = commentErrorEvent.error.getErrorBean();
                    // For these two codes every matching entry takes the event's bean and is
                    // posted as updated, without a view refresh.
                    switch (errorBean.getError_code()) {
                        case 20310:
                        case 20311:
                            List<MediaData> list = mediaList.getList();
                            for (int i = 0; i < list.size(); i++) {
                                MediaData temp = list.get(i);
                                if (temp.getDataId() == event.media.getDataId()) {
                                    temp.setMediaBean(event.media.getMediaBean());
                                    MediaEventPoster.postMediaUpdate(temp);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventCommentDelete(MediaCommentEvent event) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            if (event.media.getMediaBean() != null) {
                updateMediaBean(event.media);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventDestoryLikeState(LongHolder holder) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            long mediaId = holder.getId();
            List<MediaData> list = mediaList.getList();
            for (int i = 0; i < list.size(); i++) {
                MediaData temp = list.get(i);
                if (temp.getMediaBean() == null) {
                    continue;
                }
                if (temp.getDataId() != mediaId) {
                    continue;
                }
                MediaBean mediaBean = temp.getMediaBean();
                mediaBean.setLiked(false);
                // Liked is cleared; a null like count becomes 0 and any other count is kept.
                mediaBean.setLike_count(mediaBean.getLike_count() == null ? 0 : mediaBean.getLike_count());
                view.onItemUpdated(currentPosition, i, temp);
                MediaEventPoster.postMediaUpdate(temp);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventFollowChange(UserBeanFlags user) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            UserBean userBean = user.getUser();
            if (userBean == null) {
                return;
            }
            for (int i = 0; i < mediaList.size(); i++) {
                MediaData temp = mediaList.get(i);
                if (temp.getMediaBean() == null) {
                    continue;
                }
                if (temp.getMediaBean().getUser() == null) {
                    continue;
                }
                // Ids are compared with equals, so the following flag is copied to every item by
                // that user.
                if (temp.getMediaBean().getUser().getId().equals(userBean.getId())) {
                    temp.getMediaBean().getUser().setFollowing(userBean.getFollowing());
                    view.onItemUpdated(currentPosition, i, temp);
                    MediaEventPoster.postMediaUpdate(temp);
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventLikeChange(MediaBeanHolder holder) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            MediaBean mediaBean = holder.getMedia();
            if (mediaBean == null || mediaBean.getId() == null) {
                return;
            }
            long mediaId = mediaBean.getId();
            List<MediaData> list = mediaList.getList();
            for (int i = 0; i < list.size(); i++) {
                MediaData temp = mediaList.get(i);
                MediaBean temp2 = temp.getMediaBean();
                if (temp2 == null) {
                    continue;
                }
                if (temp.getDataId() != mediaId) {
                    continue;
                }
                temp2.setLiked(mediaBean.getLiked());
                temp2.setLike_count(mediaBean.getLike_count());
                view.onItemUpdated(currentPosition, i, temp);
                MediaEventPoster.postMediaUpdate(temp);
            }

        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventLogin(LoginEvent event) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            if (!event.isShown()) {
                return;
            }
            // A login event that is shown forces an online detail refresh around the current item.
            setHasMore(true);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMVDelete(LongIdHolder event) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            removeMedia(event.id);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMVHasDeleted(IdNameHolder holder) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            if (holder.getId() == null) {
                return;
            }
            removeMedia(holder.getId());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMediaDislike(LongValueHolder event) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            MediaData mediaData = getCurrentMedia();
            // The current media reaches the view before the id check, so onMediaChanged fires even
            // when the event names another item.
            view.onMediaChanged(mediaData);
            if (mediaData != null && mediaData.getDataId() == event.getValue()) {
                onMediaDislike(mediaData);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMediaListResponse(MediaListResult holder) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            // Results posted with a key other than this signalTowerId are ignored.
            if (holder.key.equals(launchParams.signalTowerId)) {
                handleLoadResult(holder);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventShareDialogDismiss(ShareStateEvent event) {
            if (!ActivityUtils.isContextAlive(context)) {
                return;
            }
            // Only an enabled share state forces the online detail refresh.
            if (!event.getEnabled()) {
                return;
            }
            setHasMore(true);
        }
    }
}
