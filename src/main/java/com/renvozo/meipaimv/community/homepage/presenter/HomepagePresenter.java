/*
 * Loads the profile user through a UserDataLoader and routes the results to the two parts of a
 * HomepagePair: the first part is the header view, and the second part controls the list footer.
 * register starts the load with this presenter as the UserLoadListener, and unregister drops the
 * cached user. The loader also acts as the user cache that isCurrentUser reads and that updateUser
 * and updateRemark write. Both failure callbacks end the header refresh and re-enable the footer.
 */
package com.renvozo.meipaimv.community.homepage.presenter;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.homepage.BaseHomepageListFragment;
import com.renvozo.meipaimv.community.homepage.adapter.HomepagePagerAdapter;
import com.renvozo.meipaimv.community.homepage.data.UserDataLoader;
import com.renvozo.meipaimv.community.homepage.data.UserLoadListener;
import com.renvozo.meipaimv.community.homepage.pair.HomepagePair;
import com.renvozo.meipaimv.event.BooleanFlagHolder;

import org.greenrobot.eventbus.EventBus;

public class HomepagePresenter implements UserLoadListener {

    private final HomepagePair host;
    private UserDataLoader userHolder;

    public HomepagePresenter(HomepagePair pair) {
        this.host = pair;
        userHolder = new UserDataLoader();
    }

    /**
     * 用户数据加载失败的回调
     */
    @Override
    public void onLoadFailed() {
        // Shows the network error toast, then ends the refresh and enables the footer.
        UiHelper.showToastById(R.string.error_network);
        host.getFirstPart().getVisibilityHelper().onRefreshComplete();
        host.getSecondPart().setFooterEnabled(true);
    }

    @Override
    public void onError(final ErrorBean errorBean) {
        final int errorCode = errorBean.getError_code();
        String message = errorBean.getError();
        // The server message is toasted only when no ErrorHandler processor is registered for the
        // error and the message is not empty.
        if (!ErrorHandler.getInstance().hasProcessor(errorBean)) {
            if (!TextUtils.isEmpty(message)) {
                UiHelper.showDefaultToast(message);
            }
        }
        host.getFirstPart().getVisibilityHelper().onRefreshComplete();
        // Two error codes also change the header: 20102 calls onLoadError, and 20104 shows the
        // server message as the title; other codes change nothing more.
        switch (errorCode) {
            case 20102:
                host.getFirstPart().onLoadError();
                break;
            case 20104:
                host.getFirstPart().setTitle(message);
                break;
            default:
                break;
        }
        host.getSecondPart().setFooterEnabled(true);
    }

    @Override
    public void onUserLoaded(UserBean user) {
        // Caches the user, posts a BooleanFlagHolder event on the default EventBus, then sets the
        // header follow state to true.
        userHolder.setUser(user);
        EventBus.getDefault().post(new BooleanFlagHolder());
        host.getFirstPart().setFollowState(true);
    }

    public void updateRemark(final String remark) {
        // The remark replaces the cached user's screen name, then the header is rebound from that
        // cached user.
        userHolder.setScreenName(remark);
        updateUser(userHolder.getUser());
    }

    public UserDataLoader getUserHolder() {
        return userHolder;
    }

    public void updateUser(UserBean user) {
        if (user == null) return;
        // The header is bound before the user is cached; null users are ignored.
        host.getFirstPart().getHeaderBinder().bindUser(user);

        userHolder.setUser(user);
    }

    /**
     * Removes the media from every added tab list of the pager.
     */
    public void removeMedia(long mediaId) {
        ViewPager pager = host.getFirstPart().getPager();
        HomepagePagerAdapter adapter = pager != null ? (HomepagePagerAdapter) pager.getAdapter() : null;
        if (adapter != null) {
            // Fragments that are not added are skipped; each added one gets findPositionById with
            // the id.
            for (BaseHomepageListFragment fragment : adapter.getFragments()) {
                if (fragment.isAdded()) {
                    fragment.findPositionById(mediaId);
                }
            }
        }
    }

    public void register() {
        userHolder.loadUser(this);
    }

    public boolean isCurrentUser(){
        // False when the login id is not valid or no user with an id has loaded, since that case
        // compares against -1.
        long currentUserId = AccountHelper.getLoginUserId();
        boolean result=false;
        if (AccountHelper.isValidUid(currentUserId)) {
            UserBean currentUser=getUserHolder().getUser();
            long uid=currentUser != null && currentUser.getId() != null ? currentUser.getId() : -1;
            result = uid == currentUserId;
        }
        return result;
    }

    public void unregister() {
        userHolder.removeCachedUser();
    }
}
