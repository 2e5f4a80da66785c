/*
 * Shows a paged list of users who are either the friends (tab 2) or the followers (tab 3) of the
 * user whose id arrives in the launch intent. A first load fetches that user's profile through
 * UserInfoCallback, keeps it, then asks for page 1 of the list; later pages are fetched when the
 * last row becomes visible, and FriendsListCallback moves pageState to page + 1 after each parsed
 * page. FriendsAdapter keeps the rows in a linked list beside a set of ids that drops duplicates,
 * and edits rows in place when EventBus delivers follow, login or profile-update events. A follow
 * tap marks the row as followed at once; FollowCallback then stores and broadcasts the server's
 * answer, or undoes the mark on most errors.
 */
package com.renvozo.meipaimv.community.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.core.FootViewManager;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.api.UserApi;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.NetworkRetryChecker;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.feedline.view.FollowAnimButton;
import com.renvozo.meipaimv.community.notification.NotificationTips;
import com.renvozo.meipaimv.community.messages.MessageCategory;
import com.renvozo.meipaimv.community.push.Notifier;
import com.renvozo.meipaimv.event.BooleanFlagHolder;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.UserBeanFlags;
import com.renvozo.meipaimv.event.UserBeanHolder;
import com.renvozo.meipaimv.event.UserBeanWrapper;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ThumbUtils;
import com.renvozo.meipaimv.util.TimeFormatter;
import com.renvozo.meipaimv.widget.TopActionBar;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFriendsOrFansActivity extends BaseActivity {
    private RecyclerListView recyclerView;
    private FootViewManager footViewManager;
    private SwipeRefreshLayout refreshLayout;
    private FriendsAdapter adapter;
    private UserFriendsOrFansEmptyView emptyView;
    /**
     * Null until the profile request succeeds; updateEmptyState does nothing while it is null.
     */
    private UserBean user;
    private View errorNetworkView;
    /**
     * Picks the endpoint and the row layout: 2 requests friends and 3 requests followers.
     * initParams replaces this value with the intent extra, which also defaults to 2.
     */
    private int tabType = 2;
    /**
     * The profile whose list is shown. It defaults to 0 when the extra is missing, and 0 never
     * counts as the current user because isCurrentUser needs a positive login id.
     */
    private long uid;

    /**
     * UserInfoCallback calls this before it requests page 1, so updateEmptyState can compare the
     * profile's counts with the rows that arrive.
     */
    private void setUser(UserBean user) {
        this.user = user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the first load, so follow or login events that are posted
        // while the first requests run still reach the subscribers below.
        EventBus.getDefault().register(this);
        // initParams has to run before initViews, because initViews reads tabType for the empty
        // view and the title.
        initParams();
        initViews();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; without it EventBus would keep delivering to,
        // and holding, a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * isFirstLoad true restarts from page 1 by way of the profile request, while false fetches the
     * next page held in pageState. When offline, every spinner stops and the error view appears,
     * but only if no rows are loaded.
     */
    private void loadData(boolean isFirstLoad) {
        Context context = BaseApplication.getApplication();
        boolean isNetValidated = NetworkUtils.isNetworkAvailable(context);
        if (!isNetValidated) {
            stopRefreshing();
            // The retry footer appears only for a failed load-more; a failed first load leaves the
            // footer hidden.
            if (!isFirstLoad && footViewManager != null && footViewManager.isLoadMoreEnable()) {
                footViewManager.showRetryToRefresh();
            }
            showErrorNetwork();
        } else {
            if (isFirstLoad) {
                // Resetting pageState keeps a load-more that follows a refresh from asking for a
                // stale page. Page 1 itself is requested with a literal 1 by UserInfoCallback.
                pageState = 1;
                if(footViewManager!=null){
                    footViewManager.hideRetryToRefresh();
                    footViewManager.setRefreshingFromBottomEnable(3);
                }
                // The list request is made only once this profile request succeeds, so a profile
                // failure also means no list rows.
                requestUserInfo();
            } else {
                if(footViewManager!=null){
                    footViewManager.showLoading();
                }
                // pageState was set to page + 1 when the previous page was parsed. For example,
                // after page 1 arrives, the next load-more asks for page 2.
                requestFriendsOrFans(pageState);
            }
        }
    }

    /**
     * True only when someone is logged in and the id equals a positive login id. A logged-out
     * user, or an id of 0, gives false.
     */
    private boolean isCurrentUser(long uid) {
        boolean result = false;
        boolean isLogin = AccountHelper.isUserLogin();
        if (isLogin) {
            long loginUid = AccountHelper.getLoginUserId();
            result = loginUid > 0 && uid == loginUid;
        }
        return result;
    }

    private void requestFriendsOrFans(int page) {
        OauthBean oauthBean = AccountHelper.readAccessToken();
        FriendshipApi api = new FriendshipApi(oauthBean);
        // The callback carries its page number so that onListParsed can decide between append and
        // replace and can compute the next pageState.
        FriendsListCallback callback = new FriendsListCallback(this, page);
        // A tabType other than 2 or 3 sends no list request, so only the profile loads.
        switch (tabType) {
            case 2:
                api.fetchFriends(uid, -1, page, callback);
                break;
            case 3:
                // The followers request also tells the server whether the list belongs to the
                // logged-in user.
                boolean isSelf = isCurrentUser(uid);
                api.fetchFollowers(uid, -1, page, isSelf, callback);
                break;
        }
    }

    private void initParams() {
        Intent intent = getIntent();
        tabType = intent.getIntExtra("extra_tab_execute", 2);
        uid = intent.getLongExtra("extra_uid", 0);
    }

    private void initViews() {
        setContentView(R.layout.activity_user_friends_or_fans);
        findViewById(R.id.tvw_leftmenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFriendsOrFansActivity.this.finish();
            }
        });
        TopActionBar topActionBar = (TopActionBar) findViewById(R.id.topbar);
        this.emptyView = (UserFriendsOrFansEmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyType(tabType);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerListView) findViewById(R.id.recycler_listview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);//關閉默認動畫
        // The footer manager is created before the two listeners below, which test it for null and
        // for a request already in progress.
        footViewManager = FootViewManager.creator(recyclerView, new NetworkRetryChecker());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh is ignored while a footer load is running, so a page fetch and a
                // restart from page 1 never overlap.
                if (footViewManager != null && !footViewManager.isLoading()) {
                    loadData(true);
                }
            }
        });
        recyclerView.setOnLastItemVisibleChangeListener(new RecyclerListView.OnLastItemVisibleChangeListener() {
            @Override
            public void onChanged(boolean isLast) {
                // A load-more needs the last row to be visible, no pull refresh in progress,
                // load-more enabled and no page fetch already running; together these keep at most
                // one list request in flight from scrolling.
                if (isLast && !refreshLayout.isRefreshing() && footViewManager != null && footViewManager.isLoadMoreEnable() && !footViewManager.isLoading()) {
                    loadData(false);
                }
            }
        });
        adapter = new FriendsAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

        errorNetworkView = findViewById(R.id.error_network);
        // Tab 2 gets the friends title, and every other value gets the fans title.
        switch (tabType) {
            case 2:
                topActionBar.setTitle(getString(R.string.activity_title_friends));
                break;
            default:
                topActionBar.setTitle(this.getString(R.string.activity_title_fans));
                break;
        }
    }

    private void gotoLogin() {
        LoginLauncher.startLoginPage((Context) this);
    }

    /**
     * This is the entry point from onCreate. When offline it only shows the error view and never
     * starts the spinner; otherwise it shows the spinner before the first load.
     */
    private void refreshData() {
        boolean isNetValidated = NetworkUtils.isNetworkAvailable(BaseApplication.getApplication());
        if (!isNetValidated) {
            showErrorNetwork();
        } else if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            loadData(true);
        }
    }

    /**
     * Picks which placeholder to show from the profile's count for the current tab, with null
     * treated as 0. For example, on tab 3 with follower_count 5 and 0 rows, rows were expected, so
     * the network error shows. With follower_count 0 and 0 rows, the empty message shows, worded
     * for the viewer's own list or someone else's. When rows exist, the empty message is hidden.
     */
    private void updateEmptyState() {
        if(user ==null||errorNetworkView==null||emptyView==null){
            return;
        }
        int followersCount = 0;
        switch (tabType) {
            case 2:
                followersCount = user.getFriend_count() == null ? 0 : user.getFriend_count();
                break;
            case 3:
                followersCount = user.getFollower_count() == null ? 0 : user.getFollower_count();
                break;
        }
        if (followersCount > 0 && adapter != null && adapter.getUserCount() == 0) {
            showErrorNetwork();
        } else {
            errorNetworkView.setVisibility(View.GONE);
            if (adapter != null && adapter.getUserCount() == 0) {
                boolean isSelf = isCurrentUser(uid);
                emptyView.showEmptyMessage(isSelf);
            } else {
                emptyView.hideEmptyMessage();
            }
        }
    }

    /**
     * Acts only when the list has no rows. With rows loaded, a failure leaves them on screen and
     * shows no error view.
     */
    private void showErrorNetwork() {
        if (adapter != null && adapter.getUserCount() == 0) {
            showNetworkError();
            if (emptyView != null) {
                emptyView.hideEmptyMessage();
            }
            if (errorNetworkView != null) {
                errorNetworkView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called whenever rows exist, so the error view and the empty message never cover a filled
     * list.
     */
    private void hideErrorNetwork() {
        if (errorNetworkView != null) {
            errorNetworkView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.hideEmptyMessage();
        }
    }

    /**
     * Ends both kinds of loading, the pull spinner and the footer loading or retry, and enables
     * pull refresh again.
     */
    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }
        if (footViewManager != null) {
            footViewManager.hideLoading();
            footViewManager.hideRetryToRefresh();
        }
    }

    /**
     * The connection is checked again here because this method is reached by way of loadData,
     * which may have been called some time after an earlier check.
     */
    private void requestUserInfo() {
        final boolean isConnect = NetworkUtils.isNetworkAvailable(BaseApplication.getApplication());
        if (!isConnect) {
            showErrorNetwork();
        } else {
            OauthBean oauthBean = AccountHelper.readAccessToken();
            UserInfoCallback callback = new UserInfoCallback(this);
            UserApi api = new UserApi(oauthBean);
            api.showUser(uid, null, -1, callback);
        }
    }

    /**
     * Compares the token's uid with the loaded profile rather than with the intent uid. It is
     * false until the profile has loaded, or when no one is logged in.
     */
    private boolean isSelfProfile() {
        boolean isSelf = false;
        if (AccountHelper.isUserLogin() && user != null && user.getId() != null && user.getId() > 0) {
            isSelf = AccountHelper.readAccessToken().getUid() == user.getId().longValue();
        }
        return isSelf;
    }

    /**
     * Reached only through the single error code handled in UserInfoCallback.onErrorBean; it hides
     * the list along with the error and empty views.
     */
    private void showNoUserView() {
        hideErrorNetwork();
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        findViewById(R.id.tvw_no_user).setVisibility(View.VISIBLE);
    }

    /**
     * The follow state is read back from UserDatabaseManager by id rather than taken from the
     * event, so it matches what was stored, for example by FollowCallback.onSuccess. A null
     * following flag counts as unfollowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollowChange(UserBeanFlags event) {
        if (event == null) {
            Debug.e(tag, "homepagefragment=>EventFollowChange is null");
            return;
        }
        UserBean user = event.getUser();
        if (user != null && adapter != null) {
            UserBean userData = UserDatabaseManager.getInstance().getUserById(user.getId());
            boolean updateFollowState = userData.getFollowing() != null && userData.getFollowing();
            if (updateFollowState) {
                adapter.updateFollowState(userData);
            } else {
                adapter.unfollowUser(userData);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(LoginEvent event) {
        if (event == null || adapter == null) {
            return;
        }
        UserBean user = event.getUser();
        if (user == null || user.getId() == null || user.getId() <= 0) {
            return;
        }
        // Unless the loaded profile belongs to the logged-in user, the row whose id equals the new
        // login id is flagged as following. The whole list then reloads from page 1 with the
        // spinner showing.
        if (!isSelfProfile()) {
            adapter.updateFollowing(user.getId(), true);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            loadData(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateMyInfo(UserBeanHolder event) {
        //更新头像等资料信息
        if (event != null && adapter != null && event.getUser() != null) {
            // Copies the event's profile fields into the row with the same id, if such a row is
            // loaded.
            adapter.updateUserInfo(event.getUser());
        }
    }

    /**
     * Taps are ignored while isDoubleClick() is true. The row tag holds the UserBean set during
     * binding.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserFriendsOrFansActivity.this.isDoubleClick()) {
                return;
            }
            Object tag = v.getTag();
            if (tag instanceof UserBean) {
                UserBean user = (UserBean) tag;
                openUserHomepage(user);
            }
        }
    };

    /**
     * Tabs 2 and 3 pass different statistics sources to the homepage, and any other tab leaves the
     * builder's default. A user with no id shows the network error instead of opening a page.
     */
    private void openUserHomepage(UserBean user) {
        if (null != user && user.getId() != null) {
            HomepageLaunchParams.HomepageLaunchParamsBuilder paramsBuilder = new HomepageLaunchParams.HomepageLaunchParamsBuilder(user);
            switch (tabType) {
                case 2:
                    paramsBuilder.statisticsFrom(6);
                    break;
                case 3:
                    paramsBuilder.statisticsFrom(7);
                    break;
            }
            HomepageLauncher.launch(this, paramsBuilder.build());
        } else {
            showNetworkError();
        }
    }

    /**
     * Holds the activity weakly, so a pending profile request does not keep a closed screen alive.
     * Its start() returns the activity even while it is finishing, unlike FriendsListCallback's
     * start().
     */
    private static class UserInfoCallback extends ApiRequest<UserBean> {

        private final WeakReference<UserFriendsOrFansActivity> activityRef;

        public UserInfoCallback(UserFriendsOrFansActivity activity) {
            this.activityRef = new WeakReference<UserFriendsOrFansActivity>(activity);
        }

        private UserFriendsOrFansActivity start() {
            UserFriendsOrFansActivity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            return activity;
        }

        /**
         * Called from onParsed. The user is saved only when it has an id and the activity can
         * still be reached.
         */
        public void saveUserInfo(int statuCode, UserBean userBean) {
            if (userBean != null && userBean.getId() != null) {
                UserFriendsOrFansActivity activity = start();
                if (activity != null) {
                    UserDatabaseManager.getInstance().saveUser(userBean);
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, UserBean result) {
            onUserInfoLoaded(statusCode, (UserBean) result);
        }

        @Override
        public void onErrorBean(ErrorBean errorBean) {
            // Only error code 20102 switches to the no-user view. Other codes stop the refresh and
            // show the network error.
            if (errorBean.getError_code() == 20102) {
                UserFriendsOrFansActivity activity = start();
                if (activity != null) {
                    activity.showNoUserView();
                }
            } else {
                UserFriendsOrFansActivity activity = start();
                if (activity != null) {
                    activity.stopRefreshing();
                    activity.showErrorNetwork();
                }
            }
        }

        @Override
        public void onException(APIException e) {
            UserFriendsOrFansActivity activity = start();
            if (activity != null) {
                activity.stopRefreshing();
                activity.showErrorNetwork();
            }
        }

        public void onUserInfoLoaded(int statusCode, UserBean userBean) {
            // The base success handling runs first. Then two events are posted and the user is
            // kept before page 1 is requested.
            super.onSuccess(statusCode, userBean);
            UserFriendsOrFansActivity activity = start();
            if (activity != null) {
                EventBus.getDefault().post(new UserBeanWrapper(userBean));
                EventBus.getDefault().post(new BooleanFlagHolder());
                // Must precede the list request, so the empty-state check that follows the list
                // sees this profile's counts.
                activity.setUser(userBean);
                activity.requestFriendsOrFans(1);//拉取关注或粉丝列表
            }
        }

        @Override
        public void onParsed(int statusCode, UserBean result) {
            saveUserInfo(statusCode, (UserBean) result);
        }
    }

    /**
     * One instance exists for each list request, with the page fixed at construction. Its results
     * reach the adapter only while the activity is alive and not finishing.
     */
    private static final class FriendsListCallback extends ApiRequest<UserBean> {
        private final int page;
        private final WeakReference<UserFriendsOrFansActivity> activityRef;


        public FriendsListCallback(UserFriendsOrFansActivity activity, int page) {
            this.page = page;
            this.activityRef = new WeakReference<>(activity);
        }


        /**
         * Returns null when the activity has been collected or is finishing, so late responses
         * change nothing on screen.
         */
        private UserFriendsOrFansActivity start() {
            UserFriendsOrFansActivity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
            return null;
        }


        @Override
        public void onListSuccess(int statusCode, ArrayList<UserBean> userBeans) {
            // This step does not check the activity, so users are written to the database even
            // after the screen closes.
            if (userBeans != null) {
                UserDatabaseManager.getInstance().insertUsers(userBeans);
            }
        }

        @Override
        public void onException(APIException e) {
            // Both failure paths show a toast and then hideLoadingState(true), which adds the
            // retry footer only for pages after the first.
            UiHelper.showToast(e.getErrorType());
            hideLoadingState(true);
        }

        @Override
        public void onErrorBean(ErrorBean errorList) {
            UiHelper.showToast(errorList.getError());
            hideLoadingState(true);
        }

        @Override
        public void onListParsed(int statusCode, ArrayList<UserBean> userList) {
            //更新初始化数据
            UserFriendsOrFansActivity activity = start();
            if (activity != null) {
                // For example, when page 2 parses, the next load-more asks for page 3.
                activity.pageState = page + 1;
                // This runs for follower lists only, on pages 1 and 2, whatever profile the list
                // belongs to.
                if (activity.tabType == 3 && page < 3) {
                    //清空粉丝消息计数
                    Notifier.getInstance().clearCategory(MessageCategory.FOLLOW);
                }
                if (activity.adapter != null) {
                    // Page 1 replaces all rows and later pages append. Passing true lets an empty
                    // result reach updateEmptyState.
                    activity.adapter.setUsers(userList, page > 1, true);
                }

                hideLoadingState(false);
            }
        }

        /**
         * With isError set and a page above 1, the retry footer is shown after stopRefreshing,
         * because stopRefreshing hides it.
         */
        private void hideLoadingState(boolean isError) {
            UserFriendsOrFansActivity activity = start();
            if (activity != null) {
                if (activity.recyclerView != null) {
                    activity.stopRefreshing();
                    if (isError && page > 1 && activity.footViewManager != null) {
                        activity.footViewManager.showRetryToRefresh();
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it reads the activity's tabType, uid, views and footer manager directly.
     * The users list and the userIds set hold the same ids, and each adapter position is a list
     * index plus getHeaderViewCount().
     */
    private final class FriendsAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private final LinkedList<UserBean> users;
        private final HashSet<Long> userIds;
        /**
         * Only fans rows attach this listener. It reads the user stored under the avatar's own
         * view id in bindFansViewHolder and opens the homepage without a statistics source.
         */
        private View.OnClickListener avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserFriendsOrFansActivity.this.isDoubleClick()) {
                    return;
                }
                final Object object = v.getTag(v.getId());
                if (null != object && object instanceof UserBean) {
                    UserBean user = (UserBean) object;
                    HomepageLauncher.launch(UserFriendsOrFansActivity.this, new HomepageLaunchParams.HomepageLaunchParamsBuilder(user).build());
                }
            }
        };

        FriendsAdapter(RecyclerListView lv) {
            super(lv);
            users = new LinkedList<>();
            userIds = new HashSet<>();
        }

        @Override
        public void onClick(View view) {
            // The follow button's tag is set during binding. Tab 2 passes 6, tab 3 passes 7, and
            // any other tab passes -1 as the request source.
            final UserBean user = (UserBean) view.getTag();
            if (user != null) {
                int fromRequestType = -1;
                switch (tabType) {
                    case 2:
                        fromRequestType = 6;
                        break;
                    case 3:
                        fromRequestType = 7;
                        break;
                }
                followUser(user, fromRequestType);
            }
        }

        private void followUser(UserBean user, int fromRequestType) {
            final boolean isLogin = AccountHelper.isUserLogin();
            // A logged-out tap opens the login page and sends no follow request; after login,
            // onEventLogin reloads the list.
            if (!isLogin) {
                gotoLogin();
            } else {
                requestFollow(user, fromRequestType);
            }
        }

        /**
         * Offline, only the network error shows. Otherwise the row is marked as followed and
         * redrawn before the request is sent, and FollowCallback later confirms or undoes the
         * mark.
         */
        private void requestFollow(UserBean user, int fromRequestType) {
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                showNetworkError();
            } else if (user != null && user.getId() != null) {
                NotificationTips.showFollowTips(UserFriendsOrFansActivity.this, UserFriendsOrFansActivity.this.getSupportFragmentManager());
                long userId = user.getId();
                //先行更新关注状态
                user.setFollowing(true);
                notifyAdapterChanged();
                OauthBean oauthBean = AccountHelper.readAccessToken();
                new FriendshipApi(oauthBean).follow(userId, fromRequestType, new FollowCallback(UserFriendsOrFansActivity.this, user));
            }
        }


        @Override
        protected RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Type 3 uses the logged-in user's fans layout, and every other type uses the friend
            // layout.
            if (viewType == 3) {
                holder = createFansViewHolder(parent);
            } else {
                holder = createFriendViewHolder(parent);
            }

            return holder;
        }

        @Override
        protected void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            int type = getBasicItemType(position);
            if (type == 3) {
                bindFansViewHolder((FansViewHolder) holder, position);
            } else {
                bindFriendViewHolder((FriendViewHolder) holder, position);
            }
        }

        @Override
        protected int getBasicItemType(int position) {
            // Returns the same type for every position: 3 only on the logged-in user's own
            // follower list. Someone else's followers, and any friends list, use type 2.
            if (tabType == 3 && isCurrentUser(uid)) {
                return 3;
            } else {
                return 2;
            }
        }

        @Override
        public int getBasicItemCount() {
            return users.size();
        }

        public Object getUser(int position) {
            // Out-of-range positions give null, which both bind methods skip.
            if (position >= 0 && position >= 0 && position < users.size()) {
                return users.get(position);
            }
            return null;
        }

        public int getUserCount() {
            return users.size();
        }

        /**
         * A refresh (loadMore false) clears the ids and the rows, reports the removal, inserts the
         * new page and scrolls to the top. A load-more appends only ids not already present. For
         * example, with rows [A, B] and an incoming page [B, C], only C is inserted, at header
         * count + 2.
         */
        public void setUsers(List<UserBean> users, boolean loadMore, boolean needShowLoading) {
            //主要处理：页面自动加载；下拉刷新头部插入数据；列表滚动至末端，继续加载
            int size = 0;
            if (!loadMore) {
                //刷新
                userIds.clear();
                size = this.users.size();

                if (size > 0) {
                    this.users.clear();
                    notifyItemRangeRemoved(getHeaderViewCount(), size);
                }

                if (users != null && !users.isEmpty()) {
                    // The list was just cleared, so insertion starts right after the headers.
                    int start = this.users.size() + getHeaderViewCount();
                    int added = 0;

                    for (UserBean user : users) {
                        // add returns false for an id already in the set, so a user repeated
                        // within a page or across pages appears once. Users with a null id are
                        // never added.
                        if (user.getId() != null && userIds.add(user.getId())) {
                            this.users.add(user);
                            added++;
                        }
                    }

                    if (added > 0) {
                        notifyItemRangeInserted(start, added);
                    }
                }

                //头部插入，使其可见
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            } else {
                //再次加载数据
                if (users != null && !users.isEmpty()) {
                    int start = this.users.size() + getHeaderViewCount();
                    int added = 0;
                    for (UserBean user : users) {
                        if (user.getId() != null && userIds.add(user.getId())) {
                            this.users.add(user);
                            added++;
                        }
                    }

                    if (added > 0) {
                        notifyItemRangeInserted(start, added);
                    }
                }
            }
            if (users != null) {
                // size now counts the page as received, duplicates included, so a page made only
                // of duplicates still counts as non-empty for the footer below.
                size = users.size();
            }

            // The empty state is checked only when no row at all remains after the merge.
            if (needShowLoading && this.users.isEmpty()) {
                updateEmptyState();
            }

            if (!this.users.isEmpty()) {
                hideErrorNetwork();
            }

            if (footViewManager != null) {
                if (size < 1) {
                    footViewManager.setRefreshingFromBottomEnable(loadMore ? 2 : 3);
                } else {
                    footViewManager.setRefreshingFromBottomEnable(3);
                }
                footViewManager.hideLoading();
            }

            // refreshLayout is used without a null check; initViews creates it before the adapter
            // exists.
            refreshLayout.setEnabled(true);
        }


        /**
         * On tab 2 for the viewer's own list, a newly followed user is inserted at the top, or
         * flagged if already present. On tab 3 for someone else's list, following that profile's
         * owner makes the logged-in user one of its followers, so the login user is inserted.
         * Every other case only flags a row that is already loaded.
         */
        public void updateFollowState(UserBean userData) {
            if (userData != null && userData.getId() != null) {
                switch (tabType) {
                    case 2:
                        //新增数据
                        if (isCurrentUser(uid)) {
                            insertUser(userData);
                        } else {
                            updateFollowing(userData.getId(), true);
                        }
                        break;
                    case 3:
                        if (isCurrentUser(uid)) {
                            updateFollowing(userData.getId(), true);
                        } else if (userData.getId() == uid) {
                            UserBean loginUser = AccountHelper.getLoginUser();
                            if (AccountHelper.isUserValid(loginUser)) {
                                insertUser(loginUser);
                            }
                        } else {
                            updateFollowing(userData.getId(), true);
                        }
                        break;
                }
            }
        }

        private void insertUser(UserBean userData) {
            // Tries an in-place update first and inserts at the head only when no row with that id
            // exists. The id set then guards against a second insert.
            if (!updateFollowing(userData.getId(), true)) {
                boolean isInserted = userIds.add(userData.getId());
                if (isInserted) {
                    users.addFirst(userData);
                    notifyItemInserted(getHeaderViewCount());
                    hideErrorNetwork();
                    // After an insert the list has at least one row, so pull refresh and the
                    // footer are enabled again, even if the list was empty before.
                    if (users.size() >= 1 && recyclerView != null && footViewManager != null) {
                        refreshLayout.setEnabled(true);
                        footViewManager.setRefreshingFromBottomEnable(3);
                    }
                }
            }
        }

        /**
         * A linear scan that tracks the adapter position from the header count and stops at the
         * first match. For example, with 1 header and a match at list index 2, position 3 is
         * redrawn. Returns false when nothing matched.
         */
        private boolean updateFollowing(long userId, boolean isFollowing) {
            boolean isUpdated = false;
            if (users == null || users.isEmpty()) {
                return isUpdated;
            }
            int index = getHeaderViewCount();
            for (UserBean userBean : users) {
                if (userBean != null && userBean.getId() != null && userBean.getId() == userId) {
                    isUpdated = true;
                    userBean.setFollowing(isFollowing);
                    notifyItemChanged(index);
                    break;
                }
                index++;
            }
            return isUpdated;
        }

        /**
         * Mirrors updateFollowState. On the viewer's own friends list the row is removed. On the
         * viewer's own follower list the row stays, with its flag cleared, only while that user
         * still follows the viewer (followed_by true). Unfollowing the owner of someone else's
         * follower list removes the logged-in user's row.
         */
        public void unfollowUser(UserBean userData) {
            if (userData != null && userData.getId() != null) {
                switch (tabType) {
                    case 2:
                        if (isCurrentUser(uid)) {
                            removeUser(userData.getId());
                        } else {
                            updateFollowing(userData.getId(), false);
                        }
                        break;
                    case 3:
                        if (isCurrentUser(uid)) {
                            boolean isFollowed = userData.getFollowed_by() != null && userData.getFollowed_by();
                            if (isFollowed) {
                                updateFollowing(userData.getId(), false);
                            } else {
                                removeUser(userData.getId());
                            }
                        } else if (userData.getId() == uid) {
                            removeUser(AccountHelper.getLoginUserId());
                        } else {
                            updateFollowing(userData.getId(), false);
                        }
                        break;
                }
            }
        }

        /**
         * Removes the first matching row from both the list and the id set. The empty-state check
         * below runs even when no row matched.
         */
        private void removeUser(long userId) {
            int index = getHeaderViewCount();
            for (Iterator<UserBean> iterator = users.iterator(); iterator.hasNext(); ) {
                UserBean userBean = iterator.next();
                if (userBean != null && userBean.getId() != null && userBean.getId() == userId) {
                    userIds.remove(userId);
                    iterator.remove();
                    notifyItemRemoved(index);
                    break;
                }
                index++;
            }

            if (!users.isEmpty()) {
                hideErrorNetwork();
            } else {
                updateEmptyState();
            }
        }

        /**
         * Listeners are attached once, when the holder is created; clicks read their user from
         * tags set during binding, so a recycled holder needs no new listeners.
         */
        private FansViewHolder createFansViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(UserFriendsOrFansActivity.this).inflate(R.layout.list_item_login_user_fans, parent, false);
            FansViewHolder holder = new FansViewHolder(view);
            holder.avatarView = (ImageView) view.findViewById(R.id.item_msg_fans_head_pic);
            holder.verifiedIcon = (ImageView) view.findViewById(R.id.ivw_v);
            holder.genderIcon = (ImageView) view.findViewById(R.id.item_friend_sex);
            holder.nameText = (TextView) view.findViewById(R.id.item_friend_name);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.arrowView = (ImageView) view.findViewById(R.id.right_arrow_view);
            holder.captionText = (TextView) view.findViewById(R.id.tv_message);
            holder.avatarView.setOnClickListener(avatarClickListener);
            holder.followButton = (FollowAnimButton) view.findViewById(R.id.item_friend_to_follow);
            holder.recommendText = (TextView) view.findViewById(R.id.tv_recommend_message);
            holder.followButton.setOnClickListener(this);
            view.setOnClickListener(itemClickListener);
            return holder;
        }

        private FriendViewHolder createFriendViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(UserFriendsOrFansActivity.this).inflate(R.layout.list_item_others_friend_or_fans, parent, false);
            FriendViewHolder holder = new FriendViewHolder(view);
            holder.nameText = (TextView) view.findViewById(R.id.item_friend_name);
            holder.avatarView = (ImageView) view.findViewById(R.id.item_friend_head_pic);
            holder.verifiedIcon = (ImageView) view.findViewById(R.id.ivw_v);
            holder.genderIcon = (ImageView) view.findViewById(R.id.item_friend_sex);
            holder.followButton = (FollowAnimButton) view.findViewById(R.id.item_friend_to_follow);
            holder.arrowView = view.findViewById(R.id.right_arrow_view);
            holder.followButton.setOnClickListener(this);
            view.setOnClickListener(itemClickListener);
            return holder;
        }

        /**
         * The logged-in user's own row, and rows already followed, show the arrow and hide the
         * follow button. Every other row shows the button, including rows whose following flag is
         * null.
         */
        private void bindFriendViewHolder(FriendViewHolder holder, int position) {
            UserBean user = (UserBean) getUser(position);
            if (user != null && user.getId() != null) {
                boolean activityDestroyed = !ActivityUtils.isContextValid(UserFriendsOrFansActivity.this);
                if (activityDestroyed) {
                    return;
                }
                boolean isFollowed = user.getFollowing() != null && user.getFollowing();
                if (isCurrentUser(user.getId()) || isFollowed) {
                    if (holder.arrowView != null) {
                        holder.arrowView.setVisibility(View.VISIBLE);
                    }
                    holder.followButton.setVisibility(View.GONE);
                    holder.followButton.setFollowState(1, false);
                } else {
                    if (holder.arrowView != null) {
                        holder.arrowView.setVisibility(View.GONE);
                    }
                    holder.followButton.setFollowState(0, false);
                    holder.followButton.setVisibility(View.VISIBLE);
                }

                String gender = user.getGender();
                // Gender matches f or m in either case, and any other value hides the icon. Each
                // branch sets visibility explicitly because holders are reused for other users.
                if (!TextUtils.isEmpty(gender)) {
                    if (gender.equalsIgnoreCase("f")) {
                        GlideLoader.setImageResource(holder.genderIcon, R.drawable.ic_sex_female);
                        holder.genderIcon.setVisibility(View.VISIBLE);
                    } else if (gender.equalsIgnoreCase("m")) {
                        GlideLoader.setImageResource(holder.genderIcon, R.drawable.ic_sex_male);
                        holder.genderIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.genderIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.genderIcon.setVisibility(View.GONE);
                }
                // Both tags hold the same user: the button's tag feeds the adapter's onClick and
                // the row's tag feeds itemClickListener.
                holder.followButton.setTag(user);
                holder.itemView.setTag(user);

                String avatarPath = user.getAvatar();
                avatarPath = ThumbUtils.addThumb60(avatarPath);
                String userName = user.getScreen_name();
                // Glide is tied to the activity, and the placeholder shows until the
                // circle-cropped avatar loads.
                Glide.with(UserFriendsOrFansActivity.this).load(avatarPath).apply(RequestOptions.circleCropTransform().placeholder(RoundedDrawableCache.loadRoundedDrawable(UserFriendsOrFansActivity.this, R.drawable.icon_avatar_middle))).into(holder.avatarView);
                holder.nameText.setText(userName);
            }
        }

        /**
         * Checks that the activity is still valid before it checks the user. Unlike friend rows,
         * the follow button here shows only when following is explicitly false; a null flag shows
         * the arrow.
         */
        private void bindFansViewHolder(FansViewHolder holder, int position) {
            UserBean user = (UserBean) getUser(position);
            boolean activityDestroyed = !ActivityUtils.isContextValid(UserFriendsOrFansActivity.this);
            if (activityDestroyed) {
                return;
            }
            if (user == null) {
                return;
            }

            String caption = user.getCaption();
            String userName = user.getScreen_name();
            String avatarPath = user.getAvatar();
            avatarPath = ThumbUtils.addThumb60(avatarPath);
            holder.followButton.setTag(user);

            Glide.with(UserFriendsOrFansActivity.this).load(avatarPath).apply(RequestOptions.circleCropTransform().placeholder(RoundedDrawableCache.loadRoundedDrawable(UserFriendsOrFansActivity.this, R.drawable.icon_avatar_middle))).into(holder.avatarView);

            String gender = user.getGender();
            if (!TextUtils.isEmpty(gender)) {
                if (gender.equalsIgnoreCase("f")) {
                    GlideLoader.setImageResource(holder.genderIcon, R.drawable.ic_sex_female);
                    holder.genderIcon.setVisibility(View.VISIBLE);
                } else if (gender.equalsIgnoreCase("m")) {
                    GlideLoader.setImageResource(holder.genderIcon, R.drawable.ic_sex_male);
                    holder.genderIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.genderIcon.setVisibility(View.GONE);
                }
            } else {
                holder.genderIcon.setVisibility(View.GONE);
            }

            // The avatar's tag is keyed by its own id to match the lookup in avatarClickListener.
            // The plain item tag is the one itemClickListener reads.
            holder.avatarView.setTag(holder.avatarView.getId(), user);
            holder.itemView.setTag(user);

            holder.captionText.setText(caption);

            holder.recommendText.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.GONE);

            holder.nameText.setText(userName);

            boolean notFollowing = user.getFollowing() != null && !user.getFollowing();
            if (notFollowing) {
                holder.arrowView.setVisibility(View.GONE);
                holder.followButton.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.followButton.setVisibility(View.GONE);
            }

            if (user.getFollowed_by_at() != null) {
                holder.timeText.setText(TimeFormatter.formatRelativeTime(user.getFollowed_by_at()));
            }
        }

        /**
         * Copies avatar, name, gender, age, birthday and constellation into the first row with the
         * same id, then redraws only that position.
         */
        public void updateUserInfo(UserBean updatedUser) {
            if (users == null || users.isEmpty() || updatedUser == null || updatedUser.getId() == null) {
                return;
            }
            long updatedUserId = updatedUser.getId();
            int index = getHeaderViewCount();
            for (Iterator<UserBean> iterator = users.iterator(); iterator.hasNext(); ) {
                UserBean userBean = iterator.next();
                if (userBean != null && userBean.getId() != null && userBean.getId() == updatedUserId) {
                    userBean.setAvatar(updatedUser.getAvatar());
                    userBean.setScreen_name(updatedUser.getScreen_name());
                    //其他字段同步化处理
                    userBean.setGender(updatedUser.getGender());
                    userBean.setAge(updatedUser.getAge());
                    userBean.setBirthday(updatedUser.getBirthday());
                    userBean.setConstellation(updatedUser.getConstellation());
                    notifyItemChanged(index);
                    break;
                }
                index++;
            }
        }
    }

    /**
     * Its fields are filled once in createFansViewHolder.
     */
    private static final class FansViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView timeText;
        ImageView avatarView;
        ImageView verifiedIcon;
        ImageView genderIcon;
        TextView captionText;
        ImageView arrowView;
        FollowAnimButton followButton;
        TextView recommendText;

        public FansViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static final class FriendViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView avatarView;
        ImageView verifiedIcon;
        ImageView genderIcon;
        FollowAnimButton followButton;
        /**
         * Typed as a plain View and null-checked during binding.
         */
        View arrowView;


        public FriendViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * targetUser is the same object that sits in the adapter's list, so setting fields on it
     * changes that row the next time it is drawn.
     */
    private static class FollowCallback extends ApiRequest<UserBean> {
        private final WeakReference<UserFriendsOrFansActivity> activityRef;
        private final UserBean targetUser;

        private FollowCallback(UserFriendsOrFansActivity activity, final UserBean targetUser) {
            activityRef = new WeakReference<>(activity);
            this.targetUser = targetUser;
        }

        @Override
        public void onSuccess(int statusCode, UserBean user) {
            if (user != null && targetUser != null) {
                boolean filled = user.getFollowing() != null && user.getFollowing();
                targetUser.setFollowing(filled);
                targetUser.setFollowed_by(user.getFollowed_by());
                UserDatabaseManager.getInstance().updateUsersFollowInfo(targetUser);
                EventBus.getDefault().post(new UserBeanFlags(targetUser));
            }
        }

        @Override
        public void onErrorBean(ErrorBean errorBean) {
            // The base error handling runs before the toast and the possible undo.
            super.onErrorBean(errorBean);
            if (errorBean != null && activityRef != null && activityRef.get() != null) {
                UserFriendsOrFansActivity activity = activityRef.get();
                activity.showToast(errorBean.getError());
                //重新刷新关注动画状态
                if (errorBean.getError_code() != 20506) {
                    // For every error code except 20506, the following mark set in requestFollow
                    // is cleared and the list redrawn; with 20506 the row stays marked as
                    // followed.
                    if(targetUser!=null) {
                        targetUser.setFollowing(false);
                    }
                    activity.notifyAdapterChanged();
                }
            }
        }

    }

    /**
     * Redraws every row. The follow path and its undo use this because they do not track the row's
     * position.
     */
    private void notifyAdapterChanged(){
        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }
}
