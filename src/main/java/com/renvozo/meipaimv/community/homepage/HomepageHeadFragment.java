/*
 * Builds and drives the header of a user's profile page: avatar, signature, follow button, like
 * count, and a tab bar with works, following and fans counts plus a list-style switcher. No
 * profile data is stored here; every read goes through the presenter that the host activity
 * supplies as a HomepageDataProvider, and setUserData is the main entry that pushes a UserBean
 * into the views. Follow and unfollow actions switch the button at once, call FriendshipApi, and
 * let FollowRequestCallback confirm or roll back that state, guarded by the canRequest and
 * followPending flags. Results are written to the user database and posted as UserBeanFlags on
 * EventBus, which this fragment also receives to resync its counts and button.
 */
package com.renvozo.meipaimv.community.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.api.RefreshHandler;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.editor.UserInfoEditActivity;
import com.renvozo.meipaimv.community.feedline.utils.ActivityStackManager;
import com.renvozo.meipaimv.community.feedline.utils.GridDividerManager;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.feedline.view.FollowAnimButton;
import com.renvozo.meipaimv.community.homepage.label.ProfileLabelController;
import com.renvozo.meipaimv.community.homepage.feedswitch.FeedSwitchManager;
import com.renvozo.meipaimv.community.homepage.view.HomepageUserView;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;
import com.renvozo.meipaimv.community.notification.NotificationTips;
import com.renvozo.meipaimv.community.share.BottomShareHelper;
import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.bean.ShareUser;
import com.renvozo.meipaimv.community.widget.FeedListStyleSwitcherView;
import com.renvozo.meipaimv.community.widget.ScrollableTextView;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment.AlertDialogBuilder;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment.ButtonClickListener;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment.OnDismissListener;
import com.renvozo.meipaimv.event.UserBeanFlags;
import com.renvozo.meipaimv.event.UserBeanHolder;
import com.renvozo.meipaimv.statistics.StatisticsManager;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.ThumbUtils;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.mtpermission.MTPermission;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnGlobalLayoutListener so that each layout pass of the header container recomputes
 * the offset handed to the presenter. The listener is registered only between onStart and onStop.
 */
public class HomepageHeadFragment extends BaseFragment implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    private static final String logTag = HomepageHeadFragment.class.getSimpleName();
    /**
     * Message codes for the handler field below. Hiding the tip goes through the handler so that
     * queued hide messages can be cleared with removeMessages before a new one is sent.
     */
    private static final int MESSAGE_SHOW_FOLLOW_TIP = 1;
    private static final int MESSAGE_HIDE_FOLLOW_TIP = 2;
    private ScrollableTextView signatureView;
    private ImageView vipIcon;
    private TextView tabCountView;
    private TextView tabLabelView;
    private TextView friendsCountView;
    private TextView fansCountView;
    private ImageView avatarView;
    private FollowAnimButton followButton;
    private TextView praisedCountView;
    private View followTipView;
    /**
     * Shared data manager from the host activity. It is null until onAttach or onCreateView finds
     * a HomepageDataProvider, and while it is null getCurrentUser returns null, so most update
     * paths do nothing.
     */
    private HomepageUserView presenter;
    private ViewGroup headerContainer;
    private View headerView;
    private View tabBarView;
    private View friendsTab, fansTab;
    private FeedListStyleSwitcherView styleSwitcher;
    private HeadReadyListener headListener;
    private ProfileLabelController headerHelper;
    /**
     * 0 selects the video tab in updateCounts and updateVideoCount; any other value shows the
     * repost count.
     */
    private int tabIndex = 0;
    /**
     * Both flags gate toggleFollow. canRequest is cleared when an action starts and restored by
     * dialog dismissal, early exits or the request callback. followPending is true only while an
     * unfollow request is in flight, which stops the dismiss listener from reopening the gate too
     * early.
     */
    private boolean canRequest = true;
    private volatile boolean followPending = false;
    /**
     * Handler bound to the main looper and passed to each FollowRequestCallback; onDestroy clears
     * its pending callbacks.
     */
    private RefreshHandler<UserBean> userRequestCallback = new RefreshHandler<>(Looper.getMainLooper());
    /**
     * Single background thread used by loadLoginUserInfo to read the logged-in user from the
     * database off the main thread. It is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The listener is kept only in a field, not in the arguments Bundle, so a fragment that the
     * system re-creates has no listener. The empty Bundle still makes getArguments non-null, which
     * initFeedStyle requires.
     */
    public static HomepageHeadFragment newInstance(HeadReadyListener listener) {
        HomepageHeadFragment instance = new HomepageHeadFragment();
        instance.headListener = listener;
        instance.setArguments(new Bundle());
        return instance;
    }

    /**
     * Both tabs route clicks to onClick, which opens the following list with tab value 2 or the
     * fans list with 3.
     */
    private void bindTabViews(View contentView) {
        tabCountView = (TextView) contentView.findViewById(R.id.tv_tab_count);
        tabLabelView = (TextView) contentView.findViewById(R.id.tv_tab_label);
        friendsCountView = (TextView) contentView.findViewById(R.id.tv_friends_count);
        fansCountView = (TextView) contentView.findViewById(R.id.tv_fans_count);

        friendsTab = contentView.findViewById(R.id.tab_friends);
        fansTab = contentView.findViewById(R.id.tab_fans);

        friendsTab.setOnClickListener(this);
        fansTab.setOnClickListener(this);
    }

    /**
     * Shows the following or each-other state when the following flag is exactly Boolean.TRUE, and
     * the unfollowed state when it is false or null. Does nothing on one's own page or when the
     * activity is finishing.
     */
    private void updateFollowState(UserBean user, boolean force) {
        if (user == null || isSelfUser()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Boolean following = user.getFollowing();
        if (Boolean.TRUE.equals(following)) {
            showFollowedState(user.getFollowed_by() == null ? false : user.getFollowed_by());
        } else {
            setUnfollowedState();
        }

    }

    /**
     * Maps two plain booleans to a button state; eachOther is ignored when following is false.
     */
    private void applyFollowState(boolean eachOther, boolean following) {
        if (following) {
            showFollowedState(eachOther);
        } else {
            setUnfollowedState();
        }
    }

    /**
     * A null like count is shown as zero. The formatted number is inserted into the
     * text_be_praised format string, and the view is made visible again, undoing the GONE set on
     * the error path of setUserData.
     */
    private void updateLikedCount(UserBean mData) {
        if (praisedCountView != null && mData != null) {
            Integer likeCount = mData.getBe_liked_count();
            long praise = likeCount == null ? 0 : likeCount.longValue();
            String like = BaseApplication.getApplication().getResources()
                    .getString(R.string.text_be_praised);

            praisedCountView.setText(String.format(like, NumberFormatUtils.formatLongCount(praise)));
            praisedCountView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds the profile labels first. It then shows the follow button with its relation for other
     * users, or hides it on one's own page. Null following or followed_by flags count as false.
     */
    private void updateFollowButton(UserBean mData) {
        if (mData != null && headerHelper != null) {
            headerHelper.bind(mData, isSelfUser());
        }
        if (!isSelfUser()) {
            if (followButton != null && mData != null) {
                boolean following = mData.getFollowing() != null ? mData.getFollowing() : false;
                boolean eachOther = mData.getFollowed_by() != null ? mData.getFollowed_by() : false;
                applyFollowState(eachOther, following);
                followButton.setVisibility(View.VISIBLE);
            }

        } else {
            if (followButton != null) {
                followButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null counts display as zero. Which count the first tab shows depends on tabIndex at call
     * time, so after setTabIndex the label changes only once a user is pushed through here again.
     */
    private void updateCounts(UserBean mData) {
        if (mData != null) {
            if (tabCountView != null && tabLabelView != null) {
                boolean tabVideo = tabIndex == 0;
                if (tabVideo) {
                    Integer video_count = mData.getVideo_count();
                    int videoCount = video_count == null ? 0 : video_count;
                    tabCountView.setText(NumberFormatUtils.formatIntCount(videoCount));
                    tabLabelView.setText(R.string.tab_meipai);
                } else {
                    Integer repostCount = mData.getRepost_count();
                    repostCount = repostCount == null ? 0 : repostCount;
                    tabCountView.setText(NumberFormatUtils.formatIntCount(repostCount));
                    tabLabelView.setText(R.string.repost);
                }
            }
            updateLikedCount(mData);
            if (friendsCountView != null) {
                Integer friendCount = mData.getFriend_count();
                friendCount = friendCount == null ? 0 : friendCount;
                friendsCountView.setText(NumberFormatUtils.formatIntCount(friendCount));
            }
            if (fansCountView != null) {
                Integer followerCount = mData.getFollower_count();
                followerCount = followerCount == null ? 0 : followerCount;
                fansCountView.setText(NumberFormatUtils.formatIntCount(followerCount));
            }
        }
    }


    /**
     * Shortcut for a data refresh that is not a user change, so a null user never triggers the
     * error state.
     */
    public void setUser(UserBean user) {
        setUserData(user, false);
    }

    /**
     * Returns early if the activity is gone. With userChanged true and a null user, the header
     * switches to an error state: a network error message, the like count hidden, the presenter
     * told that the follow action ended, and the follow button hidden. Otherwise counts, avatar,
     * follow state and signature are refreshed from mData.
     */
    public void setUserData(UserBean mData, boolean userChanged) {
        FragmentActivity activity = getActivity();
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        // Runs before the null check, so on the error path the follow button is first updated and
        // then hidden again.
        updateFollowButton(mData);
        if (userChanged && mData == null) {
            showNetworkError3();
            if (praisedCountView != null) {
                praisedCountView.setVisibility(View.GONE);
            }
            if (presenter != null) {
                presenter.onFollowEnd();
            }
            if (followButton != null) {
                followButton.setVisibility(View.GONE);
            }
        } else {
            updateCounts(mData);
            if (mData != null) {
                // Requests the 120-size thumbnail. It is loaded with a circle crop, full disk
                // caching, a rounded placeholder and a cross-fade.
                String avatarThumb = ThumbUtils.addThumb120(mData.getAvatar());
                // load avatar
                com.bumptech.glide.Glide.with(this)
                        .load(avatarThumb)
                        .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(RoundedDrawableCache.loadRoundedDrawable(activity, R.drawable.icon_avatar_large)))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(avatarView);

                if (!isSelfUser())
                    updateFollowState(mData, userChanged);
            } else {
                // With no data, the rounded default avatar is shown directly instead of going
                // through the image loader.
                Drawable d = RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_large);
                avatarView.setImageDrawable(d);
            }
            // Reads from getCurrentUser rather than mData, so the presenter receives an avatar
            // even when mData was null.
            updateAvatar();
            if (isSelfUser()) {
                if (mData != null) {
                    String desc = mData.getDescription();
                    // An empty signature on one's own page is replaced by a default prompt,
                    // centered and dimmer. The signature click handler treats that case as a
                    // request to edit the profile.
                    boolean specialDesc = TextUtils.isEmpty(desc);
                    if (specialDesc) {
                        desc = BaseApplication.getApplication().getString(R.string.default_user_signature);
                        signatureView.setGravity(Gravity.CENTER);
                        signatureView.setTextColor(signatureView.getResources().getColor(R.color.white60));
                    } else {
                        signatureView.setGravity(Gravity.TOP | Gravity.LEFT);
                        signatureView.setTextColor(signatureView.getResources().getColor(R.color.white85));
                    }
                    signatureView.setText(desc);
                    signatureView.invalidate();
                    //签名更新后重新计算头部高度
                    signatureView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Deferred by 300 ms so that the measured height read in
                            // updateHeaderOffset reflects the new text rather than the previous
                            // layout.
                            updateHeaderOffset();
                        }
                    }, 300L);
                }
                // One's own page keeps the signature visible even when mData is null, showing
                // whatever text it already had.
                signatureView.setVisibility(View.VISIBLE);
            } else {
                // For other users an empty signature is hidden entirely rather than replaced by a
                // default prompt.
                signatureView.setTextColor(signatureView.getResources().getColor(R.color.white85));
                if (mData != null && !TextUtils.isEmpty(mData.getDescription())) {
                    signatureView.setText(mData.getDescription());
                    signatureView.setVisibility(View.VISIBLE);
                    signatureView.setGravity(Gravity.TOP | Gravity.LEFT);
                } else {
                    signatureView.setVisibility(View.GONE);
                    signatureView.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Only stores the index; no view is refreshed until updateCounts or updateVideoCount runs.
     */
    public void setTabIndex(int index) {
        tabIndex = index;
    }

    /**
     * 更新视频tab 上的视频数
     */
    public void updateVideoCount(UserBean data) {
        // Leaves the tab untouched while the repost tab is selected, so a video count change never
        // overwrites the repost number.
        if (tabIndex == 0 && data != null) {//刷新视频数目
            if (tabCountView != null && tabLabelView != null) {
                Integer video_count = data.getVideo_count();
                int countValue = video_count == null ? 0 : video_count;
                tabCountView.setText(NumberFormatUtils.formatIntCount(countValue));
                tabLabelView.setText(R.string.tab_meipai);
            }
        }
    }

    /**
     * Passes style 1 when the saved switch for the current profile marks the single-column feed as
     * open, otherwise 0. The profile id is 0 if the presenter has no user yet.
     */
    private void initFeedStyle() {
        if (getArguments() != null && styleSwitcher != null) {
            long currentUserId = getCurrentUserId();
            boolean updateFollowStyle = FeedSwitchManager.INSTANCE.isFeedSingleOpen(currentUserId);
            styleSwitcher.setInitialFeedStyle(updateFollowStyle ? 1 : 0);
        }
    }

    public void setFeedListStyle(boolean multi) {
        if (styleSwitcher != null) {
            styleSwitcher.setListStyle(multi);
        }
    }

    public void setListStyle(boolean single, boolean updateFollowStyle) {
        if (styleSwitcher != null) {
            styleSwitcher.setListStyleFromUser(single, updateFollowStyle);
        }
    }

    /**
     * False when the switcher has not been inflated yet.
     */
    public boolean isListStyle() {
        return styleSwitcher != null ? styleSwitcher.isSingleStyle() : false;
    }

    /**
     * Also hides the like count and detaches the click listener, so the hidden button cannot start
     * a follow action through onClick.
     */
    public void hideFollowButton() {
        if (praisedCountView != null) {
            praisedCountView.setVisibility(View.GONE);
        }
        if (followButton != null) {
            followButton.setVisibility(View.GONE);
            followButton.setOnClickListener(null);
        }
    }

    /**
     * Starts a follow or unfollow for the profile's user. The direction comes from the user's
     * current following flag, not from the argument. A busy toast rejects the call while another
     * action holds the gate, and each early exit (not logged in, no network, no user id,
     * non-positive id) reopens the gate.
     */
    public void toggleFollow(boolean follow) {
        if (!canRequest || followPending) {
            showLongToastRes(R.string.request_busy);
            return;
        }
        // Hides a visible follow tip right away, after removing any hide message already queued.
        if (followTipView != null && followTipView.getVisibility() == View.VISIBLE) {
            handler.removeMessages(MESSAGE_HIDE_FOLLOW_TIP);
            handler.sendEmptyMessage(MESSAGE_HIDE_FOLLOW_TIP);
        }
        UserBean user = getCurrentUser();
        if (!AccountHelper.isLoggedIn()) {
            canRequest = true;
            requestLogin();
        } else if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            canRequest = true;
            showNetworkError3();
        } else if (user == null || user.getId() == null) {
            canRequest = true;
        } else {
            // Closed here and reopened by the dialog dismiss listener, the request callback, or
            // the non-positive id branch below.
            canRequest = false;
            final long uid = user.getId();
            if (uid > 0) {
                boolean isFollowing = user.getFollowing() == null ? false : user.getFollowing();
                // Unfollowing needs confirmation. The dismiss listener reopens the gate only when
                // no request was sent, so cancelling or dismissing the dialog lets the user try
                // again.
                if (isFollowing) {
                    AlertDialogBuilder bottomBuilder = new AlertDialogBuilder(getActivity());
                    bottomBuilder.setMessage(R.string.ensure_cancel_follow);
                    bottomBuilder.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (!followPending) {
                                canRequest = true;
                            }
                        }
                    });
                    bottomBuilder.setNegativeButton(BaseApplication.getApplication().getString(R.string.cancel), new ButtonClickListener() {

                        @Override
                        public void onClick(int buttonId) {
                            followPending = false;
                        }
                    });
                    bottomBuilder.setPositiveButton(BaseApplication.getApplication().getString(R.string.button_sure), new ButtonClickListener() {

                        @Override
                        public void onClick(int buttonId) {
                            // The network is checked again when the user confirms. The button is
                            // switched before the server answers, and FollowRequestCallback rolls
                            // it back on failure.
                            if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                                followPending = true;
                                user.setFollowing(false);
                                setUnfollowedState();
                                FriendshipApi friendshipAPI = new FriendshipApi(AccountHelper.getOauthBean());
                                friendshipAPI.destroyFriendship(uid, new FollowRequestCallback(false, uid));
                            } else {
                                canRequest = true;
                                showNetworkError3();
                            }
                        }
                    });
                    bottomBuilder
                            .build().show(getChildFragmentManager(), CommonAlertDialogFragment.DIALOG_TAG);
                } else {
                    // Following needs no confirmation: a follow tip may be shown, the flag and
                    // button switch immediately, and the request is sent. followPending stays
                    // false on this path, so only canRequest blocks repeat taps until the callback
                    // reopens it.
                    NotificationTips.showFollowTips(getActivity(), getChildFragmentManager());
                    user.setFollowing(true);
                    showFollowedState(user.getFollowed_by() == null ? false :
                            user.getFollowed_by());
                    FriendshipApi friendshipAPI = new FriendshipApi(AccountHelper.getOauthBean());
                    friendshipAPI.createFriendship(uid, 3, new FollowRequestCallback(true, uid));

                }
            } else {
                canRequest = true;
            }
        }
    }

    /**
     * Opens the profile editor only on one's own page. A missing user or id is reported as a
     * network error.
     */
    public void editUserInfo() {
        if (getCurrentUser() == null || getCurrentUser().getId() == null) {
            showNetworkError3();
            return;
        }

        //如果是编辑自己的资料
        if (isSelfUser()) {
            Intent intent = new Intent(getActivity(), UserInfoEditActivity.class);
            intent.putExtra("userId", getCurrentUser().getId());
            startActivity(intent);
        }
    }

    /**
     * Shares the profile through the bottom share sheet placed in bottom_dialog_container. An
     * invalid user or a dead activity shows the network error message instead.
     */
    public void shareUser() {
        final UserBean user = getCurrentUser();
        FragmentActivity activity = getActivity();
        if (AccountHelper.isValidUser(user)
                && ActivityUtils.isActivityAlive(activity)) {
            BottomShareHelper.showOpaqueBottomShare(activity,
                    new ShareArgsBean.Builder(new ShareUser(user)).build(), R.id.bottom_dialog_container);
        } else {
            showNetworkError3();
        }
    }

    private void hideFollowTip() {
        if (followTipView != null && followTipView.getVisibility() == View.VISIBLE) {
            followTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the tip stub and places it centered above the follow button. The first post runs
     * after the button's pending layout; the second runs after the inflated tip has a size, and
     * the tip stays INVISIBLE until then. Example: a button at x 300 with width 100 and a tip 200
     * wide give leftMargin 300 - (200 - 100) / 2 = 250. With button y 500, button height 80, tip
     * height 60 and 2 dp as 4 px, topMargin = 500 - 60 - 40 - 4 = 396. Once inflated, the stub
     * leaves the tree, so later lookups return null and nothing happens.
     */
    private void showFollowTip() {
        final ViewStub stub = (ViewStub) headerView.findViewById(R.id.vs_follow_tip);
        if (stub != null) {
            followButton.post(new Runnable() {
                @Override
                public void run() {
                    followTipView = stub.inflate();
                    followTipView.setVisibility(View.INVISIBLE);
                    followTipView.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] location = new int[2];
                            followButton.getLocationInWindow(location);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) followTipView.getLayoutParams();
                            params.leftMargin = location[0] - ((followTipView.getWidth() - followButton.getWidth()) / 2);
                            params.topMargin = location[1] - followTipView.getHeight() - followButton.getHeight() / 2 - DisplayUtils.dpToPx(2);
                            followTipView.setLayoutParams(params);
                            followTipView.setVisibility(View.VISIBLE);
                        }
                    });

                }
            });

        }

    }

    /**
     * Opens the login flow with this fragment as the caller.
     */
    private void requestLogin() {
        LoginLauncher.login3(this);
    }

    /**
     * Takes the presenter from the host activity when it implements HomepageDataProvider;
     * onCreateView tries again if this step found nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HomepageDataProvider) {
            presenter = ((HomepageDataProvider) activity).getDataManager();
        }
    }

    @Override
    public void onClick(View v) {
        // When isDoubleClick() returns true, every click is ignored.
        if (isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tvw_leftmenu) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == R.id.ivw_homepage_avatar) {
            // Tapping one's own avatar opens the editor only while no avatar is set.
            if (isSelfUser()) {
                UserBean curUser = getCurrentUser();
                if (curUser != null && TextUtils.isEmpty(curUser.getAvatar()))
                    editUserInfo();
            }
        } else if (id == R.id.tv_friendship) {
            toggleFollow(false);
        } else if (id == R.id.tab_friends) {
            if (isSelfUser()) {
                StatisticsManager.logEvent("MyHomePageClick", "点击", "关注");
            } else {
                StatisticsManager.logEvent("PersonalHomePageClick", "点击", "关注");
            }
            // Tab value 2 opens the following list and 3 below opens the fans list. The logged
            // event name differs between one's own page and another user's.
            openFriendsOrFans(2);
        } else if (id == R.id.tab_fans) {
            if (isSelfUser()) {
                StatisticsManager.logEvent("MyHomePageClick", "点击", "粉丝");
            } else {
                StatisticsManager.logEvent("PersonalHomePageClick", "点击", "粉丝");
            }
            openFriendsOrFans(3);
        } else if (id == R.id.tv_user_signature) {
            //编辑个人资料
            if (isSelfUser()) {
                UserBean user = getCurrentUser();
                // Only an empty signature, the default prompt case, opens the editor; clicks on a
                // filled signature do nothing here.
                if (user != null && TextUtils.isEmpty(user.getDescription())) {
                    editUserInfo();
                }
            }
        }
    }

    /**
     * Starts the list activity for the profile's user with the given tab value, and does nothing
     * without a user id. The intent is built on the application context but started from the
     * activity.
     */
    private void openFriendsOrFans(int tab) {
        UserBean user = getCurrentUser();
        if (user == null || user.getId() == null) {
            return;
        }
        Intent intent = new Intent(BaseApplication.getApplication(), UserFriendsOrFansActivity.class);
        intent.putExtra("extra_uid", user.getId());
        intent.putExtra("extra_tab_execute", tab);

        if (getActivity() != null) {
            ActivityStackManager.startActivityWithType(getActivity(), intent);
        }

    }

    /**
     * Registers with EventBus here and unregisters in onDestroy, so events can arrive while no
     * view exists. The event handler checks the activity first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Reuses the header view across view re-creations. It is first detached from its previous
     * parent, because a view that still has a parent cannot be added to another. On that path none
     * of the setup below runs again, and headListener is not called.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (this.headerView != null) {
            ViewGroup parent = (ViewGroup) headerView.getParent();
            if (parent != null) {
                parent.removeView(headerView);
            }
            return headerView;
        }
        headerView = inflater.inflate(R.layout.home_page_header_view, container, false);
        avatarView = (ImageView) headerView.findViewById(R.id.ivw_homepage_avatar);
        avatarView.setOnClickListener(this);
        vipIcon = (ImageView) headerView.findViewById(R.id.ivw_v);
        signatureView = (ScrollableTextView) headerView.findViewById(R.id.tv_user_signature);
        // Caps the signature at five and a half lines; for example, a 40 px line height gives 220
        // px.
        signatureView.setMaxHeight((int) (signatureView.getLineHeight() * 5.5f));
        signatureView.setOnClickListener(this);
        // While the signature is touched or dragged, the presenter's loading flag is turned off.
        // It is turned back on when the finger lifts or the gesture is cancelled.
        signatureView.setListener(new ScrollableTextView.TouchListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (presenter != null) {
                            presenter.setLoading(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (presenter != null) {
                            presenter.setLoading(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        signatureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it is not handled any further.
                return true;
            }
        });

        followButton = (FollowAnimButton) headerView.findViewById(R.id.tv_friendship);
        praisedCountView = (TextView) headerView.findViewById(R.id.tv_praised_count);
        headerContainer = (ViewGroup) headerView.findViewById(R.id.layout_base_header);
        tabBarView = headerView.findViewById(R.id.rtl_header_tab_bar);
        styleSwitcher = (FeedListStyleSwitcherView) headerView.findViewById(R.id.btn_style_switcher);
        // Needs styleSwitcher, found just above, and the arguments set by newInstance; without
        // either, the initial style stays unset.
        initFeedStyle();

        // bindStyleSwitcher dereferences followButton and styleSwitcher, so it must come after
        // their lookups.
        bindTabViews(headerView);
        bindStyleSwitcher();
        FragmentActivity activity = getActivity();
        if (presenter == null && activity instanceof HomepageDataProvider) {
            presenter = ((HomepageDataProvider) activity).getDataManager();
        }
        // Puts the presenter's pull-to-refresh helper into pull-from-start mode for the page
        // currently shown in its pager.
        if (presenter != null) {
            HomepageView presenterHeadView = presenter.getHeaderView();
            if (presenterHeadView != null && presenterHeadView.getVisibilityHelper() != null &&
                    presenterHeadView.getPager() != null) {
                presenterHeadView.getVisibilityHelper().setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START,
                        presenterHeadView.getPager().getCurrentItem());
            }
        }
        // The listener runs before headerHelper exists. Anything it triggers synchronously reaches
        // updateFollowButton with headerHelper still null and skips label binding.
        if (headListener != null) {
            headListener.onHeadReady();
        }
        headerHelper = new ProfileLabelController(headerView);
        return headerView;
    }


    /**
     * Besides the switcher listener, this also wires the follow button to onClick.
     */
    private void bindStyleSwitcher() {
        followButton.setOnClickListener(this);
        styleSwitcher.setOnListStyleChangedListener(new FeedListStyleSwitcherView.OnStyleChangedListener() {
            @Override
            public void onStyleChanged(boolean isMultiColumn, boolean performedByUser, GridDividerManager manager) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || presenter == null) {
                    return;
                }
                presenter.updateFollowState(isMultiColumn, manager);
                if (performedByUser) {
                    FeedSwitchManager.INSTANCE.onSwitchChanged(getCurrentUserId(), !isMultiColumn);
                    UserBean currentUser = getCurrentUser();
                    if (currentUser != null && currentUser.getId() != null) {
                        EventBus.getDefault().post(new HomepageFeedStyleEvent(currentUser.getId(), isMultiColumn));
                    }
                }
            }
        });

    }

    /**
     * Stops what could call back into the fragment: the event subscription, queued tip messages,
     * the background executor, and pending callbacks on the main-looper request handler. Executor
     * shutdown does not interrupt a task already queued.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
        super.onDestroy();
        if (userRequestCallback != null) {
            userRequestCallback.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sets the fragment's private mFragmentManager field to null through reflection. If the lookup
     * or access fails, the error is only printed and the field keeps its value.
     */
    private void clearFragmentManager() {
        try {
            Field field = Fragment.class.getDeclaredField("mFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clearFragmentManager();
    }

    /**
     * The UNFOLLOWED tag pairs with follow state 0. The update is skipped when the button, the
     * presenter or a live activity is missing.
     */
    private void setUnfollowedState() {
        FragmentActivity activity = getActivity();
        if (followButton != null && presenter != null && activity != null && !activity.isFinishing()) {
            followButton.setTag(RelationTypeEnum.UNFOLLOWED);
            followButton.setFollowState(0, false);
        }
    }

    /**
     * Receives the result of one follow request (follow true) or one unfollow request for userId.
     * Only the unfollow request passes the child fragment manager to the base callback; the follow
     * request passes null. Every outcome clears followPending and reopens canRequest.
     */
    private final class FollowRequestCallback extends ListCallback<UserBean> {
        private final long userId;
        private boolean follow = false;

        public FollowRequestCallback(boolean follow, long userId) {
            super(userRequestCallback, follow ? null : getChildFragmentManager());
            this.userId = userId;
            this.follow = follow;
        }

        @Override
        public void onSuccess(int responseCode, UserBean data) {
            // Takes the server's flags: the tag is recomputed, copied onto the current user, saved
            // to the database with the id forced to userId, and broadcast. Example: following true
            // with followed_by null yields FOLLOWING. A null body only reopens the gate and keeps
            // the state set before the request.
            if (data != null) {
                RelationTypeEnum newState;
                boolean following = data.getFollowing() == null ? false : data.getFollowing();
                if (following) {
                    boolean eachOther = data.getFollowed_by() == null ? false : data.getFollowed_by();
                    newState = eachOther ? RelationTypeEnum.FOLLOWED_EACH_OTHER : RelationTypeEnum.FOLLOWING;
                } else {
                    newState = RelationTypeEnum.UNFOLLOWED;
                }
                if (followButton != null) {
                    followButton.setTag(newState);
                }

                if (getCurrentUser() != null) {
                    getCurrentUser().setFollowing(data.getFollowing());
                    getCurrentUser().setFollowed_by(data.getFollowed_by());
                }
                data.setId(userId);
                UserDatabaseManager.getInstance()
                        .updateUsersFollowInfo(data);

                // This event comes back to onEventFollowChange, which resyncs counts from the
                // database.
                EventBus.getDefault().post(new UserBeanFlags(data));
            }
            followPending = false;
            canRequest = true;
        }

        @Override
        public void onException(APIException e) {
            // Rolls back the state set before the request. A failed unfollow restores the followed
            // state only when followed_by is known; a failed follow returns the button to
            // unfollowed.
            followPending = false;
            canRequest = true;
            if (!follow) {
                if (getCurrentUser() != null && getCurrentUser().getFollowed_by() != null) {
                    getCurrentUser().setFollowing(true);
                    showFollowedState(getCurrentUser().getFollowed_by());
                }
            } else {
                if (getCurrentUser() != null) {
                    getCurrentUser().setFollowing(false);
                }
                setUnfollowedState();
            }
        }

        @Override
        public void onErrorBean(ErrorBean bean) {
            followPending = false;
            canRequest = true;

            // The server message is shown only when no registered error processor handles this
            // bean.
            if (!ErrorHandler.getInstance().hasProcessor(bean)) {
                showLongToast(bean.getError());
            }
            // Code 20506 marks the user as followed, and 20508 marks the user as not followed and
            // also broadcasts that. Any other code rolls back as in onException, except that a
            // null followed_by counts as false.
            if (bean.getError_code() == 20506) {
                if (getCurrentUser() != null) {
                    getCurrentUser().setFollowing(true);
                    Boolean followedBy = getCurrentUser().getFollowed_by();
                    followedBy = followedBy == null ? false : followedBy;
                    applyFollowState(followedBy, true);
                }
            } else if (bean.getError_code() == 20508) {
                if (getCurrentUser() != null) {
                    getCurrentUser().setFollowing(false);
                    setUnfollowedState();
                    EventBus.getDefault().post(new UserBeanFlags(getCurrentUser()));
                }

            } else {
                if (!follow) {
                    if (getCurrentUser() != null) {
                        getCurrentUser().setFollowing(true);
                        Boolean followedBy = getCurrentUser().getFollowed_by();
                        followedBy = followedBy == null ? false : followedBy;
                        showFollowedState(followedBy);
                    }
                } else {
                    if (getCurrentUser() != null) {
                        getCurrentUser().setFollowing(false);
                    }
                    setUnfollowedState();
                }
            }
        }

    }

    /**
     * The FOLLOWED_EACH_OTHER tag pairs with follow state 2 and FOLLOWING with 1.
     */
    private void showFollowedState(boolean eachOther) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (eachOther) {
            followButton.setTag(RelationTypeEnum.FOLLOWED_EACH_OTHER);
            followButton.setFollowState(2, false);
        } else {
            followButton.setTag(RelationTypeEnum.FOLLOWING);
            followButton.setFollowState(1, false);
        }
    }

    /**
     * True only when logged in and the login id equals the profile id. With no profile user, the
     * compared id is 0.
     */
    private boolean isSelfUser() {
        return AccountHelper.isLoggedIn() && AccountHelper.getLoginUserId() == getCurrentUserId();
    }

    private long getCurrentUserId() {
        UserBean currentUser = getCurrentUser();
        return currentUser != null && currentUser.getId() != null ? currentUser.getId() : 0L;
    }

    /**
     * Stored as the follow button's tag to match the relation it displays.
     */
    public enum RelationTypeEnum {
        FOLLOWING,
        UNFOLLOWED,
        FOLLOWED_EACH_OTHER
    }


    /**
     * Called from onCreateView after a fresh inflation, not when a cached header view is reused.
     */
    public interface HeadReadyListener {
        void onHeadReady();
    }

    /**
     * Used on one's own page. Copies the relation flags and the following and fans counts from the
     * logged-in account onto the presenter's user, then refreshes counts. If either user is null,
     * counts are refreshed from whatever user is present.
     */
    private void refreshLoginUser() {
        UserBean user = getCurrentUser();
        UserBean loginUser = AccountHelper.getLoginUser();
        if (loginUser != null && user != null) {
            user.setFollowed_by(loginUser.getFollowed_by());
            user.setFollowing(loginUser.getFollowing());
            user.setFriend_count(loginUser.getFriend_count());
            user.setFollower_count(loginUser.getFollower_count());
        }
        updateCounts(user);
    }

    /**
     * The offset is the container's measured height plus 7 dp, for example 400 px + 14 px at
     * density 2 = 414, passed to presenter.setTabCount. Skipped while the container has not been
     * measured.
     */
    private void updateHeaderOffset() {
        if (presenter != null && headerContainer != null && headerContainer.getMeasuredHeight() > 0) {
            int pixelOffset = headerContainer.getMeasuredHeight() + DisplayUtils.dpToPx(7);
            presenter.setTabCount(pixelOffset);
        }
    }

    /**
     * Created when the fragment object is constructed, so it uses the looper of that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_FOLLOW_TIP:
                    showFollowTip();
                    break;
                case MESSAGE_HIDE_FOLLOW_TIP:
                    hideFollowTip();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Runs on the main thread for every UserBeanFlags post, including this fragment's own. It
     * first reloads the profile user from the database, rebinds it and refreshes counts. Then, if
     * the event user has an id, one's own page pulls counts from the login account, while another
     * user's page copies the flags only when the ids match and redraws the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollowChange(UserBeanFlags event) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (presenter != null) {
            UserBean current = presenter.getCurrentUser();
            if (current != null && current.getId() != null) {
                UserBean databaseUser = UserDatabaseManager.getInstance().getUserById(current.getId());
                // Falls back to the presenter's in-memory user when the database has no row for
                // it.
                databaseUser = databaseUser == null ? current : databaseUser;
                presenter.bindUser(databaseUser);
                updateCounts(databaseUser);
            }
        }
        UserBean targetUser = event.getUser();
        if (targetUser == null || targetUser.getId() == null) {
            return;
        }
        if (isSelfUser()) {
            refreshLoginUser();
        } else {
            if (presenter != null) {
                UserBean user = presenter.getCurrentUser();
                if (user != null && targetUser.getId().equals(user.getId())) {
                    user.setFollowing(targetUser.getFollowing());
                    user.setFollowed_by(targetUser.getFollowed_by());
                    applyUserUpdate(user);
                    Boolean following = user.getFollowing();
                    if (Boolean.TRUE.equals(following)) {
                        showFollowedState(user.getFollowed_by() == null ? false : user.getFollowed_by());
                    } else {
                        setUnfollowedState();
                    }
                }
            }
        }
    }

    /**
     * Used only on one's own page. Reads the current user from the database on the executor
     * thread, then hands the result to a handler created with the calling thread's looper, so this
     * method must be called from a thread that has one. A null result falls back to holder's user;
     * if that is null too, setUserData shows the error state.
     */
    public void loadLoginUserInfo(final UserBeanHolder holder) {
        if (isSelfUser()) {
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    UserBean user = msg.obj != null ? (UserBean) msg.obj : holder.getUser();
                    if (presenter != null) {
                        presenter.bindUser(user);
                    }
                    setUserData(user, true);
                }
            };
            executor.execute(new NamedTask("updateLoginUserInfo") {
                @Override
                public void execute() {
                    Message msg = handler.obtainMessage();
                    msg.obj = UserDatabaseManager.getInstance().getCurrentUser();
                    msg.sendToTarget();
                }
            });
        }
    }

    @Override
    public void onGlobalLayout() {
        updateHeaderOffset();
    }

    @Override
    public void onStart() {
        // Paired with onStop, so offset updates from layout passes happen only while the fragment
        // is started.
        super.onStart();
        if (headerContainer != null) {
            headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (headerContainer != null) {
            headerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * Null when no presenter is attached; callers treat that as having no user.
     */
    private UserBean getCurrentUser() {
        return presenter != null ? presenter.getCurrentUser() : null;
    }

    /**
     * Applies only when the update's id is positive and equals the current user's id; the Long id
     * is unboxed, so equal values match. It then copies relation flags and counts, lets the header
     * view react through onPageChanged, and refreshes the count labels.
     */
    private void applyUserUpdate(UserBean user) {
        long userId = user.getId() == null ? 0L : user.getId();
        UserBean currentUser = getCurrentUser();
        if (userId <= 0 || currentUser == null || currentUser.getId() == null || currentUser.getId() != userId) {
            return;
        }
        currentUser.setFollowed_by(user.getFollowed_by());
        currentUser.setFollowing(user.getFollowing());
        currentUser.setFollower_count(user.getFollower_count());
        currentUser.setFriend_count(user.getFriend_count());
        if (presenter != null) {
            HomepageView presenterHeadView = presenter.getHeaderView();
            if (presenterHeadView != null) {
                presenterHeadView.onPageChanged();
            }
        }
        updateCounts(currentUser);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the permission helper, passing this fragment as the receiver and
        // again inside the trailing argument array.
        MTPermission.onRequestPermissionsResult(
                this, requestCode, permissions, grantResults, null, new Object[]{this});
    }

    /**
     * Hands the current user's avatar URL to presenter.setRemark, or null when there is no user.
     */
    private void updateAvatar() {
        if (presenter == null) {
            return;
        }
        UserBean currentUser = getCurrentUser();
        if (currentUser == null) {
            presenter.setRemark(null);
        } else {
            presenter.setRemark(currentUser.getAvatar());
        }
    }

    public void setHeaderAlpha(float alpha) {
        if (headerContainer != null) {
            headerContainer.setAlpha(alpha);
        }
    }

    /**
     * Returns the tab bar's measured height, which is 0 before its first measure, or 50 dp when
     * the view has not been inflated.
     */
    public int getHeaderHeight() {
        return tabBarView != null ? tabBarView.getMeasuredHeight() : DisplayUtils.dpToPx(50f);
    }
}
