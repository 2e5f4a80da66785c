/*
 * Runs a user's homepage screen: a collapsing app bar holding a top bar, a cover image and a head
 * fragment, above a ViewPager of list fragments, all inside a swipe-to-refresh layout. User data
 * is resolved on a single background thread in loadUserInfo. The main-thread handler then builds
 * the pager, the head fragment and the click listeners once the data is loaded and the fragment is
 * visible. App-bar offsets, tab selections and visibility changes are passed on to the current
 * list fragment, the head fragment and the top-bar views. Load requests go through setLoadMode,
 * which checks the network and the user data before driving the presenter and page refresher; the
 * presenter reports back through the view interface methods.
 */
package com.renvozo.meipaimv.community.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.math.MathUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.blur.BlurTransformation;
import com.renvozo.meipaimv.community.feedline.media.PlayRecordCache;
import com.renvozo.meipaimv.community.feedline.utils.GridDividerManager;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.feedline.view.FollowAnimButton;
import com.renvozo.meipaimv.community.homepage.adapter.HomepagePagerAdapter;
import com.renvozo.meipaimv.community.homepage.view.HomepageUserView;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;
import com.renvozo.meipaimv.community.homepage.view.ListRefreshView;
import com.renvozo.meipaimv.community.homepage.data.PullModeStore;
import com.renvozo.meipaimv.community.homepage.data.UserDataLoader;
import com.renvozo.meipaimv.community.homepage.feedswitch.FeedSwitchManager;
import com.renvozo.meipaimv.community.homepage.helper.HomepageUserInfoBinder;
import com.renvozo.meipaimv.community.homepage.helper.HomepageVisibilityHelper;
import com.renvozo.meipaimv.community.homepage.pair.HomepagePair;
import com.renvozo.meipaimv.community.homepage.presenter.FragmentPageRefresher;
import com.renvozo.meipaimv.community.homepage.presenter.HomepagePresenter;
import com.renvozo.meipaimv.community.homepage.presenter.PageRefresher;
import com.renvozo.meipaimv.community.homepage.widget.ScrollDisabledViewPager;
import com.renvozo.meipaimv.community.mediadetail2.Dismissible;
import com.renvozo.meipaimv.community.view.CopyOnLongClickListener;
import com.renvozo.meipaimv.community.view.RecyclerViewUtils;
import com.renvozo.meipaimv.community.widget.RoundTopLayout;
import com.renvozo.meipaimv.statistics.StatisticsManager;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.util.scroll.DoubleTapTouchListener;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.support.widget.RecyclerListAdapter;
import com.renvozo.support.widget.RecyclerListView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own view for the presenter: getHeaderView and getVisibilityHelper both return this
 * fragment, so every view interface call lands in the methods below.
 */
public final class HomepageFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        HomepageView,
        ListRefreshView,
        HomepageUserView {

    private HomepageLaunchParams launchParams;
    private RoundTopLayout roundTopLayout;
    private View rootView;

    private Dismissible dismissible;
    private boolean headBound;

    private SwipeRefreshLayout swipeRefresh;
    private AppBarLayout appBar;
    private ScrollDisabledViewPager viewPager;

    private ViewGroup headerContainer;
    private TextView noUserView;

    private View topBar;
    private TextView titleView;
    private ImageView coverView;
    private TextView meipaiIdView;
    private TextView editView;
    private ImageView moreView;
    private FollowAnimButton followButton;

    private View.OnClickListener  headerClickListener;
    /**
     * Tab the pager shows when its adapter is first set. Nothing here changes it, so the pager
     * opens on tab 0.
     */
    private int startPage = 0;
    /**
     * Remembers the last refresh mode for each tab index, so onPageSelected can restore a tab's
     * mode when the user switches back to it.
     */
    private PullModeStore pullModeStore = new PullModeStore();
    @Nullable
    private HomepageHeadFragment headFragment;
    /**
     * Stays true until the first refresh is scheduled. The first visible handler message refreshes
     * without checking cache expiry; later messages go through autoRefreshIfVisible, which does
     * check it.
     */
    private boolean autoRefreshPending = true;
    /**
     * Set from outside when a feed style change has to wait. The next visible call to
     * setUserVisibleHint consumes it and applies the style read from FeedSwitchManager.
     */
    private boolean pendingRefresh;
    @Nullable
    private HomepagePagerAdapter pagerAdapter;
    @NonNull
    private HomepageEventHandler eventHandler = new HomepageEventHandler(this);
    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    @NonNull
    private final PageRefresher pageRefresher = new FragmentPageRefresher(this);
    /**
     * Field initializers run in declaration order, so pageRefresher is already built when it is
     * handed to the presenter here. Moving this line above pageRefresher would pass null.
     */
    @NonNull
    private final HomepagePresenter presenter = new HomepagePresenter(new HomepagePair(this, pageRefresher));
    @NonNull
    private HomepageUserInfoBinder userInfoBinder = new HomepageUserInfoBinder(this);
    @NonNull
    private HomepageVisibilityHelper visibilityHelper = new HomepageVisibilityHelper(this);
    /**
     * Written on the executor thread and on the main thread, and read on the other one. The
     * one-time setup message is posted by whichever side finds the other flag already set.
     */
    private volatile boolean userLoaded;
    private volatile boolean userVisible;
    /**
     * Only the first visible call to setUserVisibleHint may post the setup message; later visible
     * calls skip that branch.
     */
    private boolean firstUserVisible = true;
    /**
     * Starts at 50dp. Once the head fragment is added, it becomes the header height plus 5dp. It
     * is subtracted from the app bar's total scroll range to tell when the header has scrolled up
     * under the top bar.
     */
    private int toolbarOffset = DisplayUtils.dpToPx(50.0F);
    // what == 0: user data is ready; what == 1: visibility to the user changed
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the activity has started finishing. Both cases touch views
            // and run fragment transactions, so they are dropped at that point.
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // setupPagerAdapter and initHeadFragment each return early once their object
                    // exists. The adapter comes first because the head fragment's ready callback
                    // and bindListeners use the pager.
                    setupPagerAdapter();
                    initHeadFragment();
                    bindListeners();
                    syncUserToViews();
                    // Queues a visibility message with the current flag, so the tabs created by
                    // the new adapter get their hints and the first auto refresh can run.
                    handler.obtainMessage(1, userVisible).sendToTarget();
                    break;
                case 1:
                    Object value = msg.obj;
                    if (value instanceof Boolean) {
                        boolean visibleToUser = (Boolean) value;
                        updateChildVisibility(visibleToUser);
                        // On the first visible message, any already-loaded user is pushed to the
                        // top-bar views and the head fragment, and a refresh is scheduled whether
                        // or not the cache has expired. Every other message falls through to
                        // autoRefreshIfVisible, which needs an expired cache and a network
                        // connection.
                        if (visibleToUser && autoRefreshPending) {
                            UserDataLoader loader = presenter.getUserHolder();
                            UserBean user = loader.getUser();
                            if (user != null) {
                                syncUserToViews();
                                if (headFragment != null && headFragment.isAdded()) {
                                    headFragment.setUser(user);
                                }
                            }
                            scheduleAutoRefresh();
                        } else {
                            autoRefreshIfVisible();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * AppBarLayout reports offsets from 0 when fully expanded down to minus its total scroll range
     * when fully collapsed. All the fades below use the absolute value.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        // fadeDistance is how far the id text fades out. stickyStart and stickyEnd set where the
        // header alpha starts falling and how long it takes to reach 0.
        private int fadeDistance = DisplayUtils.dpToPx(40.0F);
        private int stickyStart = DisplayUtils.dpToPx(130.0F);
        private int stickyEnd = DisplayUtils.dpToPx(165.0F);
        private Integer lastOffset = null;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Repeated offsets are ignored. lastOffset is null before the first call, so the first
            // offset is always handled.
            if (lastOffset != null && lastOffset == verticalOffset) {
                return;
            }
            // When the bar reaches full expansion while the current list is still settling from a
            // fling, a cancel touch event is sent to that list.
            if (verticalOffset == 0) {
                RecyclerListView listView = getCurrentListView();
                if (listView != null && listView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                    RecyclerViewUtils.cancelTouchEvent(listView);
                }
            }
            lastOffset = verticalOffset;
            if (headFragment != null && headFragment.isAdded()) {
                toolbarOffset = headFragment.getHeaderHeight() + DisplayUtils.dpToPx(5.0F);
            }
            if (roundTopLayout != null) {
                // Cropping turns on once the remaining scroll range is no larger than
                // toolbarOffset. For example, a range of 600, an offset of -560 and a
                // toolbarOffset of 50 give -10, so crop is on.
                roundTopLayout.setEnableCrop(appBarLayout.getTotalScrollRange() + verticalOffset - toolbarOffset <= 0);
            }
            // The empty view for other users depends on how far the bar has collapsed, so it is
            // checked again on each new offset.
            onPageChanged();

            int offsetValue = Math.abs(verticalOffset);
            int headerTotalScroll = appBarLayout.getTotalScrollRange() - toolbarOffset;
            if (headFragment != null && headFragment.isAdded()) {
                if (offsetValue >= stickyStart) {
                    // The fade ends at stickyStart plus stickyEnd, but never beyond the header's
                    // own scroll range. With a large range, stickyStart of 130dp and an end of
                    // 295dp, an offset of 212.5dp gives alpha 1 - 82.5/165 = 0.5.
                    int end = Math.min(stickyEnd + stickyStart, headerTotalScroll);
                    if (offsetValue > end) {
                        headFragment.setHeaderAlpha(0.0f);
                    } else {
                        float alpha = 1.0f - ((offsetValue - stickyStart) * 1.0f / (end - stickyStart));
                        headFragment.setHeaderAlpha(MathUtils.clamp(alpha, 0.0f, 1.0f));
                    }
                } else {
                    headFragment.setHeaderAlpha(1.0f);
                }
            }
            if (meipaiIdView != null) {
                // The id text fades linearly over fadeDistance, then is set to GONE. An offset of
                // 20dp against 40dp gives alpha 0.5, and 41dp hides it.
                if (offsetValue > fadeDistance) {
                    meipaiIdView.setVisibility(View.GONE);
                }else {
                    meipaiIdView.setVisibility(View.VISIBLE);
                    float alpha = 1.0F - ((offsetValue * 1.0F) / fadeDistance);
                    meipaiIdView.setAlpha(MathUtils.clamp(alpha, 0.0F, 1.0F));
                }
            }
        }
    };

    private void finishActivity() {
        FragmentActivity activity = getActivity();
        if (null != activity) {
            activity.finish();
        }
    }

    /**
     * Resolves the user off the main thread. A non-empty screen name wins and is handed to the
     * user holder for a later fetch. Otherwise the passed bean gets its follow flags updated in
     * place from the local user database before being stored. A null bean, or one without an id,
     * is stored unchanged.
     */
    private void loadUserInfo() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(launchParams.userName)) {
                    presenter.getUserHolder().setScreenName(launchParams.userName);
                } else {
                    UserBean clone = launchParams.userBean;
                    if (clone != null && clone.getId() != null) {
                        UserBean user = UserDatabaseManager.getInstance().getUserById(clone.getId().longValue());
                        if (user != null) {
                            clone.setFollowed_by(user.getFollowed_by());
                            clone.setFollowing(user.getFollowing());
                        }
                    }
                    presenter.getUserHolder().setUser(clone);
                }
                // userLoaded is written before userVisible is read. setUserVisibleHint does the
                // reverse, so at least one side sees both flags set and posts the setup message.
                userLoaded = true;
                if (userVisible) {
                    handler.obtainMessage(0).sendToTarget();
                }
            }
        });
    }

    private void initViews() {
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        int t = StatusBarUtils.getStatusBarHeight();
        int actionBarHeight = rootView.getResources().getDimensionPixelSize(R.dimen.top_action_bar_height);
        // The refresh spinner comes to rest 24dp below the action bar plus the status bar, because
        // the app bar content is padded down by the status bar height.
        int spinnerStart = DisplayUtils.dpToPx(24.0F) + actionBarHeight + t;
        swipeRefresh.setProgressViewOffset(false, swipeRefresh.getProgressViewStartOffset(), spinnerStart);
        roundTopLayout = rootView.findViewById(R.id.homepage_round_top_layout);
        roundTopLayout.setCropTopMargin(actionBarHeight + t);
        appBar = rootView.findViewById(R.id.app_bar);
        appBar.setPadding(0, t, 0, 0);
        appBar.addOnOffsetChangedListener(offsetChangedListener);
        swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Reports that the child can scroll up whenever the app bar is not at top 0, or is
                // missing. Pull-to-refresh therefore starts only when the header is fully
                // expanded.
                return appBar == null || appBar.getTop() != 0;
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (viewPager != null) {
                    // A user swipe asks for a head refresh of the tab that is currently shown.
                    setLoadMode(PullToRefreshBase.Mode.PULL_FROM_START, viewPager.getCurrentItem());
                }
            }
        });

        viewPager = rootView.findViewById(R.id.viewpager);
        headerContainer = rootView.findViewById(R.id.fl_homepage_header_container);
        noUserView = rootView.findViewById(R.id.tvw_no_user);

        topBar = rootView.findViewById(R.id.home_page_top_bar);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
        if (lp != null) {
            lp.topMargin = t;
            topBar.setLayoutParams(lp);
        }
        titleView = rootView.findViewById(R.id.tvw_title);
        coverView = rootView.findViewById(R.id.iv_user_cover);
        meipaiIdView = rootView.findViewById(R.id.tv_meipai_id);
        CopyOnLongClickListener.install(meipaiIdView, true);
        editView = rootView.findViewById(R.id.tv_home_page_edit);
        moreView = rootView.findViewById(R.id.iv_home_page_more);
        followButton = rootView.findViewById(R.id.btn_home_page_follow);
        // Double-tapping the top bar expands the app bar with animation and tells each added tab
        // to recheck its empty state.
        topBar.setOnTouchListener(new DoubleTapTouchListener(topBar, new DoubleTapTouchListener.OnDoubleTapListener() {
            @Override
            public void onDoubleTap(View row) {
                expandAppBar(true);
            }
        }));
    }

    private void updateVisibilityState() {
        // Turns the loading visibility on only when the page belongs to the current user.
        if (presenter.isCurrentUser()) {
            visibilityHelper.setLoadingVisibility(true);
        } else {
            visibilityHelper.setLoadingVisibility(false);
        }
    }

    /**
     * With a resolved user, the presenter is given it directly. With only a screen name, the
     * presenter registers to fetch it. The head fragment receives the user at most once, guarded
     * by headBound, which onHeadReady may also set.
     */
    private void syncUserToViews() {
        updateVisibilityState();
        UserDataLoader loader = presenter.getUserHolder();
        UserBean user = loader.getUser();
        if (user != null) {
            presenter.updateUser(user);
        } else {
            String screenName = loader.getScreenName();
            if (!TextUtils.isEmpty(screenName)) {
                presenter.register();
            }
        }
        if (!headBound && headFragment != null && headFragment.isAdded()) {
            headBound = true;
            headFragment.setUser(user);
        }
    }

    private void autoRefreshIfVisible() {
        boolean pageVisible = dismissible == null || dismissible.isDismissed();
        if (getUserVisibleHint() && pageVisible && viewPager != null) {
            int position = viewPager.getCurrentItem();
            // Tab 0 checks play-record type 2 and every other tab checks type 3. A refresh is
            // scheduled only when that record has expired and the network is available, the
            // fragment's visible hint is set, and any dismissible page is dismissed.
            int type = position == 0 ? 2 : 3;
            if (PlayRecordCache.isExpired(type) && NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                scheduleAutoRefresh();
            }
        }
    }

    /**
     * The refresh runs 200ms later and reads the pager's current tab at that time.
     * autoRefreshPending is cleared at once, but only if the swipe layout exists; otherwise
     * nothing is scheduled and the flag stays set.
     */
    private void scheduleAutoRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setLoadMode(PullToRefreshBase.Mode.PULL_FROM_START, viewPager.getCurrentItem());
                }
            }, 200);
            autoRefreshPending = false;
        }
    }

    private void initHeadFragment() {
        Activity activity = getActivity();
        // Creates the head fragment only once. Its ready callback makes sure the adapter exists
        // and, if the fragment is visible, binds the current user and marks the head as bound.
        if (activity != null && !activity.isFinishing() && headFragment == null) {
            headFragment = HomepageHeadFragment.newInstance(new HomepageHeadFragment.HeadReadyListener() {
                @Override
                public void onHeadReady() {
                    Activity activity1 = getActivity();
                    if (activity1 != null && !activity1.isFinishing()) {
                        setupPagerAdapter();
                        if (userVisible) {
                            headBound = true;
                            headFragment.setUser(presenter.getUserHolder().getUser());
                        }
                    }
                }
            });
            // commitAllowingStateLoss lets the transaction go through even after the activity has
            // saved its state, where a plain commit would throw.
            getChildFragmentManager().beginTransaction().replace(headerContainer.getId(), headFragment, "HomepageHeadFragment").commitAllowingStateLoss();
        }
    }

    /**
     * Each view registered here is matched by id in onClick. The page-change listener is added on
     * every call.
     */
    private void bindListeners() {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
        }
        if (rootView != null) {
            rootView.findViewById(R.id.tvw_leftmenu).setOnClickListener(this);
        }
        if (editView != null) {
            editView.setOnClickListener(this);
        }
        if (moreView != null) {
            moreView.setOnClickListener(this);
        }
        if (followButton != null) {
            followButton.setOnClickListener(this);
        }
    }

    private void setupPagerAdapter() {
        if (pagerAdapter == null) {
            UserBean user = presenter.getUserHolder().getUser();
            // The adapter is built once, with the user id known at that moment, or -1 if there is
            // no user or no id. A later user change goes through pagerAdapter.reset in
            // onUserSwitched instead.
            long uid = user != null && user.getId() != null ? user.getId() : -1L;
            pagerAdapter = new HomepagePagerAdapter(getChildFragmentManager(), uid);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(startPage);
        }
    }

    private void registerPresenter() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            presenter.register();
        }
    }

    /**
     * Launch params travel in the arguments bundle. onCreate reads them back and finishes the
     * activity if they are missing.
     */
    public static HomepageFragment newInstance(@NonNull HomepageLaunchParams params) {
        HomepageFragment fragment = new HomepageFragment();
        Bundle args = new Bundle();
        HomepageLaunchParamsUtils.putLaunchParams(args, params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the current tab gets a visible hint, and only when the fragment is visible and no
     * dismissible page covers it. Every other added tab gets false. Nothing changes if the
     * position is past the list or the current tab is not added.
     */
    private void updateChildVisibility(boolean visible) {
        boolean pageVisible = isPageVisible();
        if (pagerAdapter != null && viewPager != null) {
            int position = viewPager.getCurrentItem();
            ArrayList<BaseHomepageListFragment> fragments = pagerAdapter.getFragments();
            if (fragments != null && !fragments.isEmpty() && position < fragments.size()) {
                BaseHomepageListFragment current = fragments.get(position);
                if (current.isAdded()) {
                    current.setUserVisibleHint(visible && pageVisible);
                    current.onTabSelected(position);
                    for (int i = 0; i < fragments.size(); i++) {
                        if (i != position) {
                            BaseHomepageListFragment fragment = fragments.get(i);
                            if (fragment.isAdded()) {
                                fragment.setUserVisibleHint(false);
                            }
                        }
                    }
                }
            }
        }
    }

    public HomepageHeadFragment getHeadFragment() {
        return this.headFragment;
    }

    /**
     * Switches to the no-user state: unregisters the presenter, hides the top-bar parts, the id
     * text and the refresh layout, and stops playback. ViewStub removes itself once inflated, so
     * later calls find no stub and the placeholder header with its default avatar is inflated only
     * once.
     */
    @Override
    public void onLoadError() {
        presenter.unregister();
        visibilityHelper.setBottomVisibility(View.GONE);
        visibilityHelper.setTopVisibility(View.GONE);
        visibilityHelper.setImageVisibility(View.GONE);
        meipaiIdView.setVisibility(View.GONE);
        stopAllPlayback();
        swipeRefresh.setVisibility(View.GONE);
        noUserView.setVisibility(View.VISIBLE);
        if (headFragment != null && headFragment.isAdded()) {
            headFragment.hideFollowButton();
        }
        if (rootView != null) {
            ViewStub noUserHeaderStub = rootView.findViewById(R.id.vs_no_user_header_view);
            if (noUserHeaderStub != null) {
                View header = noUserHeaderStub.inflate();
                ImageView avatarView = header.findViewById(R.id.iv_user_avatar);
                Drawable avatar = RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_large);
                avatarView.setImageDrawable(avatar);
            }
        }
    }

    /**
     * True once the head fragment exists, so a feed style can be applied to it at once.
     */
    public boolean isInitialized() {
        return headFragment != null;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * For the current user, hides the bottom part, shows the top part and tells the adapter the
     * login state changed. The presenter is registered again in every case while the activity is
     * alive.
     */
    public void showHomepageContent() {
        updateVisibilityState();
        if (getPresenter() != null && getPresenter().isCurrentUser() && visibilityHelper != null && userInfoBinder != null) {
            visibilityHelper.setBottomVisibility(View.GONE);
            visibilityHelper.setTopVisibility(View.VISIBLE);
            if (pagerAdapter != null) {
                pagerAdapter.onLoginStateChanged();
            }
        }
        registerPresenter();
    }

    /**
     * Rebinds the follow state as not followed, refreshes the adapter's tabs for the new login
     * state, and registers the presenter to reload the user.
     */
    public void refreshAfterLogin() {
        updateVisibilityState();
        setFollowState(false);
        if (pagerAdapter != null) {
            pagerAdapter.onLoginStateChanged();
        }
        registerPresenter();
    }

    /**
     * Collapses the app bar as soon as a follow starts.
     */
    @Override
    public void onFollowStart() {
        if (appBar != null) {
            appBar.setExpanded(false);
        }
    }

    @Override
    public void onFollowEnd() {
        getHeaderBinder().hideIdView();
    }

    /**
     * Stops playback in every tab that is still added; tabs that are not added are skipped.
     */
    public void stopAllPlayback() {
        if (pagerAdapter != null) {
            ArrayList<BaseHomepageListFragment> fragments = pagerAdapter.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                int count = fragments.size();
                for (int i = 0; i < count; i++) {
                    BaseHomepageListFragment fragment = fragments.get(i);
                    if (fragment.isAdded()) {
                        fragment.stopPlayback();
                    }
                }
            }
        }
    }

    @Override
    public void onRefreshComplete() {
        // Re-enables the swipe layout, which setLoadMode disables during footer loads, and then
        // tells the current tab that its refresh is done.
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(false);
        }
        if (pagerAdapter != null && viewPager != null) {
            BaseHomepageListFragment fragment = (BaseHomepageListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onRefreshDone();
            }
        }
    }

    @Override
    public void onPageChanged() {
        if (appBar != null && visibilityHelper != null) {
            // Only for other users' pages: the empty view shows when the header has collapsed to
            // the top bar and the user is not followed. A null following flag counts as not
            // followed. A top of -560, a range of 600 and an offset of 50 give -10, so the header
            // counts as collapsed.
            if (!presenter.isCurrentUser()) {
                int headerTotalScroll = appBar.getTotalScrollRange();
                boolean completeVisible = appBar.getTop() + headerTotalScroll - toolbarOffset <= 0;
                boolean notFollowing = getCurrentUser() != null && (getCurrentUser().getFollowing() == null || !getCurrentUser().getFollowing());
                visibilityHelper.setEmptyVisibility(completeVisible && notFollowing);
            }
        }
    }

    public void setHeaderClickListener(View.OnClickListener clickListener) {
        this.headerClickListener = clickListener;
    }

    @Override
    public void bindUser(UserBean userBean) {
        presenter.getUserHolder().setUser(userBean);
    }

    public void setDismissible(Dismissible dismissible) {
        this.dismissible = dismissible;
    }

    @Override
    public void setRefreshMode(PullToRefreshBase.Mode mode, int page) {
        pullModeStore.setMode(page, mode);
    }

    @Override
    public void onLoadComplete(boolean pullFromStart, int page) {
        // Continues loading only for the tab on screen, when no swipe refresh is running and the
        // network is up. pullFromStart picks a head reload; otherwise both directions are allowed.
        if (viewPager != null
                && swipeRefresh != null
                && page == viewPager.getCurrentItem()
                && !swipeRefresh.isRefreshing()
                && NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            if (pullFromStart) {
                setLoadMode(PullToRefreshBase.Mode.PULL_FROM_START, page);
            } else {
                setLoadMode(PullToRefreshBase.Mode.BOTH, page);
            }
        }
    }

    @Override
    public void updateFollowState(boolean followButtonVisible, GridDividerManager dividerManager) {
        if (pagerAdapter != null) {
            ArrayList<BaseHomepageListFragment> fragments = pagerAdapter.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                int itemCount = fragments.size();
                for (int i = 0; i < itemCount; i++) {
                    BaseHomepageListFragment fragment = fragments.get(i);
                    if (fragment.isAdded()) {
                        fragment.loadData(followButtonVisible, true, dividerManager);
                    }
                }
            }
        }
    }

    public void refreshUserCounts(UserBean userBean) {
        if (headFragment != null && userBean != null && headFragment.isAdded()) {
            headFragment.updateVideoCount(userBean);
            // With two or more tabs, item 0 is cast to HomepageMVTabFragment and its adapter is
            // rebuilt after the head fragment's video count changes.
            if (pagerAdapter != null && pagerAdapter.getCount() >= 2) {
                HomepageMVTabFragment mvFragment = (HomepageMVTabFragment) pagerAdapter.getItem(0);
                mvFragment.initAdapter();
            }
        }
    }

    @Override
    public void setLoadMode(PullToRefreshBase.Mode mode, int page) {
        Activity activity = getActivity();
        HomepagePagerAdapter pagerAdapter = getPagerAdapter();
        if (activity != null && !activity.isFinishing() && pagerAdapter != null && viewPager != null) {
            BaseHomepageListFragment fragment = (BaseHomepageListFragment) pagerAdapter.getItem(page);
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                onRefreshComplete();
                if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                    if (page == viewPager.getCurrentItem()) {
                        showNetworkError3();
                    }
                } else {
                    fragment.showFootRetry();
                }
                pageRefresher.setFooterEnabled(mode == PullToRefreshBase.Mode.PULL_FROM_START);
            } else if (page == viewPager.getCurrentItem()) {
                boolean isLoading = fragment.isLoadingVisible();
                boolean isHeader = mode == PullToRefreshBase.Mode.PULL_FROM_START;
                if (!isLoading || isHeader) {
                    if (isHeader) {
                        fragment.showLoadingView();
                        swipeRefresh.setEnabled(true);
                    } else {
                        swipeRefresh.setEnabled(false);
                        fragment.showFootLoading();
                    }
                    UserDataLoader loader = presenter.getUserHolder();
                    if (TextUtils.isEmpty(loader.getScreenName()) && loader.getUser() == null) {
                        onRefreshComplete();
                        showNetworkError3();
                    } else if (isHeader) {
                        registerPresenter();
                        pageRefresher.setHeaderEnabled(true);
                    } else {
                        pageRefresher.setHeaderEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Expands the header instantly, stores the new user, rebinds the follow state as not followed,
     * resets the adapter's tabs, and registers the presenter for a head reload.
     */
    public void onUserSwitched(UserBean userBean) {
        if (ActivityUtils.isActivityValid(getActivity())) {
            expandAppBar(false);
            bindUser(userBean);
            setFollowState(false);
            if (pagerAdapter != null) {
                pagerAdapter.reset();
            }
            presenter.register();
            pageRefresher.setHeaderEnabled(true);
        }
    }

    @Override
    public void setTitle(String title) {
        UserDatabaseManager.getInstance().deleteUser(presenter.getUserHolder().getScreenName());
        stopAllPlayback();
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
        }
        if (headFragment != null && headFragment.isAdded()) {
            headFragment.hideFollowButton();
        }
        onFollowEnd();
        if (noUserView != null) {
            if (!TextUtils.isEmpty(title)) {
                noUserView.setText(title);
            }
            noUserView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides expanding, it tells each added tab to recheck its empty state, since the list area
     * changes size with the header.
     */
    public void expandAppBar(boolean animate) {
        if (appBar != null && viewPager != null) {
            appBar.setExpanded(true, animate);
            if (pagerAdapter != null) {
                ArrayList<BaseHomepageListFragment> fragments = pagerAdapter.getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    int fragmentCount = fragments.size();
                    for (int i = 0; i < fragmentCount; i++) {
                        BaseHomepageListFragment fragment = fragments.get(i);
                        if (fragment.isAdded()) {
                            fragment.onListEmptyChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setRemark(@Nullable String remark) {
        if (coverView != null && !isDetached()) {
            Glide.with(coverView)
                    .load(remark)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).transform(new BlurTransformation(160)).placeholder(R.drawable.user_default_cover).error(R.drawable.user_default_cover))
                    .transition(DrawableTransitionOptions.withCrossFade(160))
                    .into(coverView);
        }
    }

    /**
     * Clearing pendingRefresh first stops setUserVisibleHint from applying the style a second
     * time. The style reaches the head fragment only when it is added.
     */
    public void setFeedStyle(boolean single) {
        setPendingRefresh(false);
        if (headFragment != null && headFragment.isAdded()) {
            headFragment.setFeedListStyle(single);
        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    @Override
    public boolean isTabSelected(int tabIndex) {
        boolean pageVisible = dismissible == null || dismissible.isDismissed();
        return pageVisible && viewPager != null && viewPager.getCurrentItem() == tabIndex;
    }

    @Override
    public void selectTab(int position) {}

    @Override
    public void setFollowState(boolean followed) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            UserBean user = getCurrentUser();
            if (user != null && pagerAdapter != null && pagerAdapter.getCount() > 0) {
                ArrayList<BaseHomepageListFragment> fragments = pagerAdapter.getFragments();
                int itemCount = fragments.size();
                for (int i = 0; i < itemCount; i++) {
                    BaseHomepageListFragment fragment = fragments.get(i);
                    if (fragment.isAdded()) {
                        fragment.onUserInfoUpdated(user);
                    }
                }
                if (headFragment != null && headFragment.isAdded()) {
                    long userId = user.getId() != null ? user.getId() : -1L;
                    boolean isFeedSingleOpen = FeedSwitchManager.INSTANCE.isFeedSingleOpen(userId);
                    headFragment.setListStyle(!isFeedSingleOpen, false);
                }
            }
            if (userInfoBinder != null && visibilityHelper != null) {
                userInfoBinder.bindUser(user);
                boolean hasFollow = presenter.isCurrentUser();
                visibilityHelper.setLoadingVisibility(hasFollow);
            }
            onPageChanged();
            if (headFragment != null && headFragment.isAdded()) {
                headFragment.setUserData(user, followed);
            }
        }
    }

    @Override
    public void setTabCount(int tabCount) {
        if (coverView != null) {
            ViewGroup.LayoutParams lp = coverView.getLayoutParams();
            if (lp != null) {
                lp.height = StatusBarUtils.getStatusBarHeight() + tabCount;
            }
            coverView.setLayoutParams(lp);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
            swipeRefresh.setEnabled(isLoading);
        }
    }

    public void setShowFrom(int showFrom) {
        // Writes straight into the launch params read in onCreate, so it needs onCreate to have
        // run first.
        launchParams.statisticsUserShowFrom = showFrom;
    }

    public boolean isPageVisible() {
        return dismissible == null || dismissible.isDismissed();
    }

    @Override
    public View getTopView() {
        return topBar;
    }

    @Override
    public TextView getIdView() {
        return editView;
    }

    @Override
    public ImageView getImageView() {
        return moreView;
    }

    @Override
    public TextView getRemarkView() {
        return meipaiIdView;
    }

    @Override
    public TextView getNameView() {
        return titleView;
    }

    @Override
    public FollowAnimButton getFollowButton() {
        return followButton;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result on to SnsFramework after the base class has handled it.
        super.onActivityResult(requestCode, resultCode, data);
        SnsFramework.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View row) {
        // Clicks are ignored while isDoubleClick() reports true.
        if (isDoubleClick()) {
            return;
        }
        // The left-menu button finishes the activity, with its exit transition on Lollipop and
        // later, unless a header click listener was supplied. Edit and more share one branch: on
        // the current user's page it edits the profile, otherwise it shares the user. Both log a
        // statistics event.
        int id = row.getId();
        if (id == R.id.tvw_leftmenu) {
            if (headerClickListener == null) {
                Activity activity = getActivity();
                if (null != activity) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.finishAfterTransition();
                    } else {
                        activity.finish();
                    }
                }
            } else {
                headerClickListener.onClick(row);
            }
        } else if (id == R.id.tv_home_page_edit || id == R.id.iv_home_page_more) {
            if (presenter.isCurrentUser()) {
                StatisticsManager.logEvent("MyHomePageClick",
                        "点击",
                        "编辑");
                if (headFragment != null && headFragment.isAdded()) {
                    headFragment.editUserInfo();
                }
            } else {
                StatisticsManager.logEvent("PersonalHomePageClick",
                        "点击",
                        "更多");
                if (headFragment != null && headFragment.isAdded()) {
                    headFragment.shareUser();
                }
            }
        } else if (id == R.id.btn_home_page_follow) {
            if (headFragment != null && headFragment.isAdded()) {
                headFragment.toggleFollow(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && newConfig != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                RecyclerListView listView = getCurrentListView();
                if (listView != null) {
                    if (listView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        return;
                    }
                    boolean isOnlySingle = ((RecyclerListAdapter) listView.getAdapter()).getBasicItemCount() <= 1;
                    if (isOnlySingle) {
                        int pos = listView.getFirstVisiblePosition();
                        if (pos > -1) {
                            listView.smoothScrollToPosition(pos);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without launch params the activity is finished. Otherwise the statistics source is
        // copied into the user holder and the event handler is registered until onDestroy.
        launchParams = HomepageLaunchParamsUtils.getLaunchParams(getArguments());
        if (launchParams == null) {
            finishActivity();
        } else {
            presenter.getUserHolder().setSource(launchParams.statisticsUserShowFrom);
            eventHandler.register();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation. It is detached from its old parent before
        // being returned, because a view can only have one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                rootView = LayoutInflater.from(activity).inflate(R.layout.home_page_fragment, null);
            } else {
                rootView = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.home_page_fragment, null);
            }
            initViews();
            // Inside HomepageActivity the fragment counts as visible from the start. Elsewhere it
            // uses the visible hint set so far.
            userVisible = activity instanceof HomepageActivity || getUserVisibleHint();
            loadUserInfo();
            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        // Pending handler messages are removed first, so no setup or visibility message runs after
        // teardown. shutdown still lets an already-queued lookup finish.
        handler.removeCallbacksAndMessages(null);
        eventHandler.unregister();
        stopAllPlayback();
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        boolean pageVisible = dismissible == null || dismissible.isDismissed();
        if (pageVisible) {
            onRefreshComplete();
            setRefreshMode(pullModeStore.getMode(position), position);
            if (headFragment != null && headFragment.isAdded()) {
                headFragment.setTabIndex(position);
            }
            if (pagerAdapter != null) {
                ArrayList<BaseHomepageListFragment> fragments = pagerAdapter.getFragments();
                if (fragments != null && fragments.size() > 0) {
                    BaseHomepageListFragment current = fragments.get(position);
                    if (current.isAdded()) {
                        current.onTabSelected(position);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume may refresh the current tab if its cached records have expired.
        autoRefreshIfVisible();
    }

    @NonNull
    public HomepagePresenter getPresenter() {
        return presenter;
    }

    @Nullable
    public HomepagePagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public UserBean getCurrentUser() {
        return presenter.getUserHolder().getUser();
    }

    @Override
    public String getUserId() {
        return presenter.getUserHolder().getScreenName();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser && isPendingRefresh()) {
            setPendingRefresh(false);
            UserBean user = getCurrentUser();
            if (user != null && user.getId() != null) {
                boolean isFeedSingleOpen = FeedSwitchManager.INSTANCE.isFeedSingleOpen(user.getId());
                setFeedStyle(!isFeedSingleOpen);
            }
        } else if (isVisibleToUser && firstUserVisible) {
            firstUserVisible = false;
            if (userLoaded) {
                handler.obtainMessage(0).sendToTarget();
            }
        }
        // A visibility message is posted on every call, visible or not. firstUserVisible is
        // cleared only on the first visible call.
        handler.obtainMessage(1, isVisibleToUser).sendToTarget();
    }

    @Override
    public boolean isSelf() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    @Override
    public boolean isListStyle() {
        // False until the head fragment exists.
        return headFragment != null && headFragment.isListStyle();
    }

    @NonNull
    @Override
    public HomepageView getHeaderView() {
        return this;
    }

    @NonNull
    @Override
    public HomepageUserInfoBinder getHeaderBinder() {
        return userInfoBinder;
    }

    @Override
    public ViewPager getPager() {
        return viewPager;
    }

    public RecyclerListView getCurrentListView() {
        // Returns the list of the tab on screen, or null before the adapter or pager exist.
        if (pagerAdapter != null && viewPager != null) {
            BaseHomepageListFragment fragment = (BaseHomepageListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            return fragment.getListView();
        }
        return null;
    }

    @Override
    public ListRefreshView getVisibilityHelper() {
        return this;
    }
}
