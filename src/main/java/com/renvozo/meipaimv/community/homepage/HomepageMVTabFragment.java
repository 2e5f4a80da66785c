/*
 * Shows a user's videos in the homepage media tab, using either the mixed feed adapter on a
 * staggered layout or the media adapter on a linear layout, both fed the same pages. Pages are
 * requested through FeedApi with a static callback that holds the fragment weakly; each result
 * goes into both adapters and into the media section controller, which in turn drives load-more
 * and scroll-to-media requests from the media detail side. EventBus and the controller are
 * registered in onCreate and unregistered in onDestroy. Bus events for comments, likes, lock state
 * and user info are applied to whichever adapters exist.
 */
package com.renvozo.meipaimv.community.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.FeedApi;
import com.renvozo.meipaimv.api.PagingParams;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.listener.FeedItemListener;
import com.renvozo.meipaimv.community.feedline.media.PlayRecordCache;
import com.renvozo.meipaimv.community.feedline.media.VideoPreloader;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.community.feedline.utils.GridDividerManager;
import com.renvozo.meipaimv.community.homepage.adapter.HomepageListController;
import com.renvozo.meipaimv.community.homepage.adapter.HomepageMediaAdapter;
import com.renvozo.meipaimv.community.homepage.adapter.HomepageMixedAdapter;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTowerImpl;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaSectionCallback;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDataListUtil;
import com.renvozo.meipaimv.community.view.RecyclerViewUtils;
import com.renvozo.meipaimv.event.IdFlagHolder;
import com.renvozo.meipaimv.event.EmptyModelOne;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.MediaBeanHolder;
import com.renvozo.meipaimv.event.MediaHolder;
import com.renvozo.meipaimv.event.MediaHolderFinal;
import com.renvozo.meipaimv.event.UserBeanHolder;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;
import com.renvozo.support.widget.RecyclerListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab 为 Mv 的 Fragment
 */
public class HomepageMVTabFragment extends BaseHomepageListFragment implements HomepageListController {
    /**
     * Main-thread handler whose pending callbacks are cleared in onDestroy.
     */
    private Handler handler = new Handler( );
    /**
     * Linear-list adapter; null until onListReady, so every use checks it first.
     */
    private HomepageMediaAdapter mvListAdapter;
    /**
     * Staggered feed adapter; null until initEvents.
     */
    private HomepageMixedAdapter feedAdapter;

    public static HomepageMVTabFragment newInstance(long uid) {
        HomepageMVTabFragment fragment = new HomepageMVTabFragment();
        Bundle bundle = new Bundle();
        // Arguments survive fragment recreation, unlike constructor fields, so the uid is passed
        // this way.
        bundle.putLong("args_uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initAdapter() {
        // Only an existing but empty adapter counts as empty; a null adapter goes to
        // onRefreshDone.
        if (mvListAdapter != null && mvListAdapter.getItemCount() == 0) {
            onShowEmpty();
        } else {
            onRefreshDone();
        }
    }

    @Override
    protected void bindViews(final View view) {

    }

    @Override
    public void onShowEmpty() {
        onListEmptyChanged();
        hideLoadingView();
        setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Nothing more is shown without a user id; a null video_count or a missing adapter both
        // count as 0.
        final UserBean userBean = getUserBean();
        if (userBean != null && userBean.getId() != null) {
            final long mvCounts;
            if (userBean.getVideo_count() != null) {
                mvCounts = userBean.getVideo_count();
            } else {
                mvCounts = 0;
            }
            final int dataCounts;
            if (mvListAdapter != null){
                dataCounts = mvListAdapter.getItemCount();
            } else {
                dataCounts = 0;
            }

            // Videos claimed but none loaded, e.g. video_count 3 with 0 items, means the fetch
            // failed, so the network error view replaces the empty message.
            if (mvCounts > 0 && dataCounts == 0) {
                showNetworkError2();
            } else if (dataCounts == 0) {
                hideNetworkError();
                if (statusViews != null) {
                    // The wording differs between one's own page and another user's.
                    if (isCurrentUser()) {
                        statusViews.emptyMessage.setText(R.string.empty_mv_in_myhomepage);
                    } else {
                        statusViews.emptyMessage.setText(R.string.no_videoes);
                    }
                    statusViews.emptyMessage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onListReady(RecyclerListView recyclerListView) {
        // This fragment serves as both host and list controller of the adapter built on the ready
        // list view.
        mvListAdapter = new HomepageMediaAdapter(this, recyclerListView,this);
    }

    @Override
    public void loadData(boolean isList, boolean needClearData,
                         GridDividerManager dividerManager) {
        if (listView != null) {
            // True puts the mixed feed adapter on the staggered layout after stopping playback;
            // false puts the media adapter on the linear layout and clears its empty flag. Each
            // branch only runs when its adapter exists.
            if (isList) {
                if (feedAdapter != null){
                    stopPlayback();
                    listView.setLayoutManager(staggeredLayoutManager);
                    dividerManager.setAdapterWithDecoration(listView, feedAdapter);
                }
            } else if (mvListAdapter != null){
                listView.setLayoutManager(linearLayoutManager);
                dividerManager.setAdapterWithDecoration(listView, mvListAdapter);
                mvListAdapter.updateEmptyState(false);
            }
        }
    }

    @Override
    public AutoPlayController getPlayController() {
        return super.getPlayerController();
    }

    @Override
    public void handleBean(BaseBean bean) {
        // Releases player resources tied to the bean, if a controller exists.
        if (getPlayController() != null) {
            getPlayController().releaseBean(bean);
        }
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode model) {
        super.setRefreshMode(model);
    }

    @Override
    public MediaListSignalTower getMediaDetailCallback() {
        // The controller built further down is the signal tower the media detail side talks to.
        return mediaSectionController;
    }

    @Override
    public int findPositionById(long id) {
        // Stops playback before items vanish, then removes the media from both adapters; only the
        // media adapter's first removed position is returned, 0 when that adapter is absent.
        stopPlayback();
        int firstRemovePosition = 0;

        if (mvListAdapter != null){
            firstRemovePosition = mvListAdapter.removeMediaById(id);
        }
        if (feedAdapter != null){
            feedAdapter.removeMedia(id);
        }
        return firstRemovePosition;
    }

    @Override
    protected void onListScrollStateChanged(RecyclerView view, int scrollState) {
        if (RecyclerViewUtils.isAtBottomIdle(view)) {
            RecyclerViewUtils.cancelTouchEvent(view);
        }
    }

    @Override
    protected void onListScrolled(RecyclerView view, int dx, int dy) {
        super.onListScrolled(view, dx, dy);
        // Checked on both scroll-state changes and scroll deltas, so either path cancels a touch
        // once the list rests at the bottom.
        if (RecyclerViewUtils.isAtBottomIdle(view)) {
            RecyclerViewUtils.cancelTouchEvent(view);
        }
    }

    @Override
    public void onLoadMoreStart() {
        super.refreshFromBottom();
    }

    @Override
    public void onLoadMoreEnd() {
        super.refreshFromTop();
    }

    @Override
    public boolean isListStyleShown() {
        return isListStyle();
    }

    @Override
    public int getTabType() {
        return 0;
    }

    @Override
    public void setLastMediaId(long lastMediaId) {
        // The last media id for paging is kept in the userId field, which needsRefresh reads as
        // the fromId of a load-more request.
        this.userId = lastMediaId;
    }

    @Override
    public boolean needsRefresh(final boolean isRefresh) {

        boolean requestData = false;

        final long uid = getUserIdForList();

        final String userName = getUserName();

        // Returns true only when a request is sent: that needs a positive list uid or a non-empty
        // user name. The uid wins and is sent as max id; the name is sent as keyword only when the
        // uid is not positive.
        if (uid > 0 || (!TextUtils.isEmpty(userName))) {
            final PagingParams params = new PagingParams();

            if (uid > 0) {
                params.setMaxId(uid);
            } else if (!TextUtils.isEmpty(userName)) {
                params.setKeyword(userName);
            }

            // A refresh starts from 0; a load-more continues from the stored last media id. The
            // callback keeps this start id to tell a first page (0) from a later one.
            final long lastMediaId = isRefresh ? 0 : userId;
            params.setFromId(lastMediaId);

            // The page value 12 is the same figure scrollToMedia compares the item count against.
            params.setPage(12);
            OauthBean oauthBeans = AccountHelper.getOauthBean();
            // The start id fills the callback's uid parameter and the list uid its rUid parameter,
            // matching its constructor order.
            MvListCallback callback = new MvListCallback(this, lastMediaId, uid);
            FeedApi feedApi = new FeedApi(oauthBeans);
            feedApi.fetchUserMedia(params, callback);
            requestData = true;
        }

        return requestData;
    }

    public void scrollToMedia(final long lastID) {
        // Nothing to scroll when the activity is gone or the list or adapter is not built.
        if (!ActivityUtils.isActivityAlive(getActivity()) ||listView == null || mvListAdapter == null) {
            return;
        }

        final List<MediaBean> mediaList = mvListAdapter.getMediaList();
        if (mediaList == null) {
            return;
        }

        // Header rows shift adapter indices: item 2 with one header scrolls to position 3.
        final int headerCount = listView.getHeaderViewsCount();
        final int COUNT = mediaList.size();

        MediaBean bean;
        for (int i = 0; i < COUNT; i++) {
            bean = mediaList.get(i);
            //如果找到id相等的，就跳转
            if(bean.getId() != null && bean.getId() == lastID){
                visitor.onFollowStart();
                final int scrollPosition = i + headerCount;
                listView.smoothScrollToPosition(scrollPosition);
                //判断是否需要在第一次加载数据后再加载一次
                if (hasLoaded == null && footViewManager != null
                        && mvListAdapter.getItemCount() <= 12 && footViewManager.isLoadMoreEnable()) {
                    hasLoaded = true;
                }
                return;
            }
        }
    }

    @Override
    public void refreshData(final boolean isRefresh) {
        // Forwards only an error state to the controller, marked as first page when isRefresh is
        // true, with no error details.
        mediaSectionController.setLoadError(isRefresh, null,null);
    }

    @Override
    public void initData() {
        // Clears both adapters and tells the controller the first page succeeded with an empty
        // list, then shows the empty state; skipped when detached or when the activity is gone.
        if (!isDetached() && ActivityUtils.isActivityAlive(getActivity())) {
            hideFootRetry();
            hideLoadingAndRefresh();
            if (feedAdapter != null) {
                feedAdapter.setData(null, false);
            }
            if (mvListAdapter != null) {
                mvListAdapter.updateList(null, false, false);
            }
            mediaSectionController.setLoadSuccess(true, MediaDataListUtil.fromMediaBeans(null));
            onShowEmpty();
        }
    }

    @Override
    protected void loadFirstPage() {
        // Without a positive uid or a network, the page shows the empty state and reports a
        // first-page error; otherwise it only shows the loading view and sends no request itself.
        if (getUserIdForList() <= 0 || !NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
            onShowEmpty();
            mediaSectionController.setLoadError(true, null,null);
        } else {
            showLoadingView();
        }
    }

    @Override
    protected void initEvents() {
        // The mixed adapter receives whatever mvListAdapter holds at this point, so the list must
        // be ready first for the two to share data.
        feedAdapter = new HomepageMixedAdapter(this,listView, mvListAdapter);
        feedAdapter.setItemListener(new FeedItemListener() {
            @Override
            public void onImageClick(DynamicHeightImageView dynamicHeightImageView, String imageUrl, int position) {
                // Image clicks reset the view to a square ratio.
                dynamicHeightImageView.setHeightRatio(1f);
            }

            @Override
            public void onItemClick(DynamicHeightImageView dynamicHeightImageView, View itemView, String imageUrl, String mediaId, String defaultImageUrl, int position) {
                // Loads the image only while attached and the activity is alive, showing the
                // multi-column placeholder until it arrives.
                if (isAdded() && ActivityUtils.isActivityAlive(getActivity())) {
                    com.bumptech.glide.Glide.with(HomepageMVTabFragment.this)
                            .load(imageUrl)
                            .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.multi_columns_feed_bg))
                            .into(dynamicHeightImageView);
                }
            }
        });

        feedAdapter.setPaused(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with onDestroy; the controller starts listening as soon as the fragment is
        // created.
        EventBus.getDefault().register(this);
        mediaSectionController.register();
    }

    @Override
    public void onDestroy() {
        // Clears pending handler work first, then unregisters, so no callback or event reaches a
        // destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        mediaSectionController.unregister();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentChange(MediaHolder holder) {
        // Comment changes replace the matching media in each adapter that exists.
        if (holder != null) {
            final MediaBean mediaBean = holder.getMedia();
            if (mediaBean != null) {
                if (mvListAdapter != null) {
                    mvListAdapter.updateMedia(mediaBean);
                }
                if (feedAdapter != null){
                    feedAdapter.updateMedia(mediaBean);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLikeChange(MediaBeanHolder holder) {
        // Like changes are applied the same way as comment changes.
        if (holder != null) {
            final MediaBean mediaBean = holder.getMedia();
            if (mediaBean != null) {
                if (mvListAdapter != null) {
                    mvListAdapter.updateMedia(mediaBean);
                }
                if (feedAdapter != null){
                    feedAdapter.updateMedia(mediaBean);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(LoginEvent event) {
        // Login and logout rebind every row so items redraw for the new login state.
        if (mvListAdapter != null) {
            mvListAdapter.notifyItemRangeChanged(0,mvListAdapter.getItemCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogout(EmptyModelOne event) {
        if (mvListAdapter != null) {
            mvListAdapter.notifyItemRangeChanged(0,mvListAdapter.getItemCount());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMediaLockStateChange(MediaHolderFinal holder) {
        // Skipped when the activity is gone; the feed adapter is only updated together with the
        // media adapter.
        if (holder == null || mvListAdapter == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final MediaBean mediaBean = holder.getMedia();
        if (mediaBean != null) {
            mvListAdapter.updateMedia(mediaBean);
            if (feedAdapter != null){
                feedAdapter.updateMedia(mediaBean);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateMyInfo(UserBeanHolder event) {
        if (isCurrentUser() && event != null && event.getUser() != null) {
            if (mvListAdapter != null) {
                final UserBean userBean = event.getUser();
                // The feed adapter is redrawn only when the media adapter's updateUser returns
                // true.
                if (mvListAdapter.updateUser(userBean)){
                    if (feedAdapter != null){
                        feedAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Public field built at construction, so it exists by the time onCreate registers it.
     */
    public MediaListSignalTowerImpl mediaSectionController = new MediaListSignalTowerImpl(new MediaSectionCallback() {
        @Override
        public void onLoadMore() {
            // Load-more ends as empty when the footer is missing or disabled, as a non-first-page
            // error when offline, and as empty when needsRefresh sends nothing; a sent request
            // reports back through MvListCallback.
            if (footViewManager == null || !footViewManager.isLoadMoreEnable()) {
                mediaSectionController.setLoadEmpty();
            } else if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                mediaSectionController.setLoadError(false, null,null);
            } else if (!needsRefresh(false)) {
                mediaSectionController.setLoadEmpty();
            }
        }

        @Override
        public void onScrollToMedia(MediaData mediaData) {
            scrollToMedia(mediaData.getDataId());
        }

        @Override
        public List<MediaData> getMediaList() {
            // Null when the media adapter is not built yet.
            return mvListAdapter != null ? MediaDataListUtil.fromMediaBeans(mvListAdapter.getMediaList()) : null;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // hasLoaded, set by scrollToMedia, is consumed once: after 200 ms the last-item listener
        // is fired as if the last item became visible. Attachment is checked again because the
        // fragment may leave during the delay.
        if (hasLoaded != null && hasLoaded) {
            hasLoaded = false;
            final RecyclerListView.OnLastItemVisibleChangeListener listener = listView.getLastItemVisibleChangeListener();
            if (listener != null) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached() && isAdded()) {
                            listener.onChanged(true);
                        }
                    }
                }, 200L);
            }
        }
    }

    /**
     * Callback held by the network layer; it keeps the fragment only weakly so a slow response
     * cannot hold a closed page in memory, and it drops results when the activity is gone or
     * finishing.
     */
    private static final class MvListCallback extends ApiRequest<MediaBean> {

        private final WeakReference<HomepageMVTabFragment> fragmentRef;
        /**
         * User id the page was requested for, echoed in the completion event.
         */
        private final long requestUid;
        /**
         * Start id of the request: 0 for a first page, positive for a load-more; it picks append
         * versus replace and which error UI shows.
         */
        private final long uid;

        /**
         * 个人主页数据的请求回调
         *
         * @param fragment 个人主页实例
         * @param uid      请求起始ID
         * @param rUid     请求用户ID
         */
        public MvListCallback(HomepageMVTabFragment fragment, long uid, long rUid) {
            fragmentRef = new WeakReference<>(fragment);
            this.uid = uid;
            this.requestUid = rUid;
        }

        private HomepageMVTabFragment getAliveFragment() {
            if (fragmentRef != null) {
                HomepageMVTabFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    return fragment;
                }
            }
            return null;
        }

        @Override
        public void onListSuccess(int statusCode, ArrayList<MediaBean> object) {
            // Prefetches videos for the received list only while the fragment is alive.
            HomepageMVTabFragment fragment = getAliveFragment();
            if (fragment == null) {
                return;
            }
            VideoPreloader.prefetch(object);
        }

        @Override
        public void onException(APIException e) {
            // The toast is shown even when the fragment is already gone.
            if (!TextUtils.isEmpty(e.getErrorType())) {
                UiHelper.showDefaultToast(e.getErrorType());
            }
            HomepageMVTabFragment fragment = getAliveFragment();
            if (fragment == null) {
                return;
            }

            int size = 0;

            if (fragment.mvListAdapter != null){
                size = fragment.mvListAdapter.getItemCount();
            }

            // The empty state only if nothing is listed yet; a failed load-more keeps existing
            // items and offers a footer retry.
            if (size == 0) {
                fragment.onShowEmpty();
            }
            fragment.hideLoadingAndRefresh();
            if (uid > 0) {
                fragment.showFootRetry();
            }
            // uid == 0 marks the error as belonging to the first page.
            fragment.mediaSectionController.setLoadError(uid == 0,null,e);
        }

        @Override
        public void onErrorBean(ErrorBean errorBean) {
            if (!TextUtils.isEmpty(errorBean.getError())) {
                // A toast only when no registered processor handles this error.
                if (!ErrorHandler.getInstance().hasProcessor(errorBean)) {
                    UiHelper.showDefaultToast(errorBean.getError());
                }
            }
            HomepageMVTabFragment fragment = getAliveFragment();
            if (fragment == null) {
                return;
            }
            // Unlike onException, the empty state is shown whatever the item count.
            fragment.onShowEmpty();
            fragment.hideLoadingAndRefresh();
            if (uid > 0) {
                fragment.showFootRetry();
            }

            // Error code 20104 also writes the error text into the header title.
            switch (errorBean.getError_code()) {
                case 20104:
                    fragment.visitor.getHeaderView().setTitle(errorBean.getError());
                    break;
            }

            fragment.mediaSectionController.setLoadError(uid == 0,errorBean,null);
        }

        @Override
        public void onListParsed(final int statusCode, final ArrayList<MediaBean> mediaBeans) {
            PlayRecordCache.markPlayed(2);

            HomepageMVTabFragment fragment = getAliveFragment();
            if (fragment != null) {
                if (fragment.feedAdapter != null){
                    // uid > 0 appends to the current list and 0 replaces it, in both adapters.
                    fragment.feedAdapter.setData(mediaBeans, uid > 0);
                }

                if (fragment.mvListAdapter != null){
                    fragment.mvListAdapter.updateList(mediaBeans, uid > 0, true);
                }

                // The controller gets the same page, flagged as first page when the start id is 0.
                fragment.mediaSectionController.setLoadSuccess(uid == 0, MediaDataListUtil.fromMediaBeans(mediaBeans));

                //加载成功后调用此方法隐藏加载更多的footview和取消加载刷新的Loading
                fragment.hideFootRetry();
                fragment.hideLoadingAndRefresh();
            }

            // Posted even when the fragment is gone, so listeners learn that the request for
            // requestUid finished.
            EventBus.getDefault().post(new IdFlagHolder(this.requestUid, true));
        }
    }

}
