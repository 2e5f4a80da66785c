/*
 * Base for the list tabs on a user homepage. It builds a RecyclerListView with a header holding
 * loading, network-error and empty-message views, a footer manager for load-more and an auto-play
 * controller, and leaves adapters and data loading to subclasses. The host comes from the parent
 * fragment as a HomepageUserView, and most methods read header state, the selected tab and the
 * current user through it. onCreate resolves the host, and onCreateView builds views once and
 * reuses them afterwards. The first page loads only when this tab is selected, through
 * onTabSelected. Lifecycle and visibility callbacks stop, pause or resume auto-play.
 */
package com.renvozo.meipaimv.community.homepage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CircularProgressDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.core.FootViewManager;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.NetworkRetryChecker;
import com.renvozo.meipaimv.community.feedline.media.PlayRecordCache;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.community.feedline.utils.GridDividerManager;
import com.renvozo.meipaimv.community.homepage.feedswitch.FeedSwitchManager;
import com.renvozo.meipaimv.community.homepage.view.HomepageUserView;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.player.PlayerStateListener;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.support.widget.RecyclerListView;

import java.lang.reflect.Field;

public abstract class BaseHomepageListFragment extends BaseFragment {

    /**
     * Created in initViews. It drives footer loading and retry states and is asked for isLoading
     * and isLoadMoreEnable before a load-more.
     */
    protected FootViewManager footViewManager;
    private CircularProgressDrawable loadingDrawable;
    protected Boolean hasLoaded = null;
    /**
     * True until loadFirstPage has been called once from onTabSelected. onResume uses it to choose
     * between that first load and resuming playback.
     */
    private boolean firstLoad = true;
    protected View rootView;
    protected RecyclerListView listView;
    protected LinearLayoutManager linearLayoutManager;
    protected StaggeredGridLayoutManager staggeredLayoutManager;
    protected StatusViews statusViews;
    private AutoPlayController playerController;

    /**
     * Runs when the last list item's visibility changes. It proceeds only if the item became
     * visible, list and footer exist, no footer load is running, load-more is enabled and at least
     * one data row is present.
     */
    private RecyclerListView.OnLastItemVisibleChangeListener lastItemListener = new RecyclerListView.OnLastItemVisibleChangeListener() {
        @Override
        public void onChanged(boolean visible) {
            if (visible) {
                if (listView == null || footViewManager == null) {
                    return;
                }
                if (footViewManager.isLoading()) {
                    return;
                }
                if (!footViewManager.isLoadMoreEnable()) {
                    return;
                }
                //列表为空时不处理
                if (listView.getAdapter().getItemCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() < 1) {
                    return;
                }
                getPlayController();
            }
        }
    };

    protected HomepageUserView visitor;

    protected volatile long userId;

    /**
     * Resolves the host once from the parent fragment. If the parent is not a HomepageUserView,
     * visitor stays null and only a log line records it, so methods that read visitor without a
     * check depend on this lookup succeeding.
     */
    private void onShowEmpty() {
        if (null == visitor) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof HomepageUserView) {
                visitor = (HomepageUserView) parentFragment;
            } else {
                com.renvozo.library.optimus.log.L.log("Homepage", "parentFragment is not instanceOf ResourceVisitor");
            }
        }
    }

    /**
     * With a network, tells the host header's visibility helper that loading for this tab
     * completed, passing false; without one, it shows the footer retry instead.
     */
    private void getPlayController() {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            visitor.getHeaderView().getVisibilityHelper().onLoadComplete(false, getTabType());
        } else {
            footViewManager.showRetryToRefresh();
        }
    }

    /**
     * Sets Fragment's private mFragmentManager field to null through reflection. A missing field
     * or denied access is only printed, and the method returns.
     */
    private void getMediaDetailCallback() {
        try {
            Field declaredField = Fragment.class.getDeclaredField("mFragmentManager");
            declaredField.setAccessible(true);
            declaredField.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list once: list settings, scroll forwarding to the subclass hooks, footer
     * manager, status header, layout managers and auto-play, then it hands the list to
     * onListReady. footViewManager and statusViews therefore exist before onListReady runs, and
     * bindViews runs after all of this in onCreateView.
     */
    private void initViews(Bundle savedInstanceState) {
        listView = rootView.findViewById(R.id.recycler_listview);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setItemAnimator(null);
        listView.setOnLastItemVisibleChangeListener(lastItemListener);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                BaseHomepageListFragment.this.onListScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                BaseHomepageListFragment.this.onListScrolled(recyclerView, dx, dy);
            }
        });
        footViewManager = FootViewManager.creator(listView, new NetworkRetryChecker());
        // Inflated with the application context and no parent, then added as a list header so the
        // status views scroll with the list.
        View emptyView = View.inflate(BaseApplication.getApplication(), R.layout.include_homepage_mv_empty, null);
        if (emptyView != null) {
            statusViews = new StatusViews();
            statusViews.loadingView = emptyView.findViewById(R.id.loading_view);
            statusViews.loadingIcon = emptyView.findViewById(R.id.iv_loading);
            statusViews.errorNetwork = emptyView.findViewById(R.id.error_network);
            statusViews.emptyMessage = emptyView.findViewById(R.id.tv_empty_message);
            loadingDrawable = new CircularProgressDrawable(BaseApplication.getApplication());
            // The drawable starts only in showLoadingView and stops in hideLoadingView.
            loadingDrawable.setStrokeWidth(5);
            loadingDrawable.setArrowEnabled(false);
            statusViews.loadingIcon.setImageDrawable(loadingDrawable);
            listView.addHeaderView(emptyView);
        }
        // Three vertical columns for the grid, plus a linear manager; both are built here, but
        // this class sets neither on the list.
        staggeredLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        //用来处理自动播放
        playerController = new AutoPlayController(this, listView);
        // Auto-play needs the setting enabled and this tab selected in the host; getHostVisibility
        // reports GONE for unselected tabs.
        playerController.setPlayerPolicy(new PlayerStateListener() {
            @Override
            public boolean canAutoPlay() {
                return SettingConfig.isAutoPlayEnabled();
            }

            @Override
            public int getHostVisibility() {
                return isVisibleTab() ? View.VISIBLE : View.GONE;
            }
        });
        playerController.attachScrollListener();
        onListReady(listView);
    }

    /**
     * Shows the header spinner and hides the empty message. The host gets setLoading(false) here
     * and setLoading(true) in hideLoadingView.
     */
    public void showLoadingView() {
        if (visitor != null) {
            visitor.setLoading(false);
        }
        if (statusViews != null) {
            if (statusViews.emptyMessage != null) {
                statusViews.emptyMessage.setVisibility(View.GONE);
            }
            if (statusViews.loadingView != null) {
                statusViews.loadingView.setVisibility(View.VISIBLE);
                if (loadingDrawable != null) {
                    loadingDrawable.start();
                }
            }
        }
    }

    public void showFootRetry() {
        if (footViewManager != null) {
            footViewManager.showRetryToRefresh();
        }
    }

    public void hideFootRetry() {
        if (footViewManager != null) {
            footViewManager.hideRetryToRefresh();
        }
    }

    public void showFootLoading() {
        if (footViewManager != null) {
            footViewManager.showLoading();
        }
    }

    public void hideFootLoading() {
        if (footViewManager != null) {
            footViewManager.hideLoading();
        }
    }

    /**
     * 隐藏loading并通知宿主
     */
    public void hideLoadingView() {
        if (statusViews != null && statusViews.loadingView != null) {
            if (loadingDrawable != null) {
                loadingDrawable.stop();
            }
            statusViews.loadingView.setVisibility(View.GONE);
        }
        if (visitor != null) {
            visitor.setLoading(true);
        }
    }

    /**
     * 显示无网络用于网络刷新
     */
    protected void showNetworkError2() {
        hideLoadingView();
        if (statusViews != null) {
            if (statusViews.emptyMessage != null) {
                statusViews.emptyMessage.setVisibility(View.GONE);
            }
            if (statusViews.errorNetwork != null) {
                statusViews.errorNetwork.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏无网络提示
     */
    protected void hideNetworkError() {
        if (statusViews != null && statusViews.errorNetwork != null) {
            statusViews.errorNetwork.setVisibility(View.GONE);
        }
    }


    /**
     * Resets the header so no error, spinner or empty message shows.
     */
    public void onRefreshDone() {
        hideNetworkError();
        hideLoadingView();
        if (statusViews != null && statusViews.emptyMessage != null) {
            statusViews.emptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏LoadingView并结束头部的刷新
     */
    protected void hideLoadingAndRefresh() {
        hideLoadingView();
        visitor.getHeaderView().getVisibilityHelper().onRefreshComplete();
    }

    /**
     * 停止自动播放
     */
    public void stopPlayback() {
        if (playerController != null) {
            playerController.stopAutoPlay();
        }
    }

    protected void onListScrollStateChanged(final RecyclerView recyclerView, int newState) {
    }

    protected void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    protected abstract void bindViews(View v);

    public abstract void handleBean(BaseBean baseBean);

    /**
     * If the host had no user, or no user id yet, and a user now arrives, this tab is selected
     * again so the first page can load. Once the host has an id, updates do nothing here.
     */
    public void onUserInfoUpdated(UserBean user) {
        if (null == visitor) {
            return;
        }
        UserBean bean = visitor.getCurrentUser();
        boolean first = bean == null || bean.getId() == null;
        if (first && user != null) {
            onTabSelected(getTabType());
        }
    }

    protected void setRefreshMode(PullToRefreshBase.Mode mode) {
        visitor.getHeaderView().getVisibilityHelper().setRefreshMode(mode, getTabType());
    }

    protected abstract void onListReady(RecyclerListView listView);

    public abstract void loadData(boolean loadMore, boolean refresh, GridDividerManager gridDividerManager);

    public abstract void initAdapter();

    public abstract boolean needsRefresh(boolean hide);

    public abstract void refreshData(boolean hide);

    public abstract int findPositionById(long id);

    protected abstract void loadFirstPage();

    /**
     * Loads the first page once, and only for this fragment's own tab index, with an adapter set
     * and the root view created. firstLoad is cleared before loadFirstPage, so a nested call does
     * not load again. For example, selecting tab 1 on a tab-0 fragment returns at once.
     */
    public void onTabSelected(int visibleTabIndex) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        if (visibleTabIndex != getTabType()) {
            return;
        }
        if (firstLoad) {
            if (rootView == null) {
                return;
            }
            firstLoad = false;
            loadFirstPage();
        }
    }

    public abstract void initData();

    public abstract int getTabType();

    protected abstract void initEvents();

    public RecyclerListView getListView() {
        return listView;
    }

    /**
     * 获取自动播放控制器
     *
     * @return 自动播放控制器
     */
    public final AutoPlayController getPlayerController() {
        return playerController;
    }

    public RecyclerView.Adapter getAdapter() {
        return listView != null ? listView.getAdapter() : null;
    }

    protected boolean isListStyle() {
        return visitor.isListStyle();
    }

    protected UserBean getUserBean() {
        return visitor.getCurrentUser();
    }

    /**
     * Returns -1 when the host has no user or the user has no id; isCurrentUser compares the login
     * id with this value.
     */
    public long getUserIdForList() {
        UserBean currentUser = getUserBean();
        if (currentUser != null && currentUser.getId() != null) {
            return currentUser.getId();
        }
        return -1;
    }

    public String getUserName() {
        return visitor != null ? visitor.getUserId() : null;
    }

    protected boolean isCurrentUser() {
        long self = AccountHelper.getLoginUserId();
        return AccountHelper.isValidUid(self) && self == getUserIdForList();
    }

    /**
     * True while the footer reports a load or the header loading view is VISIBLE; it checks the
     * view's visibility, not the drawable.
     */
    public boolean isLoadingVisible() {
        if (footViewManager != null && footViewManager.isLoading()) {
            return true;
        }
        if (statusViews != null && statusViews.loadingView != null) {
            if (statusViews.loadingView.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public void enableRefreshFromBottom() {
        if (footViewManager != null) {
            footViewManager.setRefreshingFromBottomEnable(3);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onShowEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //拿缓存，复用View
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_user_media_tab, container, false);
            initViews(savedInstanceState);
            bindViews(rootView);
            initEvents();
            // Repeats the host lookup, which does nothing if onCreate already found it; selectTab
            // below needs visitor.
            onShowEmpty();
            visitor.selectTab(getTabType());
            // On the logged-in user's own page, data loads at once. The first argument is true
            // unless FeedSwitchManager reports single-feed mode open for this user id.
            if (visitor.isSelf()) {
                loadData(!FeedSwitchManager.INSTANCE.isFeedSingleOpen(getUserIdForList()), false, GridDividerManager.getInstance());
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After the base detach, clears the fragment's manager reference through
        // getMediaDetailCallback.
        getMediaDetailCallback();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopPlayback();
        }
    }

    @Override
    public void onPause() {
        // Only a fragment visible to the user forwards the pause to the player.
        if (getUserVisibleHint() && playerController != null) {
            playerController.onHostPause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // For the visible, selected tab: before the first load, onTabSelected loads data. After
        // it, playback resumes, and playNow is called when prepareAutoPlay returns false.
        if (getUserVisibleHint() && isVisibleTab()) {
            if (listView != null) {
                if (firstLoad) {
                    onTabSelected(getTabType());
                } else {
                    if (playerController != null) {
                        if (!playerController.prepareAutoPlay()) {
                            playerController.playNow();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getUserVisibleHint() && playerController != null) {
            playerController.onFragmentStop();
        }
    }

    /**
     * Switches the header to pull-from-start only and passes 2 to the footer's bottom refresh
     * setting. footViewManager is used unchecked; it is set in the same initViews call that sets
     * listView.
     */
    protected void refreshFromTop() {
        if (listView != null && visitor != null) {
            visitor.getHeaderView().getVisibilityHelper().setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START, getTabType());
            footViewManager.setRefreshingFromBottomEnable(2);
        }
    }

    /**
     * 是否可添加footView，设置为可加载更多
     */
    protected final void refreshFromBottom() {
        if (listView != null && visitor != null) {
            RecyclerView.Adapter adapter = listView.getAdapter();
            if (adapter != null) {
                int itemCount = 0;
                if (adapter instanceof com.renvozo.support.widget.RecyclerBaseAdapter) {
                    com.renvozo.support.widget.RecyclerBaseAdapter mtBaseAdapter = (com.renvozo.support.widget.RecyclerBaseAdapter) adapter;
                    itemCount = mtBaseAdapter.getBasicItemCount();
                } else {
                    itemCount = adapter.getItemCount();
                }
                // Counts data items without headers or footers when the adapter is a
                // RecyclerBaseAdapter. With pages of 20 the value below shows how full the last page
                // is: 37 items gives 17 and 40 gives 20, and BOTH mode is set only if it is ≥ 20 −
                // LOAD_MORE_THRESHOLD.
                if (((itemCount - 1) % 20) + 1 >= 20 - ListCallback.LOAD_MORE_THRESHOLD) {
                    visitor.getHeaderView().getVisibilityHelper().setRefreshMode(PullToRefreshBase.Mode.BOTH, getTabType());
                }
            }
            // Runs even with a null adapter, so the footer gets 3 whether or not BOTH mode was
            // set.
            footViewManager.setRefreshingFromBottomEnable(3);
        }
    }

    protected boolean isVisibleTab() {
        return visitor.isTabSelected(getTabType());
    }

    /**
     * Jumps to the top, then smooth scrolls to position 0, but only when this tab is selected.
     */
    public void onListEmptyChanged() {
        if (isVisibleTab()) {
            if (listView != null) {
                listView.scrollToPosition(0);
                listView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //停止播放
        if (!isVisibleToUser) {
            stopPlayback();
        } else {
            if (listView == null || listView.getAdapter() == null || visitor == null) {
                return;
            }
            if (PlayRecordCache.isExpired(getTabType() == 0 ? 2 : 3) && NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                onListEmptyChanged();
            } else if (((com.renvozo.support.widget.RecyclerBaseAdapter) listView.getAdapter()).getBasicItemCount() > 0 && visitor.isTabSelected(getTabType())) {
                if (getPlayerController() != null) {
                    getPlayerController().playNow();
                }
            }
        }
    }

    /**
     * Views found in the inflated header layout; the show and hide methods null-check each before
     * use.
     */
    protected static final class StatusViews {
        ImageView loadingIcon;
        View loadingView;
        View errorNetwork;
        TextView emptyMessage;
    }
}
