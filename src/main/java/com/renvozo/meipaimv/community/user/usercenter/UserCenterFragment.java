/*
 * Shows the logged-in user's profile page (name, id, avatar and cover, video, follow and fan
 * counts, message badges) and routes taps to the homepage, follow or fan lists, message details,
 * settings or login. User data reaches displayUser from UserCenterPresenter, which getPresenter
 * creates lazily and which is refreshed on create, on resume and after EventBus events, and from
 * refreshUserInfo, which reads the cached login user. Badge counts come from the stored RemindBean
 * or from push payloads and are drawn on the UI thread by showRemind. The fragment is registered
 * on EventBus from onCreate to onDestroy. The inflated root view is kept and reused when the view
 * is recreated, and a push action stored by setPendingAction runs once a view is created while
 * logged in.
 */
package com.renvozo.meipaimv.community.user.usercenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.api.RefreshHandler;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.homepage.UserFriendsOrFansActivity;
import com.renvozo.meipaimv.community.main.event.UnreadTipUpdateEvent;
import com.renvozo.meipaimv.community.messages.MessageCategory;
import com.renvozo.meipaimv.community.messages.MessageDetailsActivity;
import com.renvozo.meipaimv.community.push.PayloadBean;
import com.renvozo.meipaimv.community.push.PushPreferences;
import com.renvozo.meipaimv.community.push.PushTypeChecker;
import com.renvozo.meipaimv.community.settings.SettingActivity;
import com.renvozo.meipaimv.community.user.usercenter.avatar.AvatarLoader;
import com.renvozo.meipaimv.community.view.CopyOnLongClickListener;
import com.renvozo.meipaimv.community.widget.BadgeView;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.event.BooleanFlagHolder;
import com.renvozo.meipaimv.event.EmptyModelFour;
import com.renvozo.meipaimv.event.EmptyModelOne;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.LongIdHolder;
import com.renvozo.meipaimv.event.UserBeanFlags;
import com.renvozo.meipaimv.event.UserBeanHolder;
import com.renvozo.meipaimv.statistics.StatisticsManager;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.ScreenSize;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.libmtsns.framwork.SnsFramework;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener, UserCenterContract.View2 {

    /**
     * Class name, also used as the name of the background task that checkVersion submits.
     */
    public static final String TAG = UserCenterFragment.class.getName();

    /**
     * Inflated once and kept for the fragment's life; onCreateView hands it back instead of
     * inflating again when the view is recreated.
     */
    private View rootView;
    private ImageView vIconView;
    private ImageView coverImageView;
    private ImageView avatarImageView;
    private TextView titleUserNameView;
    private TextView menuUserNameView;
    private TextView meipaiIdView;
    private View videoTab;
    private View followsTab;
    private View fansTab;

    /**
     * Pending push action, stored by setPendingAction and consumed by handlePendingAction; after
     * dispatch the values go back to 0, -1 and 0 and the flag to false.
     */
    private int pendingTabType = 0;
    private long pendingUid = -1;
    private int pendingExtra = 0;
    //标记页面是否存在跳转等待的行为
    private boolean hasPendingAction = false;
    private TextView followsCountView;
    private TextView videosCountView;
    private TextView fansCountView;
    private BadgeView mentionBadge;
    private BadgeView commentBadge;
    private BadgeView likeBadge;
    private BadgeView fansBadge;
    /**
     * Draws the avatar and cover from a UserBean; it is created in initViews, so it stays null
     * until a view exists, which displayUser checks.
     */
    private AvatarLoader headerPresenter;
    private View settingsTipView;
    private NestedScrollView scrollView;
    private AppBarLayout appBarLayout;
    private View messageLayout;

    /**
     * Assigned only in getPresenter, on first use.
     */
    private UserCenterContract.Presenter presenter;

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    /**
     * Binds the view fields and click listeners once per inflation of rootView; displayUser
     * returns early while its fields are still null, before this has run.
     */
    private void initViews(View rootView) {
        appBarLayout = rootView.findViewById(R.id.app_bar);
        // The same height is used for the app bar's top padding and the title name's top margin,
        // so both start below the status bar.
        int statusBarHeight = StatusBarUtils.getStatusBarHeightIfSupported();
        appBarLayout.setPadding(0, statusBarHeight, 0, 0);
        final CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(R.id.collapsing_tool_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when fully expanded to minus the total scroll range
                // when collapsed, so offsetAbs is the height still visible; with a range of 300
                // and an offset of -150 the toolbar alpha is 150/300 = 0.5, and it reaches 0 when
                // collapsed.
                int offsetAbs = verticalOffset + appBarLayout.getTotalScrollRange();
                collapsingToolbar.setAlpha(offsetAbs * 1.0f / appBarLayout.getTotalScrollRange());
            }
        });
        titleUserNameView = rootView.findViewById(R.id.tv_user_name_on_title_bar);
        // The cast expects the title view's parent to give it margin layout params; a null params
        // object leaves the margin as it is.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleUserNameView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.topMargin = statusBarHeight;
            titleUserNameView.setLayoutParams(layoutParams);
        }
        coverImageView = rootView.findViewById(R.id.iv_user_cover);
        scrollView = rootView.findViewById(R.id.nv_scroll_view);
        meipaiIdView = rootView.findViewById(R.id.tv_meipai_id);
        CopyOnLongClickListener.install(meipaiIdView, true);
        menuUserNameView = rootView.findViewById(R.id.menu_user_name_view);

        rootView.findViewById(R.id.viewgroup_homepage).setOnClickListener(this);

        rootView.findViewById(R.id.ivw_arrow).setOnClickListener(this);

        avatarImageView = rootView.findViewById(R.id.ivw_avatar);
        headerPresenter = new AvatarLoader(avatarImageView, coverImageView);
        // The placeholder stays until the first displayUser call loads the real avatar.
        headerPresenter.showDefaultAvatar();
        vIconView = rootView.findViewById(R.id.ivw_v);
        settingsTipView = rootView.findViewById(R.id.ivw_settings_tip);
        rootView.findViewById(R.id.viewgroup_settings).setOnClickListener(this);

        likeBadge = rootView.findViewById(R.id.bv_like_tip_num);
        mentionBadge = rootView.findViewById(R.id.bv_mention_tip_num);
        commentBadge = rootView.findViewById(R.id.bv_comment_tip_num);
        fansBadge = rootView.findViewById(R.id.bv_fans_count_tip);

        rootView.findViewById(R.id.tv_like).setOnClickListener(this);
        rootView.findViewById(R.id.tv_mention).setOnClickListener(this);
        rootView.findViewById(R.id.tv_comment).setOnClickListener(this);
        messageLayout = rootView.findViewById(R.id.layout_message);

        videoTab = rootView.findViewById(R.id.homepage_tab_video);
        videoTab.setOnClickListener(this);
        followsTab = rootView.findViewById(R.id.homepage_tab_follows);
        followsTab.setOnClickListener(this);
        fansTab = rootView.findViewById(R.id.homepage_tab_fans);

        fansTab.setOnClickListener(this);

        videosCountView = rootView.findViewById(R.id.countOfVideos);
        followsCountView = rootView.findViewById(R.id.countOfAttentions);
        fansCountView = rootView.findViewById(R.id.countOfFans);
    }

    /**
     * Sets one count, then resizes all three count views to one shared size chosen from the
     * longest text now shown. displayUser updates them one at a time, so the earlier calls may
     * still see an older text in the other views; the size settles after the third call.
     */
    private void updateCountText(TextView textView, String text) {
        textView.setText(text);
        if (ScreenSize.isLargeScreen()) {
            //大尺寸不做动态适配
            return;
        }
        if (videosCountView != null
                && followsCountView != null
                && fansCountView != null
        ) {
            //使三个数字字号一致
            int maxValueLen = Math.max(
                    Math.max(videosCountView.getText().toString().length(),
                            followsCountView.getText().toString().length()),
                    fansCountView.getText().toString().length());
            // Worked example: texts of lengths 3, 6 and 4 give maxValueLen 6, so the chain picks
            // 12, and on a display with an xdpi of 320 it drops to 10 dp; lengths of 4 or fewer
            // keep 17 before the dpi step.
            int valueTextSize = 17;//默认17dp
            if (maxValueLen > 6) {
                //超过6位数字
                valueTextSize = 10;
            } else if (maxValueLen > 5) {
                //超过5位数字
                valueTextSize = 12;
            } else if (maxValueLen > 4) {
                //超过4位数字
                valueTextSize = 13;
            }
            DisplayMetrics displayMetrics = textView.getResources().getDisplayMetrics();
            // Only horizontal dots per inch are checked; any xdpi below 400 takes 2 dp off
            // whichever size was chosen, so the smallest result is 8 dp.
            float dpi = displayMetrics.xdpi;
            if (dpi < 400) {
                //设置手机尺寸调小字号
                valueTextSize -= 2;
            }
            videosCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
            followsCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
            fansCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, valueTextSize);
        }
    }

    /**
     * Creates the presenter lazily with this fragment as its view, so lifecycle callbacks and
     * event handlers all share one instance and its requesting flag.
     */
    public UserCenterContract.Presenter getPresenter() {
        if (presenter == null) {
            presenter = new UserCenterPresenter(this);
        }
        return presenter;
    }

    /**
     * Runs on the main looper so that checkVersion's background task can toggle the settings tip:
     * what 2 shows it and what 3 hides it, and this switch ignores other codes. onDestroy clears
     * its queue.
     */
    RefreshHandler handler = new RefreshHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (settingsTipView != null)
                        settingsTipView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    if (settingsTipView != null)
                        settingsTipView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Shows the cached login user as local data; refreshUserInfo posts it to the UI thread.
     */
    private Runnable loadUserRunnable = new Runnable() {
        @Override
        public void run() {
            displayUser(AccountHelper.getLoginUser(), true);
        }
    };

    /**
     * Draws the remind counts as badges when showLocalAlertView is set, and posts
     * UnreadTipUpdateEvent on EventBus when refreshUserInfo is set. onCreateView passes the stored
     * remind without the event, and push payloads pass true for both.
     */
    private void handleRemindBean(RemindBean remind, boolean showLocalAlertView, boolean saveLocalRemindCache, final boolean refreshUserInfo) {
        if (showLocalAlertView) {
            showRemind(remind);
        }
        if (refreshUserInfo) {
            //发送更新事件
            postRefreshEvent();
        }
    }

    private void initData() {

    }

    /**
     * Expands the app bar and scrolls the content to the top; each view is skipped while it is
     * still null. Called when a login event arrives.
     */
    private void resetScroll() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Returns without changes when the activity is missing or finishing, when user is null (the
     * presenter passes null when logged out), or before initViews has bound the views.
     */
    @Override
    public void displayUser(@Nullable UserBean user, boolean fromLocal) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (user == null) {
            return;
        }
        if (menuUserNameView == null
                || vIconView == null
                || videosCountView == null
                || followsCountView == null
                || fansCountView == null
                || videoTab == null
                || followsTab == null
                || fansTab == null
                || coverImageView == null
        ) {
            return;
        }

        // With an id, the text comes from the meipai_id_2 string resource formatted with the id,
        // and the id string is also kept as the view's tag; without an id, the view is hidden and
        // the tag is cleared.
        if (user.getId() != null) {
            meipaiIdView.setText(BaseApplication.getApplication().getResources().getString(R.string.meipai_id_2, String.valueOf(user.getId())));
            meipaiIdView.setVisibility(View.VISIBLE);
            meipaiIdView.setTag(String.valueOf(user.getId()));
        } else {
            meipaiIdView.setVisibility(View.GONE);
            meipaiIdView.setTag(null);
        }
        if (headerPresenter != null) {
            headerPresenter.loadAvatar(user);
        }

        menuUserNameView.setText(user.getScreen_name());
        if (titleUserNameView != null) {
            titleUserNameView.setText(user.getScreen_name());
        }

        //使三个数字字号一致
        updateCountText(videosCountView, NumberFormatUtils.formatIntCount(user.getVideo_count()));
        updateCountText(followsCountView, NumberFormatUtils.formatIntCount(user.getFriend_count()));
        updateCountText(fansCountView, NumberFormatUtils.formatIntCount(user.getFollower_count()));
    }

    /**
     * Skipped entirely when ApplicationConfigure reports updates as closed; otherwise checkVersion
     * shows or hides the settings tip.
     */
    private void checkAppUpdate() {
        if (!ApplicationConfigure.isUpdateClose()) {
            checkVersion();
        }
    }

    private void postRefreshEvent() {
        EventBus.getDefault().post(new UnreadTipUpdateEvent());
    }

    private void openSettings() {
        Intent intent = new Intent(BaseApplication.getApplication(), SettingActivity.class);
        startActivity(intent);
    }

    /**
     * tabType 0 opens the user's homepage with statistics source 11, and 2 or 3 open
     * UserFriendsOrFansActivity with that value as extra_tab_execute; other values do nothing.
     * Without an access token, or without a cached user and id, it opens login instead.
     */
    private void openTab(int tabType) {
        if (AccountHelper.hasAccessToken(AccountHelper.getOauthBean())) {
            UserBean user = AccountHelper.getLoginUser();
            if (user == null || user.getId() == null) {
                requestLogin();
                return;
            }

            switch (tabType) {
                case 0:
                    Intent intent = HomepageLauncher.buildIntent(getActivity(),
                            new HomepageLaunchParams.HomepageLaunchParamsBuilder(user)
                                    .statisticsFrom(11)
                                    .build());
                    // A null intent from buildIntent starts nothing.
                    if (intent != null) {
                        AppUtils.startActivitySafely(getActivity(), intent);
                    }
                    return;
                case 2:
                case 3:
                    Intent friendsOrFansintent = new Intent(BaseApplication.getApplication(), UserFriendsOrFansActivity.class);
                    // getId() is non-null here because of the check above, so unboxing cannot
                    // throw.
                    friendsOrFansintent.putExtra("extra_uid", user.getId().longValue());
                    friendsOrFansintent.putExtra("extra_tab_execute", tabType);
                    startActivity(friendsOrFansintent);
                    return;
            }

        } else {
            requestLogin();
        }
    }

    private boolean isLoggedIn() {
        return AccountHelper.isLoggedIn();
    }

    /**
     * Reads the uid from the OAuth bean rather than from the cached user; when not logged in, or
     * when the uid is 0 or less, it opens login, and otherwise the fan list opens on tab 3.
     */
    private void openFansList() {
        long uid = -1;
        boolean isLogin = AccountHelper.isLoggedIn();
        if (isLogin) {
            uid = AccountHelper.getOauthBean().getUid();
        }
        if (!isLogin || uid <= 0) {
            requestLogin();
        } else {
            Intent intent = new Intent(BaseApplication.getApplication(), UserFriendsOrFansActivity.class);
            intent.putExtra("extra_uid", uid);
            intent.putExtra("extra_tab_execute", 3);
            startActivity(intent);
        }
    }

    private void requestLogin() {
        LoginLauncher.loginWithWindowMode(this);
    }

    /**
     * 如果存在已设置的待处理行为, 则处理该行为；否则什么也不做。
     */
    private void handlePendingAction() {
        // A pending action stays stored while logged out and is tried again on the next
        // onCreateView. The flag is cleared before dispatch and the stored values are reset after
        // it, so handlePushType runs once per setPendingAction.
        if (hasPendingAction) {
            if (AccountHelper.isLoggedIn()) {
                hasPendingAction = false;
                handlePushType(pendingTabType, pendingUid, pendingExtra);
                pendingTabType = 0;
                pendingUid = -1;
                pendingExtra = 0;
            }
        }
    }

    /**
     * 设置一个在已登录时自动触发执行的待处理行为。
     */
    public void setPendingAction(int tabType, long uid, int extra) {
        // Only stores the action; it runs the next time onCreateView calls handlePendingAction
        // while logged in, and a second call before then replaces the first.
        hasPendingAction = true;
        pendingTabType = tabType;
        pendingUid = uid;
        pendingExtra = extra;
    }

    /**
     * Moves to the UI thread because it is also reached from onEventMsgFolATComLikeUpdate, which
     * EventBus delivers on the posting thread. A null bean, or a missing or finishing activity,
     * skips the update.
     */
    public void showRemind(final RemindBean remindBean) {
        if (remindBean != null && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity can finish between posting and running.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        updateBadge(mentionBadge, remindBean.getAt());
                        updateBadge(commentBadge, remindBean.getComment());
                        updateBadge(likeBadge, remindBean.getLike());
                        updateBadgeCount(fansBadge, remindBean.getFollow());
                    }
                }
            });
        }
    }

    /**
     * A count above 0 shows the badge with text from NumberFormatUtils.formatCapped999, while zero
     * or a negative value hides it; a null badge, before initViews, is ignored.
     */
    public void updateBadge(BadgeView badge, int value) {
        if (badge == null) {
            return;
        }
        if (value > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setBadgeText(NumberFormatUtils.formatCapped999(value));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same visibility and text rules as updateBadge; used for the fan badge.
     */
    public void updateBadgeCount(BadgeView badge, int value) {
        if (badge == null) {
            return;
        }
        if (value > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setBadgeText(NumberFormatUtils.formatCapped999(value));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the presenter skip drawing once the fragment is detached or its activity is missing or
     * finishing.
     */
    @Override
    public boolean isActive() {
        return !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Checks tabType with PushTypeChecker in order: isType6 opens the fan list, isType9Or13 the
     * mention messages, isType7Or10 the comment messages and isType8Or11 the like messages; a
     * value matching none of them opens nothing.
     */
    public void handlePushType(int tabType, long uid, int pushType) {
        if (PushTypeChecker.isType6(tabType)) {
            openFansList();
        } else if (PushTypeChecker.isType9Or13(tabType)) {
            openMessageDetails(R.id.tv_mention);
        } else if (PushTypeChecker.isType7Or10(tabType)) {
            openMessageDetails(R.id.tv_comment);
        } else if (PushTypeChecker.isType8Or11(tabType)) {
            openMessageDetails(R.id.tv_like);
        }
    }

    /**
     * Turns one of the three message view ids into a MessageCategory extra; any other id still
     * starts MessageDetailsActivity, with no category extra.
     */
    public void openMessageDetails(int type) {
        Intent intent = new Intent(getActivity(), MessageDetailsActivity.class);
        if (type == R.id.tv_mention) {
            intent.putExtra("EXTRA_MESSAGE_CATEGORY", MessageCategory.AT);
        } else if (type == R.id.tv_comment) {
            intent.putExtra("EXTRA_MESSAGE_CATEGORY", MessageCategory.COMMENT);
        } else if (type == R.id.tv_like) {
            intent.putExtra("EXTRA_MESSAGE_CATEGORY", MessageCategory.LIKE);
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events still arrive while the view is
        // destroyed and rebuilt; handlers that touch views then depend on the null checks in
        // displayUser, updateBadge and resetScroll.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the kept view: it must first be removed from its old parent, since Android will
        // not add a view that already has one. Only the pending action is checked again here, and
        // the presenter refresh comes from onResume.
        if (rootView != null) {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
            handlePendingAction();
            return rootView;
        }
        rootView = inflater.inflate(R.layout.user_center_fragment, container, false);
        initViews(rootView);
        // First load: the presenter shows the cached user and starts a network fetch, the update
        // check runs, and the stored remind is drawn without posting an unread event.
        getPresenter().refresh();
        checkAppUpdate();
        handleRemindBean(PushPreferences.getRemindBean(BaseApplication.getApplication()), true, true, false);
        // Runs after the views exist, so a push action set before creation can open its screen
        // now.
        handlePendingAction();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops tip messages still queued from checkVersion before unregistering from EventBus.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume; the presenter ignores the call while a request is in flight
        // or the view is inactive.
        getPresenter().refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to SnsFramework as well.
        SnsFramework.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // isDoubleClick comes from the base class. A true result stops the click here.
        if (isDoubleClick()) {
            return;
        }
        // Homepage, video, follows and fans taps log statistics only when logged in and leave the
        // login check to openTab; the three message taps check login themselves, and settings and
        // back log and act without any check.
        int id = v.getId();
        if (id == R.id.viewgroup_homepage) {
            if (AccountHelper.isLoggedIn()) {
                StatisticsManager.onEvent("MeActPageClick", "\u70b9\u51fb", "\u4e2a\u4eba\u4e3b\u9875");
            }
            openTab(0);
        } else if (id == R.id.homepage_tab_video) {
            if (AccountHelper.isLoggedIn()) {
                StatisticsManager.onEvent("MeActPageClick", "\u70b9\u51fb", "\u4f5c\u54c1");
            }
            openTab(0);
        } else if (id == R.id.homepage_tab_follows) {
            if (AccountHelper.isLoggedIn()) {
                StatisticsManager.onEvent("MeActPageClick", "\u70b9\u51fb", "\u5173\u6ce8");
            }
            openTab(2);
        } else if (id == R.id.homepage_tab_fans) {
            if (AccountHelper.isLoggedIn()) {
                StatisticsManager.onEvent("MeActPageClick", "\u70b9\u51fb", "\u7c89\u4e1d");
            }
            openTab(3);
        } else if (id == R.id.viewgroup_settings) {
            StatisticsManager.onEvent("MeActPageClick", "\u70b9\u51fb", "\u8bbe\u7f6e");
            openSettings();
        } else if (id == R.id.tv_like) {
            if (isLoggedIn()) {
                StatisticsManager.onEvent("MeActPageClick", "\u70b9\u51fb", "\u6536\u5230\u8d5e");
                openMessageDetails(v.getId());
            } else {
                requestLogin();
            }
        } else if (id == R.id.tv_comment) {
            if (isLoggedIn()) {
                StatisticsManager.onEvent("MeActPageClick", "\u70b9\u51fb", "\u8bc4\u8bba");
                openMessageDetails(v.getId());
            } else {
                requestLogin();
            }
        } else if (id == R.id.tv_mention) {
            if (isLoggedIn()) {
                StatisticsManager.onEvent("MeActPageClick", "\u70b9\u51fb", "@\u6211\u7684");
                openMessageDetails(v.getId());
            } else {
                requestLogin();
            }
        } else if (id == R.id.ivw_arrow) {
            StatisticsManager.onEvent("MeActPageClick", "\u70b9\u51fb", "\u8fd4\u56de");
            FragmentActivity rootActivity = getActivity();
            if (rootActivity != null) {
                rootActivity.finish();
            }
        }
    }

    /**
     * Compares the installed versionCode with SettingConfig.getAppVersion() on a TaskExecutor
     * thread and posts the result to handler. If the package lookup fails, versionCode stays 0, so
     * any configured version above 0 shows the tip; an equal or lower one hides it.
     */
    public void checkVersion() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        TaskExecutor.submit(new NamedTask(TAG) {
            @Override
            public void execute() {
                PackageManager pm = BaseApplication.getApplication().getPackageManager();
                int versionCode = 0;

                try {
                    PackageInfo packageInfo = pm.getPackageInfo(BaseApplication.getApplication().getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                boolean result = versionCode < SettingConfig.getAppVersion();
                if (result) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    handler.obtainMessage(3).sendToTarget();
                }
            }
        });
    }

    /**
     * Redraws from the cached login user on the UI thread without a network call; ignored when the
     * activity is missing or finishing.
     */
    public void refreshUserInfo() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(loadUserRunnable);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPushInfo(PayloadBean payloadBean) {
        handleRemindBean(payloadBean.getMessage(), true, true, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(LoginEvent event) {
        // Expands and scrolls to the top before showing the newly logged-in user, then takes the
        // same path as a profile update.
        resetScroll();
        onEventUpdateMyInfo(new UserBeanHolder(event.getUser()));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogout(EmptyModelOne event) {
        FragmentActivity rootActivity = getActivity();
        if (rootActivity != null) {
            rootActivity.finish();
        }
    }

    /**
     * Events carrying a LongIdHolder or a non-null UserBeanFlags redraw from the cached user only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMVDelete(LongIdHolder longIdHolder) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollowChange(UserBeanFlags eventFollowChange) {
        if (null != eventFollowChange) {
            refreshUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMsgFolATComLikeUpdate(EmptyModelFour event) {
        if (event == null) {
            return;
        }
        // Reads the stored RemindBean rather than any data in the event, so the badges reflect
        // whatever PushPreferences holds.
        RemindBean remindBean = PushPreferences.getRemindBean(BaseApplication.getBaseApplication());
        showRemind(remindBean);
    }

    /**
     * Draws the event's user as fresh data, then asks the presenter for the server copy and checks
     * the settings tip again; the refresh is skipped while a request is already running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateMyInfo(UserBeanHolder userBeanHolder) {
        displayUser(userBeanHolder.getUser(), false);
        getPresenter().refresh();
        checkAppUpdate();
    }

    /**
     * Enabled and idle starts a full presenter refresh; enabled while loading, or disabled, only
     * redraws from the cache, and in the loading case the running request draws its own result. A
     * null holder does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventTabsUpdate(BooleanFlagHolder holder) {
        if (holder != null) {
            if (holder.getEnabled()) {
                if (!getPresenter().isLoading()) {
                    getPresenter().refresh();
                } else {
                    refreshUserInfo();
                }
            } else {
                refreshUserInfo();
            }
        }
    }
}
