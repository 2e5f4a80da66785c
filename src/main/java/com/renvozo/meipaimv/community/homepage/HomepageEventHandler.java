/*
 * Receives EventBus posts on the main thread and turns them into calls on the owning homepage
 * fragment and its presenter. Callers must call register before events can arrive and unregister
 * when the fragment goes away, since the bus keeps a reference to this object. Most handlers first
 * check that the fragment's activity exists and is not finishing. The media-delete handler instead
 * checks the presenter's current-user flag, and the my-info handler checks nothing first. User
 * state is read from and written to the presenter's user holder, and video counts are reconciled
 * against the user database.
 */
package com.renvozo.meipaimv.community.homepage;

import android.app.Activity;

import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.homepage.presenter.HomepagePresenter;
import com.renvozo.meipaimv.event.BooleanFlagHolder;
import com.renvozo.meipaimv.event.EmptyModelOne;
import com.renvozo.meipaimv.event.IdNameHolder;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.LongIdHolder;
import com.renvozo.meipaimv.event.UserBeanHolder;
import com.renvozo.meipaimv.event.UserBeanWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人主页事件分发器
 */
public class HomepageEventHandler {
    /**
     * Owning fragment; every handler reaches the presenter, head fragment and UI through it.
     */
    private final HomepageFragment fragment;

    public HomepageEventHandler(HomepageFragment fragment) {
        this.fragment = fragment;
    }

    private UserBean getCurrentUser() {
        return fragment.getPresenter().getUserHolder().getUser();
    }

    private HomepagePresenter getPresenter() {
        return fragment.getPresenter();
    }

    /**
     * True only when the presenter reports that the shown profile is the logged-in user's; it is
     * the gate for media deletion.
     */
    private boolean isDataReady() {
        return fragment.getPresenter().isCurrentUser();
    }

    /**
     * False when detached (no activity) or when the activity is finishing, so handlers never touch
     * a closing screen.
     */
    private boolean isFragmentActive() {
        final Activity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing();
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHomepageFeedStyle(HomepageFeedStyleEvent event) {
        if (!isFragmentActive()) {
            return;
        }

        final long uid = event.getUid();

        final UserBean user = fragment.getCurrentUser();
        // 非空判断
        if (user == null || user.getId() == null || !user.getId().equals(uid)) {
            return;
        }

        // Initialized but off-screen: apply the style now so it is in place on return; a resumed
        // fragment is left alone. Not yet initialized: remember to refresh later instead.
        if (fragment.isInitialized()) {
            if (!fragment.isResumed() && fragment.isAdded()) {
                fragment.setFeedStyle(event.getGridStyle());
            }
        } else {
            fragment.setPendingRefresh(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(LoginEvent event) {
        if (!isFragmentActive()) {
            return;
        }

        fragment.showHomepageContent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogout(EmptyModelOne event) {
        if (!isFragmentActive()) {
            return;
        }

        fragment.refreshAfterLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMVDelete(LongIdHolder event) {
        if (!isDataReady()) {
            return;
        }
        // Only act on a real id; DEFAULT_ID marks an event with no media to remove.
        if (event.id!=null && event.id.longValue() != LongIdHolder.DEFAULT_ID.longValue()){
            long mediaID =  event.id;
            // Reload the logged-in user from the database so the holder and header counts reflect
            // the deletion before the list is trimmed.
            UserBean cUser = UserDatabaseManager.getInstance().getCurrentUser();
            fragment.getPresenter().getUserHolder().setUser(cUser);
            fragment.refreshUserCounts(cUser);
            if (getPresenter() != null){
                getPresenter().removeMedia(mediaID);
            }
            // Broadcast a flag event after the local removal so other listeners can react to it.
            EventBus.getDefault().post(new BooleanFlagHolder());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMVHasDeleted(IdNameHolder event) {
        if (!isFragmentActive()) {
            return;
        }

        // A null id becomes -1, so null, zero and negative ids all stop at the next check.
        long mvID = event.getId() == null ? -1L : event.getId();
        if (mvID <= 0 || getPresenter() == null) {
            return;
        }

        getPresenter().removeMedia(mvID);
        UserBean currentUser = getCurrentUser();
        if (currentUser != null && currentUser.getId() != null) {

            UserBean userBeanDb = UserDatabaseManager.getInstance().getUserById(currentUser.getId());

            if (userBeanDb != null) {
                // Decrement the stored video count with a floor of zero and persist it: null is
                // read as 0, so null or 0 stays 0 and 5 becomes 4.
                int oldMVCount = userBeanDb.getVideo_count() == null ? 0 : userBeanDb.getVideo_count();
                userBeanDb.setVideo_count(Math.max(0, oldMVCount - 1));
                UserDatabaseManager.getInstance().updateUserCounts(userBeanDb);
            }

            // Runs even when the database has no row for the user, passing null on to the
            // fragment.
            fragment.refreshUserCounts(userBeanDb);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateMyInfo(UserBeanHolder event) {
        // The header reloads for any profile; the presenter's user is replaced only when the page
        // shows the logged-in user.
        final HomepageHeadFragment userInfo = fragment.getHeadFragment();
        if (userInfo != null) {
            userInfo.loadLoginUserInfo(event);
        }
        final HomepagePresenter dataManager = fragment.getPresenter();
        if (dataManager.isCurrentUser()) {
            final UserBean userBean = event.getUser();
            if (userBean != null) {
                dataManager.updateUser(userBean);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUserBaseInfo(UserBeanWrapper event) {
        if (!isFragmentActive()) {
            return;
        }

        if (event.getUser() == null) {
            return;
        }

        final UserBean newUserBean = event.getUser();
        final UserBean currentUserBean = getCurrentUser();
        // Adopt the new bean only when its id matches the displayed user's, then set the follow
        // state to true.
        if (currentUserBean != null && currentUserBean.getId() != null
                && currentUserBean.getId().longValue() == newUserBean.getId().longValue()) {
            fragment.getPresenter().getUserHolder().setUser(newUserBean);
            fragment.setFollowState(true);
        }
    }
}
