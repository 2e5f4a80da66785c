/*
 * Hosts the two-tab main screen and switches between a friends-trends fragment and a main-page
 * fragment by hiding one and showing or adding the other. onCreate registers EventBus and a
 * home-key receiver, builds the version and unread controllers, and starts data refresh; onDestroy
 * undoes all of this. Scheme data travels from the intent into the saved state and back into the
 * intent after recreation, and onPostResume handles it and then removes it. The Lotus install
 * state decides whether the first-launch tips appear and is reset to 0 when the user exits with a
 * double back press.
 */
package com.renvozo.meipaimv.community.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.renvozo.analytics.helper.AnalyticsHelper;
import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.framwork.SnsFramework;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.lotus.process.Lotus;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.api.cache.ApiCacheManager;
import com.renvozo.meipaimv.community.GeoLocationService;
import com.renvozo.meipaimv.community.HomeKeyEventBroadCastReceiver;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.media.PlayRecordCache;
import com.renvozo.meipaimv.community.feedline.utils.ActivityStackManager;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment;
import com.renvozo.meipaimv.community.homepage.HomepageDataProvider;
import com.renvozo.meipaimv.community.homepage.view.HomepageUserView;
import com.renvozo.meipaimv.community.lotus.CommunityLotusImpl;
import com.renvozo.meipaimv.community.main.section.content.MainPageFragment;
import com.renvozo.meipaimv.community.main.section.content.PageChangeDispatcher;
import com.renvozo.meipaimv.community.main.section.topbar.MainTopBarSection;
import com.renvozo.meipaimv.community.main.section.unread.UnreadRemindController;
import com.renvozo.meipaimv.community.main.section.update.VersionUpdateController;
import com.renvozo.meipaimv.community.notification.NotificationTips;
import com.renvozo.meipaimv.community.polling.PollingManager;
import com.renvozo.meipaimv.community.push.BadgeManager;
import com.renvozo.meipaimv.community.push.PushHelper;
import com.renvozo.meipaimv.community.share.BottomShareHelper;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.event.EventMarker;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.EmptyModelOne;
import com.renvozo.meipaimv.event.TextHolder;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeExtras;
import com.renvozo.meipaimv.service.CacheOptService;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ApkDownloader;
import com.renvozo.meipaimv.util.CacheManager;
import com.renvozo.meipaimv.util.ShakeSensorWorker;
import com.renvozo.meipaimv.util.StatusBarUtils;
import com.renvozo.meipaimv.util.TimeFormatter;
import com.renvozo.meipaimv.util.VideoCacheManager;
import com.renvozo.mtpermission.MTPermission;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class MainActivity extends BaseActivity implements HomepageDataProvider {
    /**
     * Registered in registerReceivers and unregistered in onDestroy only when non-null, so a
     * failure before registration does not crash teardown.
     */
    private HomeKeyEventBroadCastReceiver homeKeyReceiver;
    /**
     * Fragment that is currently visible; onTabSelected hides it on the next switch. After
     * recreation it becomes the last non-hidden fragment the fragment manager lists, of any type.
     */
    private Fragment currentFragment;
    /**
     * Created lazily when tab 1 is first selected, or recovered by type in setupContent after
     * recreation, so no duplicate instance is added.
     */
    private MainPageFragment mainPageFragment;
    /**
     * Also set back to null on logout, so the next selection of tab 0 builds a new instance.
     */
    private FriendsTrendsFragment friendsTrendsFragment;

    /**
     * Runs the delayed tips task; onDestroy clears all of its callbacks, so that task cannot fire
     * after the activity is gone.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Time in ms of the back press that showed the exit toast. Starting at 0 means the first press
     * always counts as more than 2000 ms after the last one.
     */
    private long lastBackPressTime = 0;

    private MainTopBarSection topBarSection;
    /**
     * Both controllers are built in onCreate before initData, because refreshData calls
     * checkVersion and refresh on them. Both are unregistered in onDestroy.
     */
    private VersionUpdateController mainSection;
    private UnreadRemindController contentSection;

    /**
     * Used as the debug tag, and matched against TextHolder text to decide whether a close event
     * targets this activity.
     */
    public static final String simpleName = MainActivity.class.getSimpleName();

    @Override
    public boolean isTypeOpenEnabled() {
        return false;
    }

    @Override
    public void finish() {
        ActivityStackManager.reset(getApplication(), true);
        super.finish();
        AnalyticsHelper.release(getApplication());
    }

    @Override
    public HomepageUserView getDataManager() {
        // Null until a main-page fragment exists, whether created by selecting tab 1 or restored
        // from saved state.
        return null != mainPageFragment ? mainPageFragment.getHomepageFragment() : null;
    }

    /**
     * Lotus handles the scheme first; only when it reports false and no user is logged in is login
     * launched. The data is then removed from the intent, so later onPostResume calls on the same
     * intent do nothing.
     */
    private void handleSchemeIntent(Intent intent) {
        SchemeData schemeData = SchemeExtras.getSchemeData(intent);
        if (null != schemeData) {
            boolean isSchemeHandled = Lotus.getInstance()
                    .invoke(CommunityLotusImpl.class)
                    .handleScheme(this, schemeData, true, false);
            if (!isSchemeHandled) {
                if (!AccountHelper.isLoggedIn()) {
                    LoginLauncher.login((Context) this);
                }
            }
            SchemeExtras.removeSchemeData(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to SnsFramework, which completes share or login flows started from
        // this screen.
        SnsFramework.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On recreation the held player is released before super.onCreate restores fragments, so
        // restored fragments do not inherit it.
        if (null != savedInstanceState) {
            PlayerHolder.release();
        }

        AnalyticsHelper.init(getApplication());
        super.onCreate(savedInstanceState);

        // Copies scheme data saved in onSaveInstanceState back into the intent, so that
        // handleSchemeIntent in onPostResume still sees it after the process or activity is
        // recreated.
        if (null != savedInstanceState) {
            Intent intent = getIntent();
            SchemeData schemeData = SchemeExtras.getSchemeData(savedInstanceState);
            SchemeExtras.putSchemeData(intent, schemeData);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        registerReceivers();

        setContentView(R.layout.main_activity);

        // Must come before setupContent and initData, because refreshData dereferences both
        // controllers.
        mainSection = new VersionUpdateController(this);
        contentSection = new UnreadRemindController(this);

        setupContent(savedInstanceState);

        initData();

        if (ApplicationConfigure.isAlpha()) {
            startShakeSensor();
        }

        GeoLocationService.startLocating(this);

        // The dialog appears only when the install state is 1 and the configuration asks for the
        // tip. Its positive button has no listener, so it just closes; the back key can cancel it,
        // but a touch outside cannot.
        if (Lotus.getInstance()
                .invoke(CommunityLotusImpl.class)
                .getInstallState() == 1) {
            if (ApplicationConfigure.shouldShowPhoneStateTip()) {
                CommonAlertDialogFragment dialog = new CommonAlertDialogFragment
                        .AlertDialogBuilder(this)
                        .setTitle(R.string.apply_for_permission)
                        .setMessage(R.string.need_phone_state_permission)
                        .setPositiveButton(R.string.i_know, null)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .create();
                dialog.show(getSupportFragmentManager(), "showImeiDialog");

            }
        }

        // After 800 ms, and only if the activity is still alive, the tips run. The install state
        // is read again here, so a change made during the delay is seen. The new-device tip needs
        // state 1, while the open-app reminder receives whatever state is current.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isActivityAlive(MainActivity.this)) {
                    if (Lotus.getInstance().invoke(CommunityLotusImpl.class).getInstallState() == 1) {
                        NotificationTips.showNewDeviceTips(getSupportFragmentManager());
                    }

                    NotificationTips.showOpenAppReminder(Lotus.getInstance()
                            .invoke(CommunityLotusImpl.class)
                            .getInstallState(), getSupportFragmentManager());
                }
            }
        }, 800L);

        PushHelper.releaseHuaweiLazyInit();
    }

    /**
     * On recreation the fragment manager already holds the old fragments, so the fields are
     * reassigned by type instead of creating new ones.
     */
    private void setupContent(final Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof MainPageFragment) {
                    mainPageFragment = (MainPageFragment) fragment;
                } else if (fragment instanceof FriendsTrendsFragment) {
                    friendsTrendsFragment = (FriendsTrendsFragment) fragment;
                }

                if (!fragment.isHidden()) {
                    currentFragment = fragment;
                }
            }
        }

        // Position 0 shows the friends tab and 1 the main page. Any other position leaves
        // showFragment null, so no transaction is committed.
        topBarSection = new MainTopBarSection(this, new MainTopBarSection.TopBarListener() {
            @Override
            public void onTabSelected(int currentPosition) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment showFragment = null;
                switch (currentPosition) {
                    case 0:
                        if (friendsTrendsFragment == null) {
                            friendsTrendsFragment = FriendsTrendsFragment.newInstance();
                        }
                        showFragment = friendsTrendsFragment;
                        StatusBarUtils.setLightStatusBar(MainActivity.this);
                        // The friends tab always slides in from the left. The main page slides
                        // only when it already existed, so its first creation appears without
                        // animation.
                        ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                        break;
                    case 1:
                        if (mainPageFragment == null) {
                            mainPageFragment = new MainPageFragment();
                        } else {
                            ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        }
                        showFragment = mainPageFragment;
                        StatusBarUtils.setTranslucentStatusBar(MainActivity.this);
                        break;
                    default:
                        break;
                }

                // Hides the previous fragment, then shows the target if it is already added or
                // adds it into main_page_content. commitAllowingStateLoss lets a tab switch after
                // state saving proceed without throwing.
                if (null != showFragment) {
                    if (currentFragment != null) {
                        ft.hide(currentFragment);
                    }
                    if (showFragment.isAdded()) {
                        ft.show(showFragment);
                    } else {
                        ft.add(R.id.main_page_content, showFragment);
                    }
                    ft.commitAllowingStateLoss();
                    currentFragment = showFragment;
                }
            }

            @Override
            public void onTabReselected(int position) {
                switch (position) {
                    case 0:
                        if (friendsTrendsFragment != null) {
                            friendsTrendsFragment.reloadToTop();
                        }
                        break;
                    case 1:

                        if (mainPageFragment != null) {
                            mainPageFragment.refreshContent();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Runs only when the main page was restored from saved state, since on a fresh start the
        // field is still null at this point.
        if (null != mainPageFragment) {
            PageChangeDispatcher dispatcher = mainPageFragment.getPageListeners();
            if (dispatcher != null) {
                dispatcher.addListener(topBarSection);
            }
        }
    }

    /**
     * Started only in alpha builds from onCreate; each shake opens the test activity through
     * Lotus.
     */
    private void startShakeSensor() {
        new ShakeSensorWorker(this, new ShakeSensorWorker.ShakeListener() {
            @Override
            public void onShake() {
                Lotus.getInstance().invoke(CommunityLotusImpl.class).startTestActivity(MainActivity.this);
            }
        });
    }

    private void initData() {
        refreshData();
    }

    /**
     * Both registrations are undone in onDestroy. The receiver listens for
     * ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when the home key is pressed.
     */
    private void registerReceivers() {
        EventBus.getDefault().register(this);
        homeKeyReceiver = new HomeKeyEventBroadCastReceiver();
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Polling starts whatever the network state, but the version check and unread refresh run only
     * while a network is available.
     */
    private void refreshData() {
        PollingManager.getInstance().startPolling();
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            mainSection.checkVersion();
            contentSection.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Share framework, caches, controllers, analytics, pending handler callbacks, receivers
        // and EventBus are all released before super.onDestroy, which is called last.
        SnsFramework.release(true, true);

        PlayRecordCache.reset();
        VideoCacheManager.release();
        ApiCacheManager.clearCache();

        mainSection.unregister();
        contentSection.unregister();

        ActivityStackManager.reset(getApplication(), true);
        AnalyticsHelper.release(getApplication());
        uiHandler.removeCallbacksAndMessages(null);
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        EventBus.getDefault().unregister(this);

        ApkDownloader.getInstance().release();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventCloseActivity(TextHolder holder) {
        if (null != holder) {
            if (holder.getText() == null || simpleName.equals(holder.getText())) {
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventLogin(LoginEvent loginEvent) {
        // Only a valid user triggers the EventMarker post and push uid binding, but the analytics
        // account id is rebound on every login event.
        if (AccountHelper.isValidUser(loginEvent.getUser())) {
            EventBus.getDefault().post(new EventMarker());
            long uid = loginEvent.getUser().getId();
            Debug.d(simpleName, " bind uid=" + uid);
            PushHelper.bindUid(uid);
        }

        com.renvozo.meipaimv.statistics.AnalyticsHelper.bindAccountId();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventLogout(EmptyModelOne model) {
        if (topBarSection != null) {
            topBarSection.selectTab(1);
            if (friendsTrendsFragment != null && null != getSupportFragmentManager()) {
                getSupportFragmentManager().beginTransaction()
                        .remove(friendsTrendsFragment)
                        .commitAllowingStateLoss();
                friendsTrendsFragment = null;
            }
        }

        com.renvozo.meipaimv.statistics.AnalyticsHelper.bindAccountId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        do {
            if (null != mainPageFragment && mainPageFragment.handleKeyEvent(keyCode, event)) {
                break;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A second back press within two seconds exits the app
                if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                    // Dismissing the share panel returns without recording the time, so the next
                    // back press still shows the exit toast rather than exiting.
                    if (BottomShareHelper.isBottomShareVisible(this)) {
                        BottomShareHelper.dismissBottomShare(this);
                        return true;
                    }

                    // Example: a press at 10000 ms stores 10000. A press at 11500 gives 1500,
                    // which is at most 2000, so the exit branch runs. A press at 12500 instead
                    // gives 2500 and shows the toast again.
                    showToastResDefault(R.string.main_repeat_exit);
                    lastBackPressTime = System.currentTimeMillis();
                    if (null != mainPageFragment && mainPageFragment.isVisible()) {
                        mainPageFragment.refreshContent();
                    }
                } else {
                    // The exit path resets the stack, starts cache cleanup in CacheOptService,
                    // sets the install state to 0 so later launches skip the first-launch tips,
                    // and starts badge timing before finishing.
                    ActivityStackManager.reset(getApplication(), true);
                    Intent service = new Intent(this, CacheOptService.class);
                    startService(service);
                    Debug.d(simpleName, "resetStaticContact");

                    Lotus.getInstance()
                            .invoke(CommunityLotusImpl.class)
                            .setInstallState(0);
                    BadgeManager.startBadgeTiming(this);
                    finish();
                }
                break;
            }

            handled = super.onKeyDown(keyCode, event);
        } while (false);

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes every key-up, so no key-up event reaches the superclass.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes the new intent the one whose scheme data onPostResume handles next;
        // EventMarker is posted for each new intent.
        super.onNewIntent(intent);
        SnsFramework.handleNewIntent(this, PlatformWeiboSSOShare.class, intent);
        EventBus.getDefault().post(new EventMarker());
        setIntent(intent);
    }

    @Override
    protected void onPostResume() {
        // Scheme handling waits until the activity is fully resumed, so any dialogs or screens it
        // opens run on a resumed activity.
        super.onPostResume();
        handleSchemeIntent(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to MTPermission with this activity as the callback target.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, this);
    }

    @Override
    protected void onResume() {
        // The time-formatting locale is refreshed and cache files are pruned on each resume,
        // picking up locale changes made while the app was in the background.
        super.onResume();

        TimeFormatter.refreshLocale();
        CacheManager.clearIfTooManyFiles(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves scheme data still left in the intent, meaning it has not yet been handled, so
        // onCreate can put it back after recreation.
        super.onSaveInstanceState(outState);

        Intent intent = getIntent();
        SchemeData schemeData = SchemeExtras.getSchemeData(intent);
        SchemeExtras.putSchemeData(outState, schemeData);
    }
}
