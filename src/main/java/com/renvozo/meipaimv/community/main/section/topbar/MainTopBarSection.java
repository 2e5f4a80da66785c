/*
 * Drives the main screen's top bar: the avatar or login button, the search button and a two-tab
 * switcher. Tab selection is passed to the TopBarListener and also recolors the tabs and search
 * icon. Pager callbacks slide the bar horizontally in step with the content pager while tab 1 is
 * selected. EventBus events refresh login state and the avatar; the section registers in its
 * constructor and unregisters in onDestroy.
 */
package com.renvozo.meipaimv.community.main.section.topbar;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.base.lifecycle.SimpleLifecycle;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.main.section.content.PageChangeListener;
import com.renvozo.meipaimv.community.search.SearchUnifyActivity;
import com.renvozo.meipaimv.community.user.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.community.widget.BadgeView;
import com.renvozo.meipaimv.event.EmptyModelOne;
import com.renvozo.meipaimv.event.FlagsHolder;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.UserBeanHolder;
import com.renvozo.meipaimv.statistics.StatisticsManager;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainTopBarSection extends SimpleLifecycle implements View.OnClickListener, PageChangeListener {

    private final FragmentActivity activity;
    private final TopBarListener contentController;

    private final View loginInfoContainer;
    private final View loginButton;
    private final ImageView searchButton;
    private final TopBarView avatarView;
    private final View topBarContainer;
    private final TabLayout tabLayout;

    /**
     * Horizontal offset the bar scrolls to when the content pager rests on page 1.
     */
    private final int screenWidth;
    /**
     * True while tab 0 is selected; it stops onPageScrolled from moving the bar.
     */
    private boolean scrollLocked = false;

    public MainTopBarSection(@NonNull FragmentActivity activity, @NonNull TopBarListener contentController) {
        super(activity);
        this.activity = activity;
        this.contentController = contentController;
        EventBus.getDefault().register(this);

        screenWidth = DisplayUtils.getScreenWidth();

        StatusBarUtils.fitViewToStatusBar(activity.findViewById(R.id.v_status_bar_place_holder), true);
        loginInfoContainer = activity.findViewById(R.id.rl_main_user_info_container);
        loginButton = activity.findViewById(R.id.btn_login);
        ImageView avatarImageView = (ImageView) activity.findViewById(R.id.iv_main_user_avatar);
        BadgeView textTipView = (BadgeView) activity.findViewById(R.id.bv_main_user_avatar_text_tip);
        View dotTipView = activity.findViewById(R.id.bv_main_user_avatar_dot_tip);
        searchButton = (ImageView) activity.findViewById(R.id.iv_main_search);
        avatarView = new TopBarView(this.activity, avatarImageView, textTipView, dotTipView);
        // Drawn with no user first; login and profile events later pass the real user.
        avatarView.refreshAvatar(null);


        avatarImageView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        topBarContainer = activity.findViewById(R.id.cl_main_top_bar);
        tabLayout = (TabLayout) activity.findViewById(R.id.tl_main_top_bar);
        // The listener is set before the tabs are added, so selectTab(1) below already runs it
        // with triggered=false. That call tells the controller about tab 1, applies white colors
        // and unlocks scrolling, without logging a statistic.
        tabLayout.setOnTabListener(new TabLayout.OnTabListener() {
            @Override
            public void onTabSelected(int index, boolean triggered) {

                if (triggered) {
                    reportTabClick(index);
                }

                // Runs for programmatic selections as well; only the statistic depends on
                // triggered.
                contentController.onTabSelected(index);
                boolean whiteTheme = index == 1;
                tabLayout.updateTabColors(whiteTheme);
                scrollLocked = !whiteTheme;
                resetScrollPosition();
                searchButton.setImageResource(whiteTheme ? R.drawable.meipai_tab_white_search_ic : R.drawable.meipai_tab_black_search_ic);
            }

            @Override
            public void onTabReselected(int index, boolean triggered) {
                // Reselection is forwarded only for real taps.
                if (triggered) {
                    reportTabClick(index);
                    contentController.onTabReselected(index);
                }
            }
        });
        tabLayout.addTab(R.string.main_navigation_friends);
        tabLayout.addTab(R.string.main_navigation_hot);
        selectTab(1);
        updateLoginState();
    }

    private void resetScrollPosition() {
        topBarContainer.scrollTo(0, 0);
    }

    private void updateLoginState() {
        if (AccountHelper.isLoggedIn()) {
            loginInfoContainer.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            loginInfoContainer.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    private void reportTabClick(int index) {
        switch (index) {
            case 0:
                StatisticsManager.logEvent("HomePageTabClick", "点击", "关注");
                break;
            case 1:
                StatisticsManager.logEvent("HomePageTabClick", "点击", "热门");
                break;
            default:
                break;
        }
    }

    public void selectTab(int index) {
        tabLayout.setSelect(index);
    }

    @Override
    public void onPageSelected(ViewPager pager, int position) {

    }

    @Override
    public void onPageScrolled(ViewPager pager, int position, float offset, int offsetPixels) {
        // While swiping from page 0 the bar scrolls by the pager's pixel offset; for example,
        // 300px into the drag moves it 300px.
        if (position == 0 && !scrollLocked) {
            topBarContainer.scrollTo(offsetPixels, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(ViewPager pager, int state) {
        // Once the pager settles the bar snaps to screenWidth on page 1 and to 0 otherwise; this
        // happens even while scrollLocked is set.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (pager.getCurrentItem() == 1) {
                topBarContainer.scrollTo(screenWidth, 0);
            } else {
                topBarContainer.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Ignores double clicks and clicks after the activity is no longer alive.
        if (!UiHelper.isDoubleClick() && ActivityUtils.isActivityAlive(activity)) {
            int viewId = v.getId();
            if (viewId == R.id.iv_main_user_avatar) {
                //点击了头像
                StatisticsManager.logEvent("HomePageTabClick", "点击", "我");
                activity.startActivity(new Intent(activity, UserCenterActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            } else if (viewId == R.id.btn_login) {
                //点击了登录
                StatisticsManager.logEvent("HomePageTabClick", "点击", "登录");
                LoginLauncher.loginOnCurrentWindow3(activity);
            } else if (viewId == R.id.iv_main_search) {
                //点击了搜索按钮
                StatisticsManager.logEvent("HomePageTabClick", "点击", "搜索框");
                activity.startActivity(new Intent(activity, SearchUnifyActivity.class));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(LoginEvent event) {
        updateLoginState();
        avatarView.refreshAvatar(event.getUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogout(EmptyModelOne event) {
        updateLoginState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateMyInfo(UserBeanHolder event) {
        if (avatarView != null) {
            avatarView.refreshAvatar(event.getUser());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserCenterTip(FlagsHolder event) {
        if (avatarView != null) {
            avatarView.updateBadge(event.enabled, event.count, event.checked);
        }
    }

    /**
     * Receives tab indexes 0 and 1, in the order the tabs were added.
     */
    public interface TopBarListener {
        void onTabSelected(int itemId);

        void onTabReselected(int itemId);
    }
}
