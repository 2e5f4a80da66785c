/*
 * Runs a two-page ViewPager: page 0 shows the media detail and page 1 is a container page into
 * which the author's homepage is loaded lazily. The media detail listener tracks the current
 * media, and the page-change listener preloads the homepage as soon as a swipe from page 0 toward
 * page 1 begins. Every pager event is also forwarded to the shared PageChangeDispatcher.
 * restoreLaunchState must run before initPages because new fragments are built from launchParams.
 * homeLoadPending blocks scroll-driven preloads after a forced load, until the media changes or
 * the pager settles on page 1.
 */
package com.renvozo.meipaimv.community.main.section.content;

import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.homepage.HomepageFragment;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.main.slideup.SlideUpTipManager;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailFragment;
import com.renvozo.meipaimv.community.mediadetail2.base.PageFragment;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.Dismissible;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.CommentFragment;
import com.renvozo.meipaimv.community.mediadetail2.section.media.follow.MediaPlayHelper;
import com.renvozo.meipaimv.community.widget.FragmentListAdapter;
import com.renvozo.meipaimv.community.widget.ViewPagerImpl;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentPagerController {

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final ViewPagerImpl viewPager;
    private final SlideUpTipManager bottomBar;
    private final PageChangeDispatcher pageListeners;

    /**
     * Started in onResume and stopped in onPause; on a fresh launch its player tag becomes the
     * signal tower id of launchParams.
     */
    private MediaPlayHelper sessionController;
    private LaunchParams launchParams;
    /**
     * Media currently shown on page 0; currentUser() reads the homepage's target user from it, and
     * saveState stores it under "save_current_media".
     */
    private MediaData mediaData;

    private MediaDetailFragment mediaDetailFragment;
    private PageFragment pageFragment;
    private HomepageFragment homepageFragment;

    /**
     * While true, a non-forced loadHomepage returns at once, so scroll preloads do nothing;
     * onMediaChanged and settling on page 1 clear it.
     */
    private boolean homeLoadPending;

    private final MediaDetailFragment.MediaDetailListener mediaDetailListener = new MediaDetailFragment.MediaDetailListener() {
        @Override
        public void onSlideEnabled() {
            // nothing to do
        }

        @Override
        public void onMediaChanged(@NonNull MediaData data) {
            // New media clears the pending flag so the next swipe toward page 1 may preload that
            // media's author.
            homeLoadPending = false;
            mediaData = data;
            bottomBar.showIfNeeded();
        }

        @Override
        public void onMediaAction(@NonNull MediaData data, int event) {
            // Acts only while the detail page is current. The flag is set before the load, so the
            // load must pass force=true to get past the flag it just set; only then does the pager
            // move to page 1.
            if (viewPager.getCurrentItem() == 0) {
                mediaData = data;
                homeLoadPending = true;
                loadHomepage(currentUser(), 1, true);
                viewPager.setCurrentItem(1);
            }
        }

        @Override
        public boolean onShowComment(@NonNull CommentFragment fragment) {

            return false;
        }

        @Override
        public void onMediaUpdated(@NonNull MediaData data) {
            mediaData = data;
            // Page 1 is visible but no homepage exists yet, so build one now; this non-forced call
            // is skipped while homeLoadPending is true.
            if (viewPager.getCurrentItem() == 1 && homepageFragment == null) {
                loadHomepage(currentUser(), 1, false);
            }
        }
    };

    private final View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the homepage header slides back to the detail page with animation.
            if (viewPager != null) {
                viewPager.setCurrentItem(0, true);
            }
        }
    };

    private final Dismissible backGuard = new Dismissible() {
        @Override
        public boolean isDismissed() {
            // Reports dismissed whenever the homepage page is current; handed to each homepage
            // fragment through setDismissible.
            return viewPager != null && viewPager.getCurrentItem() == 1;
        }
    };

    public ContentPagerController(@NonNull FragmentActivity activity,
                                  @NonNull FragmentManager fragmentManager,
                                  @NonNull View contentView,
                                  @Nullable Bundle savedInstanceState,
                                  @NonNull PageChangeDispatcher pageListeners) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        // The layout must hold a ViewPagerImpl with this id; the cast is needed for
        // setSwipeBackEnable.
        this.viewPager = (ViewPagerImpl) contentView.findViewById(R.id.vp_media_detail_content);
        this.bottomBar = new SlideUpTipManager(activity, contentView);
        this.pageListeners = pageListeners;
        StatusBarUtils.setTranslucentStatusBar(activity);
        // Must come before initPages, which builds a new MediaDetailFragment from launchParams.
        restoreLaunchState(savedInstanceState);
        initPages();
    }

    private void restoreLaunchState(Bundle savedInstanceState) {
        // 恢复数据参数
        if (savedInstanceState != null) {
            // Keys match those written by saveState; the session controller is rebuilt from the
            // restored params.
            launchParams = (LaunchParams) savedInstanceState.getSerializable("save_params");
            mediaData = (MediaData) savedInstanceState.getSerializable("save_current_media");
            sessionController = new MediaPlayHelper(launchParams);
        } else {
            // A helper is first made from bare params so that its player tag can be passed as the
            // signal tower id into the full params built next.
            sessionController = new MediaPlayHelper(new LaunchParams.LaunchParamsBuilder(34).build());
            launchParams = new LaunchParams.LaunchParamsBuilder(34)
                    .withSignalTowerId(sessionController.getPlayerTag())
                    .withPlayFrom(1)
                    .withFollowFrom(1)
                    .withShareFrom(1)
                    .withCommentFrom(1)
                    .withPraiseFrom(1)
                    .withEnableRefresh(true)
                    .withEnableTopBar(false)
                    .withEnableClickBackFinish(false)
                    .build();
        }
    }

    @MainThread
    private void initPages() {
        // 恢复状态或者生成新的Fragment
        List<Fragment> oldFragments = fragmentManager.getFragments();
        // After re-creation the child manager still holds the old fragments, so they are reused
        // and rebound to this controller's listener objects, which are new instances.
        if (oldFragments != null && !oldFragments.isEmpty()) {
            for (Fragment obj : oldFragments) {
                if (obj instanceof MediaDetailFragment) {
                    mediaDetailFragment = (MediaDetailFragment) obj;
                    mediaDetailFragment.setMediaDetailListener(mediaDetailListener);
                } else if (obj instanceof PageFragment) {
                    pageFragment = (PageFragment) obj;
                    Fragment content = pageFragment.getContent();
                    // The homepage is not a page itself but the content of the container page, so
                    // it is reached through getContent.
                    if (content != null && content instanceof HomepageFragment) {
                        homepageFragment = (HomepageFragment) content;
                        homepageFragment.setHeaderClickListener(homeClickListener);
                        homepageFragment.setDismissible(backGuard);
                    }
                }
            }
        } else {
            // On a fresh start homepageFragment stays null until loadHomepage creates it.
            mediaDetailFragment = MediaDetailFragment.newInstance(launchParams, null);
            mediaDetailFragment.setMediaDetailListener(mediaDetailListener);
            pageFragment = PageFragment.newInstance();
        }
        // 初始化主页容器
        List<Fragment> list = new ArrayList<>();
        // Insertion order fixes the page indexes: 0 is the detail, 1 the container. Every
        // getCurrentItem check in this class relies on it.
        list.add(mediaDetailFragment);
        list.add(pageFragment);

        FragmentListAdapter adapter = new FragmentListAdapter(fragmentManager, list);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while swiping between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.setSwipeBackEnable(false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            private int scrollState;
            // Offset a swipe from page 0 must exceed to trigger a preload. At -1 any positive
            // offset passes; at maxThreshold (1) none does, because offsets during a drag stay
            // below 1.
            private float threshold = -1f;
            private final float maxThreshold = 1f;


            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // When the pager settles, page 0 re-arms the preload (threshold -1), and page 1
                // disarms it and clears the pending flag.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            threshold = -1f;
                            break;
                        case 1:
                            homeLoadPending = false;
                            threshold = maxThreshold;
                            break;
                        default:
                            break;
                    }
                }
                pageListeners.onPageScrollStateChanged(viewPager, state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                switch (position) {
                    case 0: {
                        // 开始滑向主页时预加载作者主页
                        if (!homeLoadPending && positionOffset > 0 && positionOffsetPixels > 0) {
                            if (positionOffset > threshold && viewPager.getCurrentItem() == 0) {
                                loadHomepage(currentUser(), 1, false);
                                threshold = maxThreshold;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }


                // Forwarded after local handling, for every position.
                pageListeners.onPageScrolled(viewPager, position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                pageListeners.onPageSelected(viewPager, position);
            }
        });
    }

    /**
     * Returns null when there is no media, no media bean or no user.
     */
    private UserBean currentUser() {
        UserBean user = null;
        if (mediaData != null) {
            MediaBean mediaBean = mediaData.getMediaBean();
            if (mediaBean != null && mediaBean.getUser() != null) {
                user = mediaBean.getUser();
            }
        }
        return user;
    }

    @MainThread
    private void loadHomepage(UserBean user, int channel, boolean force) {
        // force bypasses only the pending check; the null checks below still apply.
        if (!force && homeLoadPending) {
            return;
        }
        if (mediaData == null || user == null || user.getId() == null || pageFragment == null) {
            return;
        }
        MediaBean mediaBean = mediaData.getMediaBean();
        // Every caller here passes currentUser(), so this rechecks the same media user that the
        // user argument holds.
        if (mediaBean == null || mediaBean.getUser() == null || currentUser() == null) {
            return;
        }
        // The same user is already shown and attached: only rebind the listeners and record the
        // new source channel.
        if (homepageFragment != null
                && homepageFragment.getCurrentUser() != null
                && !homepageFragment.isDetached()
                && homepageFragment.isAdded()
                && user.getId().equals(homepageFragment.getCurrentUser().getId())) {
            // 目标主页不变則更新统计来源
            homepageFragment.setHeaderClickListener(homeClickListener);
            homepageFragment.setDismissible(backGuard);
            homepageFragment.setShowFrom(channel);
            return;
        } else {
            // The fragment is created once and then reused through onUserSwitched. It is put into
            // the container only when not added or when detached, so an attached fragment is never
            // set twice.
            if (homepageFragment == null) {
                HomepageLaunchParams params = new HomepageLaunchParams.HomepageLaunchParamsBuilder(user)
                        .statisticsFrom(channel).build();
                homepageFragment = HomepageFragment.newInstance(params);
            } else {
                homepageFragment.setShowFrom(channel);
                homepageFragment.onUserSwitched(user);
            }
            homepageFragment.setHeaderClickListener(homeClickListener);
            homepageFragment.setDismissible(backGuard);
            if (!homepageFragment.isAdded() || homepageFragment.isDetached()) {
                pageFragment.setContent(homepageFragment, "CURRENT_USER");
            }
        }
    }

    /**
     * MainPageFragment calls this right after building the controller, not only from a lifecycle
     * resume.
     */
    public void onResume() {
        if (sessionController != null) {
            sessionController.start();
        }
    }

    /**
     * The first two keys are read back by restoreLaunchState.
     */
    public void saveState(Bundle outState) {
        outState.putSerializable("save_params", launchParams);
        outState.putSerializable("save_current_media", mediaData);
        outState.putString("save_tower_id", launchParams.signalTowerId);
    }

    public void onVisibilityChanged(boolean hidden) {
        if (mediaDetailFragment != null) {
            mediaDetailFragment.setFlagged(hidden);
        }
    }

    /**
     * Back on page 1 slides to page 0 and consumes the key. Any other key, and back on page 0,
     * goes to the detail fragment. Returns false once the activity is no longer alive.
     */
    public boolean handleKeyEvent(final int keyCode, final KeyEvent event) {
        boolean resulted = false;
        if (ActivityUtils.isActivityAlive(activity)) {
            if (KeyEvent.KEYCODE_BACK == keyCode && viewPager != null && viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0, true);
                resulted = true;
            } else if (mediaDetailFragment != null) {
                resulted = mediaDetailFragment.handleKeyDown(keyCode, event);
            }
        }
        return resulted;
    }

    public void onPause() {
        if (sessionController != null) {
            sessionController.stop();
        }
    }

    public void refreshMediaDetail() {
        if (mediaDetailFragment != null) {
            mediaDetailFragment.reloadData();
        }
    }

    /**
     * Null until a homepage is created by loadHomepage or recovered from the container page.
     */
    public HomepageFragment getHomepageFragment() {
        return homepageFragment;
    }
}
