/*
 * Hosts a two-page pager: page 0 is the media detail fragment, and page 1 is a PageFragment that
 * is given a HomepageFragment for the current media's author. MediaDetailFragment reports changes
 * through a listener that keeps currentMedia current. A user action or a drag toward page 1 then
 * calls showHomepage, which reuses a homepage already showing the same user and otherwise builds a
 * new one. Launch params come from the intent or from saved state; a private tower type starts a
 * MediaPlayHelper whose tag replaces the tower id before the pager is built. Back from page 1
 * returns to page 0 instead of closing.
 */
package com.renvozo.meipaimv.community.mediadetail2;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.homepage.HomepageDataProvider;
import com.renvozo.meipaimv.community.homepage.HomepageFragment;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.view.HomepageUserView;
import com.renvozo.meipaimv.community.mediadetail2.base.PageFragment;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.tip.HintManager;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.CommentFragment;
import com.renvozo.meipaimv.community.mediadetail2.section.media.follow.MediaPlayHelper;
import com.renvozo.meipaimv.community.share.BottomShareHelper;
import com.renvozo.meipaimv.community.widget.ViewPagerImpl;
import com.renvozo.meipaimv.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * getDataManager returns homepageFragment as the HomepageDataProvider, so it is null until a
 * homepage has been shown.
 */
public class MediaDetailActivity extends BaseActivity implements HomepageDataProvider {

    private MediaDetailFragment mediaDetailFragment;
    private PageFragment pageFragment;
    private HomepageFragment homepageFragment;
    private ViewPagerImpl viewPager;
    private HintManager presenter;
    private LaunchParams launchParams;

    /**
     * Saved and restored with instance state; getCurrentMediaUser and showHomepage read the author
     * from it.
     */
    private MediaData currentMedia;
    /**
     * Set when a media action has already opened the homepage, so drag-driven showHomepage calls
     * are skipped. It is cleared when the pager settles on page 1 or the media changes.
     */
    private boolean homepagePending;
    private String pendingSource;
    /**
     * Created only for a private tower type and stopped in onDestroy.
     */
    private MediaPlayHelper towerHelper;

    private final MediaDetailFragment.MediaDetailListener mediaDetailCallback = new MediaDetailFragment.MediaDetailListener() {
        @Override
        public void onSlideEnabled() {
            if (presenter != null && viewPager != null) {
                presenter.showFlipTip(viewPager);
            }
        }

        @Override
        public void onMediaChanged(@NonNull MediaData media) {
            // A new media cancels any pending homepage, so the next drag may build the homepage
            // for the new author.
            resetPendingState();
            currentMedia = media;
        }

        @Override
        public void onMediaAction(@NonNull MediaData media, int action) {
            // Acts only from page 0. checkUser is true here because homepagePending was just set:
            // the pending guard at the top of showHomepage would otherwise return at once.
            if (viewPager.getCurrentItem() == 0) {
                currentMedia = media;
                homepagePending = true;
                showHomepage(getCurrentMediaUser(), 2, true);
                viewPager.setCurrentItem(1);
            }
        }

        @Override
        public boolean onShowComment(@NonNull CommentFragment commentFragment) {
            return false;
        }

        @Override
        public void onMediaUpdated(@NonNull MediaData media) {
            currentMedia = media;
            // Covers the case where the pager is already on page 1 but no homepage exists yet, for
            // example when the media data arrives late.
            if (viewPager.getCurrentItem() == 1 && homepageFragment == null) {
                showHomepage(getCurrentMediaUser(), 2, false);
            }
        }
    };
    private final View.OnClickListener toMediaPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0, true);
            }
        }
    };
    /**
     * Reports true exactly while the pager shows page 1; it is handed to every HomepageFragment
     * this activity sets up.
     */
    private final Dismissible pageOneChecker = new Dismissible() {
        @Override
        public boolean isDismissed() {
            return viewPager != null && viewPager.getCurrentItem() == 1;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.media_detail2_activity);
        viewPager = findViewById(R.id.vp_media_detail_content);
        StatusBarUtils.setTranslucentStatusBar(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Must run before the hint manager and pager are created, because both need the params. It
        // returns early when initLaunchParams has already called finish().
        initLaunchParams(savedInstanceState);
        if (launchParams == null) {
            return;
        }
        presenter = new HintManager(this);
        // The slide-arrow tip flag is stored as false only for launches from the mtmv scheme and
        // as true otherwise.
        if (launchParams.extra.isFromMtmvScheme) {
            MediaDetailConfig.setSlideArrowTipShowed(this, false);
        } else {
            MediaDetailConfig.setSlideArrowTipShowed(this, true);
        }
        initPager();
    }

    /**
     * Saved state takes priority over the intent, so a recreated activity keeps params that
     * changeTowerId has already rewritten. The tower block runs on both a fresh start and a
     * restore. An empty player tag or a failed rewrite shows a toast and finishes the activity.
     */
    private void initLaunchParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            launchParams = (LaunchParams) savedInstanceState.getSerializable("save_params");
            currentMedia = (MediaData) savedInstanceState.getSerializable("save_current_media");
        } else {
            launchParams = (LaunchParams) this.getIntent().getSerializableExtra("params");
            if (launchParams == null) {
                showToastResDefault(R.string.cannot_show_media);
                finish();
                return;
            }
        }
        if (launchParams.privateTowerType != LaunchParams.DEFAULT_VALUE) {
            towerHelper = new MediaPlayHelper(launchParams);
            towerHelper.start();
            String tag = towerHelper.getPlayerTag();
            if (TextUtils.isEmpty(tag) || !LaunchParams.changeTowerId(launchParams, tag)) {
                showToastResDefault(R.string.cannot_show_media);
                finish();
            }
        }
    }

    /**
     * After recreation the FragmentManager already holds the fragments, but listeners set through
     * setters are not part of saved state, so they are rewired here instead of creating new
     * fragments. On a fresh start both fragments are created and the homepage is filled in later.
     */
    @MainThread
    private void initPager() {
        final FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentSet = fm.getFragments();
        if (fragmentSet != null && !fragmentSet.isEmpty()) {
            for (Fragment fragment : fragmentSet) {
                if (fragment instanceof MediaDetailFragment) {
                    mediaDetailFragment = (MediaDetailFragment) fragment;
                    mediaDetailFragment.setSlideTipView(presenter);
                    mediaDetailFragment.setMediaDetailListener(mediaDetailCallback);
                } else if (fragment instanceof PageFragment) {
                    pageFragment = (PageFragment) fragment;
                    Fragment homepage = pageFragment.getContent();
                    if (homepage != null && homepage instanceof HomepageFragment) {
                        homepageFragment = (HomepageFragment) homepage;
                        homepageFragment.setHeaderClickListener(toMediaPageListener);
                        homepageFragment.setDismissible(pageOneChecker);
                    }
                }
            }
        } else {
            mediaDetailFragment = MediaDetailFragment.newInstance(launchParams, presenter);
            mediaDetailFragment.setMediaDetailListener(mediaDetailCallback);
            pageFragment = PageFragment.newInstance();
        }

        // Position 0 is the media page and position 1 is the homepage container; PageAdapter
        // relies on that order.
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), mediaDetailFragment, pageFragment));
        viewPager.setCurrentItem(0);
        viewPager.setBlankPageIndex(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            private int scrollState;
            // -1 at rest on page 0, so the first positive offset of a drag passes the
            // positionOffset > lastOffset check.
            private float lastOffset = -1.0f;
            private final float fullOffset = 1.0f;

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // When the pager settles, the slide-up arrow is shown only on page 0, and
                // lastOffset is reset for the page it rests on.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    boolean arrowVisible = false;
                    switch (viewPager.getCurrentItem()) {
                        case 0:
                            arrowVisible = true;
                            lastOffset = -1.0f;
                            break;
                        case 1:
                            arrowVisible = false;
                            homepagePending = false;
                            lastOffset = 1.0f;
                            break;
                    }
                    if (presenter != null) {
                        presenter.setSlideUpArrowVisible(arrowVisible);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                switch (position) {
                    case 0:
                        // Builds the homepage once per drag. For example, at rest lastOffset is -1
                        // and an offset of 0.05 triggers showHomepage and sets lastOffset to 1.
                        // Later offsets such as 0.2 are not above 1, so nothing is rebuilt until
                        // an idle stop on page 0 resets lastOffset.
                        if (!homepagePending
                                && positionOffset > 0
                                && positionOffsetPixels > 0
                                && positionOffset > lastOffset
                                && viewPager.getCurrentItem() == 0) {
                            showHomepage(getCurrentMediaUser(), 2, false);
                            lastOffset = fullOffset;
                            MediaDetailConfig.setSlidLeft(MediaDetailActivity.this);
                        }
                        break;
                }
                // Keeps the arrow hidden while the pager is being dragged or is settling.
                if (scrollState != ViewPager.SCROLL_STATE_IDLE && presenter != null) {
                    presenter.setSlideUpArrowVisible(false);
                }
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                }
            }
        });
        viewPager.setSwipeMessageCallBack(new ViewPagerImpl.SwipeMessageCallBack() {
            @Override
            public void onSwipeMessage() {
                mediaDetailFragment.finishPage();
            }
        });
    }

    /**
     * Returns without change in these cases: a drag-driven call while a homepage is pending;
     * missing media, user, user id or page container; or media with no author. A homepage that is
     * attached, not detached and already showing the same user id is kept and only has its
     * listeners rewired. Otherwise a new one is built with the given statistics source and placed
     * in the container with zero top padding.
     */
    @MainThread
    private void showHomepage(UserBean user, int source, boolean checkUser) {
        if (!checkUser && homepagePending) {
            return;
        }
        if (currentMedia == null || user == null || user.getId() == null || pageFragment == null) {
            return;
        }

        MediaBean video = currentMedia.getMediaBean();
        if (video == null || video.getUser() == null) {
            return;
        }
        UserBean currentMediaUser = getCurrentMediaUser();
        if (currentMediaUser == null) {
            return;
        }
        if (homepageFragment != null &&
                homepageFragment.getCurrentUser() != null &&
                !homepageFragment.isDetached() &&
                homepageFragment.isAdded() &&
                user.getId().equals(homepageFragment.getCurrentUser().getId())) {
            homepageFragment.setHeaderClickListener(toMediaPageListener);
            homepageFragment.setDismissible(pageOneChecker);
        } else {
            HomepageLaunchParams homepageParams = new HomepageLaunchParams.HomepageLaunchParamsBuilder(user)
                    .statisticsFrom(source)
                    .build();
            homepageFragment = HomepageFragment.newInstance(homepageParams);
            homepageFragment.setHeaderClickListener(toMediaPageListener);
            homepageFragment.setDismissible(pageOneChecker);
            pageFragment.setContentPaddingTop(0);
            pageFragment.setContent(homepageFragment, "HomepageFragment");
        }
    }

    /**
     * Returns null when there is no current media, no media bean or no author on it.
     */
    private UserBean getCurrentMediaUser() {
        UserBean currentMediaUser = null;
        if (this.currentMedia != null) {
            MediaBean mediaBean = this.currentMedia.getMediaBean();
            if (mediaBean != null && mediaBean.getUser() != null) {
                currentMediaUser = mediaBean.getUser();
            }
        }
        return currentMediaUser;
    }

    /**
     * Setting presenter to null makes the later null checks in the pager and fragment callbacks
     * skip hint calls after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SnsFramework.release(true, true);
        if (presenter != null) {
            presenter.hideAll();
            presenter = null;
        }
        // 释放信号塔
        if(towerHelper != null) {
            towerHelper.stop();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish, including the error exits in initLaunchParams.
        overridePendingTransition(0, R.anim.slide_out_left_to_right);
    }

    /**
     * pendingSource is cleared alongside the flag.
     */
    private void resetPendingState() {
        homepagePending = false;
        pendingSource = null;
    }

    @Override
    public HomepageUserView getDataManager() {
        return homepageFragment;
    }

    public boolean isOnMediaPage() {
        return viewPager != null && viewPager.getCurrentItem() == 0;
    }

    /**
     * Forwarded so results from SNS sharing or login screens reach SnsFramework.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SnsFramework.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in initLaunchParams. The params saved here already
        // carry any tower tag written by changeTowerId.
        outState.putSerializable("save_params", launchParams);
        outState.putSerializable("save_current_media", currentMedia);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes the bottom share panel, then returns from page 1 to page 0.
        // After that, any key goes to the media fragment before the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BottomShareHelper.isBottomShareVisible(this)) {
                BottomShareHelper.dismissBottomShare(this);
                return true;
            } else if (viewPager != null && viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0, true);
                return true;
            }
        }
        if (mediaDetailFragment != null && mediaDetailFragment.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back presses that reach this method get the same page-1-to-page-0 handling as the back
        // key.
        if (this.viewPager != null && this.viewPager.getCurrentItem() == 1) {
            this.viewPager.setCurrentItem(0, true);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Holds a fixed list of two fragments. FragmentPagerAdapter calls getItem only when no
     * fragment for that position is already in the FragmentManager.
     */
    private static class PageAdapter extends FragmentPagerAdapter {

        private final List<Fragment> pages = new ArrayList<>(2);

        private PageAdapter(FragmentManager fm, @NonNull Fragment mediaPage, @NonNull Fragment homepage) {
            super(fm);
            pages.add(mediaPage);
            pages.add(homepage);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }
}
