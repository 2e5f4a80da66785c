/*
 * Callbacks that FriendsTrendsEventReceiver drives, one per bus event it handles. The page
 * implementing them updates comments, follows, likes, login state, media and scroll position
 * without subscribing to the bus itself.
 */
package com.renvozo.meipaimv.community.friendstrends.event;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.push.PayloadBean;
import com.renvozo.meipaimv.event.IntValueHolder;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.MediaBeanHolder;
import com.renvozo.meipaimv.event.MediaHolder;
import com.renvozo.meipaimv.event.UserBeanFlags;

public interface FriendsTrendsView {
    void updateComment(MediaHolder message);

    void updateFollow(UserBeanFlags bean);

    void updateLike(MediaBeanHolder event);

    void handleLogin(LoginEvent e);

    void clearData();

    /**
     * Ids arrive already checked for null by the receiver, since they are unboxed before this
     * call.
     */
    void removeMv(long mvId);

    void updateMediaLock(MediaBean mediaBean);

    void pauseMedia(boolean isReleaseMedia);

    void updatePlay(IntValueHolder holder);

    void onEventPushInfo(PayloadBean payloadBean);

    void requestNewData(boolean flag);

    void scrollToTop();

    void updateUserInfo(UserBean beanHolder);
}
