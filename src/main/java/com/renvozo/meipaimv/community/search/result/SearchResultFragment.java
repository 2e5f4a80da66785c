/*
 * Shows user search results in a paged list and sends every search through one
 * SearchResultRequest. A search with refresh set clears the list, cancels any pending request and
 * calls enableLoadMore before asking for results. The request answers through onResult, handled by
 * handleSearchResult, or through onLoading, which is routed to handleSearchFailure. When the last
 * row becomes visible, loadMore asks for more results for the parent's current keyword with
 * refresh off. The parent fragment supplies the status views and the keyword, and follow-change
 * events on the EventBus update listed users.
 */
package com.renvozo.meipaimv.community.search.result;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.core.FootViewManager;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.NetworkRetryChecker;
import com.renvozo.meipaimv.community.feedline.media.PlayRecordCache;
import com.renvozo.meipaimv.community.search.SEARCH_FROM;
import com.renvozo.meipaimv.community.search.SEARCH_UNITY_TYPE;
import com.renvozo.meipaimv.community.search.SearchInputProvider;
import com.renvozo.meipaimv.community.search.SearchStatusView;
import com.renvozo.meipaimv.community.search.SearchWordListener;
import com.renvozo.meipaimv.dialog.CommonProgressDialogFragment;
import com.renvozo.meipaimv.event.UserBeanFlags;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索用户结果
 */
public class SearchResultFragment extends BaseFragment {

    //弹窗页面
    private CommonProgressDialogFragment progressDialog2;

    /**
     * Each of these three is taken from the parent fragment in onViewCreated only when the parent
     * implements that interface; otherwise it stays null.
     */
    private SearchStatusView searchHost;
    private SearchInputProvider inputProvider;
    private SearchWordListener searchProxy;

    private RecyclerListView recyclerListView;
    /**
     * Runs the loading and retry footer. setRefreshingFromBottomEnable gets 3 on a new search or
     * any non-empty page, and 2 when a load-more page comes back empty.
     */
    private FootViewManager footViewManager;

    private SearchResultAdapter adapter;

    /**
     * One request object serves the fragment's whole life; cancelSearch cancels whatever it has
     * pending.
     */
    private final SearchResultRequest resultLoader = new SearchResultRequest();

    /**
     * The text is stored under "TEXT" only when it is non-empty; otherwise no arguments are set.
     */
    public static SearchResultFragment newInstance(String text) {
        SearchResultFragment instance = new SearchResultFragment();
        if (!TextUtils.isEmpty(text)) {
            Bundle bundle = new Bundle();
            bundle.putString("TEXT", text);
            instance.setArguments(bundle);
        }
        return instance;
    }

    /**
     * 处理搜索失败
     *
     * @param refresh 是否刷新
     */
    private void handleSearchFailure(boolean refresh) {
        // Does nothing once the activity is gone or finishing. A failed first search (refresh
        // true) shows the empty-result view, while a failed load-more shows the network error.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dismissProgress2();
            if (footViewManager != null) {
                footViewManager.hideLoading();
            }
            searchHost.clearSearchFocus();

            if (refresh) {
                searchHost.showEmptyResult();
            } else {
                searchHost.showNetworkError();
            }
        }
    }

    /**
     * 处理搜索结果
     *
     * @param refresh 是否刷新
     */
    private void handleSearchResult(ArrayList<UserBean> usersBeen,
                                    boolean refresh) {
        // Runs before the activity check, so it happens even when the result arrives after the
        // activity is gone.
        PlayRecordCache.markPlayed(5);

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (footViewManager != null) {
                footViewManager.hideLoading();
            }
            searchHost.clearSearchFocus();
            dismissProgress2();

            // A first search with null or no users hides the list and shows the empty view, and
            // leaves the footer unchanged. Otherwise the list is shown and setUsers gets !refresh,
            // which is true for a load-more page. Example: a first page of 20 users sets footer
            // state 3, and a later page of 0 users sets 2.
            if (refresh && (usersBeen == null || usersBeen.size() == 0)) {
                recyclerListView.setVisibility(View.GONE);
                searchHost.showEmptyResult();
            } else {
                recyclerListView.setVisibility(View.VISIBLE);

                adapter.setUsers(usersBeen, !refresh);

                int resultCount = usersBeen != null ? usersBeen.size() : 0;
                if (!refresh && resultCount == 0) {
                    footViewManager.setRefreshingFromBottomEnable(2);
                } else {
                    footViewManager.setRefreshingFromBottomEnable(3);
                }
            }
        }
    }

    private void loadMore() {
        // Offline, no request is sent: the footer switches to retry, loading is hidden and a
        // network error toast appears. Online, the parent's keyword is trimmed and searched as
        // SEARCH_UNITY_TYPE.Video with refresh and progress both off.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            if (footViewManager != null) {
                footViewManager.showLoading();
            }
            search(inputProvider.getKeyword().trim(), SEARCH_UNITY_TYPE.Video,
                    SEARCH_FROM.DEFAULT, false, false);
        } else {
            if (footViewManager != null) {
                footViewManager.showRetryToRefresh();
                footViewManager.hideLoading();
            }
            UiHelper.showToastById(R.string.error_network);
        }
    }

    public void search(String keyword, SEARCH_UNITY_TYPE type,
                       SEARCH_FROM search_from, boolean refresh, boolean showProgress) {
        // The order matters. resetSearch dismisses the progress dialog, so showProgress has to
        // come after it or the new dialog would close at once. enableLoadMore runs after the
        // reset, so a new keyword starts from state 3 whatever state the last search left.
        if (refresh) {
            resetSearch();
        }
        if (showProgress) {
            showProgress();
        }

        if (searchHost != null) {
            searchHost.hideEmptyView();
        }

        if (refresh) {
            enableLoadMore();
        }

        resultLoader
                .search(keyword, type, search_from, refresh, new SearchResultRequest.SearchResultListener() {
                    @Override
                    public void onResult(ArrayList<UserBean> usersBeen,
                                         boolean refresh, SEARCH_UNITY_TYPE searchUnityType) {
                        handleSearchResult(usersBeen, refresh);
                    }

                    @Override
                    public void onLoading(boolean refresh) {
                        handleSearchFailure(refresh);
                    }
                });
    }

    /**
     * 弹出圆形进度弹窗
     */
    public void showProgress() {
        // Closes any earlier dialog first, so only one is shown. The new dialog ignores outside
        // touches and the back key, and stays until the result or failure handler dismisses it.
        dismissProgress2();
        progressDialog2 = CommonProgressDialogFragment
                .newInstance(BaseApplication.getApplication().getResources().getString(R.string.progressing));
        progressDialog2.setDismissOnTouchOutside(false);
        progressDialog2.setDismissOnBackPressed(false);
        progressDialog2
                .show(getFragmentManager(), "CommonProgressDialogFragment");
    }

    /**
     * 隐藏圆形弹窗
     */
    public void dismissProgress2() {
        if (progressDialog2 != null) {
            // The state-loss variant lets this run even after the fragment's state has been saved,
            // for example when a result arrives while the screen is paused.
            progressDialog2.dismissAllowingStateLoss();
        }
    }

    /**
     * 取消搜索
     */
    public void cancelSearch() {
        resultLoader.cancel();
    }

    /**
     * 刷新
     */
    public void resetSearch() {
        dismissProgress2();
        cancelSearch();
        // The null checks let this run before onViewCreated has built the list, such as from
        // onHiddenChanged or an early search.
        if (recyclerListView != null) {
            recyclerListView.setVisibility(View.GONE);
            recyclerListView.scrollToPosition(0);
        }

        if (adapter != null) {
            adapter.clearUsers();
        }
    }

    public void enableLoadMore() {
        if (footViewManager != null) {
            footViewManager.setRefreshingFromBottomEnable(3);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not just its view. The handler checks adapter
        // for null to cover the time before a view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_result_list_fragment, null);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollowChange(UserBeanFlags followChangedEvent) {
        if (followChangedEvent != null && adapter != null) {
            UserBean user = followChangedEvent.getUser();
            if (user != null) {
                boolean followState =
                        user.getFollowing() == null ? false : user.getFollowing();

                adapter.updateFollowState(user.getId().longValue(), followState);
                // Adapter positions start after the header views: with one header, the third user
                // in the list is at position 3. A matching user gains one follower on follow, or
                // loses one on unfollow unless the count is already 0. Only that row is redrawn.
                int position = adapter.getHeaderViewCount();
                for (UserBean innerUser : adapter.getUsers()) {
                    if (innerUser.getFollower_count() != null
                            && innerUser.getId() != null
                            && user.getId() != null
                            && innerUser.getId().equals(user.getId())) {
                        int followerCount = innerUser.getFollower_count();
                        if (followState) {
                            followerCount++;
                            innerUser.setFollower_count(followerCount);
                        } else if (followerCount > 0) {
                            followerCount--;
                            innerUser.setFollower_count(followerCount);
                        }

                        adapter.notifyItemChanged(position);
                    }
                    position++;
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment cancels any pending request and empties the list; showing it again
        // does nothing by itself.
        if (hidden) {
            resetSearch();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getParentFragment() instanceof SearchStatusView) {
            searchHost = (SearchStatusView) getParentFragment();
        }

        if (getParentFragment() instanceof SearchInputProvider) {
            inputProvider = (SearchInputProvider) getParentFragment();
        }

        if (getParentFragment() instanceof SearchWordListener) {
            searchProxy = (SearchWordListener) getParentFragment();
        }

        recyclerListView = (RecyclerListView) view.findViewById(R.id
                .has_result_listview);
        recyclerListView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerListView.setOnLastItemVisibleChangeListener(new RecyclerListView.OnLastItemVisibleChangeListener() {
            @Override
            public void onChanged(boolean visible) {
                // Loads more only when isLoadMoreEnable is true and no load is running; offline it
                // only shows the retry footer. footViewManager is read when the callback fires, so
                // it can be created a few lines after this listener is set.
                if (visible) {
                    if (footViewManager != null
                            && footViewManager.isLoadMoreEnable()
                            && !footViewManager.isLoading()) {
                        if (!NetworkUtils.isNetworkAvailable(BaseApplication
                                .getApplication())) {
                            footViewManager
                                    .showRetryToRefresh();
                        } else {
                            loadMore();
                        }
                    }
                }
            }
        });

        footViewManager = FootViewManager.creator(recyclerListView, new NetworkRetryChecker());
        adapter = new SearchResultAdapter(this, recyclerListView);
        recyclerListView.setAdapter(adapter);
    }
}
