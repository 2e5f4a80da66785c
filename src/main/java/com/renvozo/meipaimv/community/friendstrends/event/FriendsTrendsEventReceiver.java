/*
 * Receives EventBus events on the main thread and forwards each one to a FriendsTrendsView. Events
 * that carry no usable id or user, or that name another page, are dropped. The receiver holds only
 * the view. The bus calls these methods only while this object is registered with it.
 */
package com.renvozo.meipaimv.community.friendstrends.event;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment;
import com.renvozo.meipaimv.community.push.PayloadBean;
import com.renvozo.meipaimv.event.BooleanHolderFinal;
import com.renvozo.meipaimv.event.EmptyModelOne;
import com.renvozo.meipaimv.event.IdNameHolder;
import com.renvozo.meipaimv.event.IntValueHolder;
import com.renvozo.meipaimv.event.LongIdHolder;
import com.renvozo.meipaimv.event.LoginEvent;
import com.renvozo.meipaimv.event.MediaBeanHolder;
import com.renvozo.meipaimv.event.MediaHolder;
import com.renvozo.meipaimv.event.MediaHolderFinal;
import com.renvozo.meipaimv.event.NameFlagHolder;
import com.renvozo.meipaimv.event.NameHolderPlain;
import com.renvozo.meipaimv.event.UserBeanFlags;
import com.renvozo.meipaimv.event.UserBeanHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendsTrendsEventReceiver {

    private final FriendsTrendsView view;

    public FriendsTrendsEventReceiver(FriendsTrendsView view) {
        this.view = view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommentChange(MediaHolder messageEvent) {
        view.updateComment(messageEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollowChange(UserBeanFlags event) {
        view.updateFollow(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLikeChange(MediaBeanHolder bean) {
        view.updateLike(bean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(LoginEvent e) {
        // Login events without a user are dropped, so handleLogin only sees a logged-in user.
        if (e.getUser() != null) {
            view.handleLogin(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogout(EmptyModelOne event) {
        view.clearData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMVDelete(LongIdHolder eventItem) {
        // The boxed id may be null. Null, zero and negative ids are ignored, and a valid id
        // unboxes to the long that removeMv takes.
        if (eventItem.id == null || eventItem.id <= 0) {
            return;
        }
        view.removeMv(eventItem.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMVHasDeleted(IdNameHolder lockEvent) {
        // Only a null id is skipped here; unlike the delete event above, zero or negative ids
        // still reach removeMv.
        if (lockEvent.getId() == null) {
            return;
        }
        view.removeMv(lockEvent.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMediaLockStateChange(MediaHolderFinal event) {
        MediaBean mediaBean = event.getMedia();
        view.updateMediaLock(mediaBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMediaPlayState(BooleanHolderFinal isMediaPlay) {
        // Only a true flag pauses, and it passes false so media is paused rather than released; a
        // false flag changes nothing.
        if (isMediaPlay.isFlag()) {
            view.pauseMedia(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPlay(IntValueHolder value) {
        view.updatePlay(value);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPushInfo(PayloadBean payloadBean) {
        view.onEventPushInfo(payloadBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRequestNewData(NameFlagHolder rn) {
        if (rn == null) {
            return;
        }
        // Refresh requests are broadcast by page name, and only those naming
        // FriendsTrendsFragment's simple class name act here. For example, name
        // "FriendsTrendsFragment" with flag true calls requestNewData(true).
        if (FriendsTrendsFragment.class.getSimpleName().equals(rn.getName())) {
            boolean flag = rn.isFlag();
            view.requestNewData(flag);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventScrollToTop(NameHolderPlain up) {
        if (up == null) {
            return;
        }

        // Same name filter as requestNewData: scroll-to-top requests aimed at other pages are
        // ignored.
        if (FriendsTrendsFragment.class.getSimpleName().equals(up.getName())) {
            view.scrollToTop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateMyInfo(UserBeanHolder event) {
        view.updateUserInfo(event.getUser());
    }
}
