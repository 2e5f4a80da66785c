/*
 * Receives the friend-feed API response and forwards it to a FriendsTrendsListener held only
 * through a weak reference, so a pending request does not keep the listener alive, and if the
 * listener is collected the result is dropped. For a logged-in refresh, a successful list resets
 * the push unread counters and posts an IntHolder event. Parsed lists go to onLoaded with the
 * refresh and login flags captured when the request was made. Errors may show a toast and then
 * reach onError.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.community.feedline.media.PlayRecordCache;
import com.renvozo.meipaimv.community.push.PushPreferences;
import com.renvozo.meipaimv.event.IntHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取好友动态
 */
final class FriendsTrendsRequestCallback extends ApiRequest<FeedMVBean> {

    //是否刷新，第一页
    private final boolean refresh;
    /**
     * Login state at request time, so a later sign-out does not change how this response is
     * treated.
     */
    private final boolean loggedIn;
    private final WeakReference<FriendsTrendsListener> listenerRef;

    FriendsTrendsRequestCallback(FriendsTrendsListener listener, boolean refresh, boolean loggedIn) {
        this.listenerRef = new WeakReference<>(listener);
        this.refresh = refresh;
        this.loggedIn = loggedIn;
    }

    @Override
    public void onListSuccess(int statusCode, ArrayList<FeedMVBean> feedMVBeans) {
        // Only a logged-in first page clears the unread friend-feed count, user type and user id.
        if (refresh && loggedIn) {
            PushPreferences.setUnreadFriendFeed(BaseApplication.getApplication(), 0);
            PushPreferences.setFeedUserType(BaseApplication.getApplication(), 0);
            PushPreferences.setUnreadFeedUserId(BaseApplication.getApplication(), 0L);
            EventBus.getDefault().post(new IntHolder(4));
        }
    }

    @Override
    public void onException(APIException e) {
        // The toast is shown only when there is error text.
        if (!TextUtils.isEmpty(e.getErrorType())) {
            UiHelper.showDefaultToast(e.getErrorType());
        }
        FriendsTrendsListener listener = listenerRef.get();
        if (listener != null) {
            // Exception errors arrive with a null ErrorBean; onErrorBean passes a null exception
            // instead.
            listener.onError(null, e);
        }
    }

    @Override
    public void onErrorBean(ErrorBean errorBean) {
        // No toast when ErrorHandler has a processor for this error, so the same error is not
        // shown twice.
        if (!ErrorHandler.getInstance().hasProcessor(errorBean)
                && !TextUtils.isEmpty(errorBean.getError())) {
            UiHelper.showDefaultToast(errorBean.getError());
        }
        FriendsTrendsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onError(errorBean, null);
        }
    }

    @Override
    public void onListParsed(int statusCode, ArrayList<FeedMVBean> feedMVBeans) {
        // The play record is marked on every parsed response, even when the listener is gone.
        PlayRecordCache.markPlayed(1);
        FriendsTrendsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onLoaded(refresh, loggedIn, feedMVBeans);
        }
    }

    interface FriendsTrendsListener {
        void onError(final ErrorBean errorBean, final APIException e);

        void onLoaded(boolean refresh, boolean loggedIn, ArrayList<FeedMVBean> feedMVBeans);
    }
}
