/*
 * Pages the friend feed for a logged-in account and passes the results to a FriendsTrendsCallback.
 * requestPage calls requestFeeds, which builds PagingParams and starts fetchFriendFeed with a
 * FriendsTrendsRequestCallback. That callback's listener advances the paging cursor (pageNumber,
 * lastMediaId) and posts messages to uiHandler. uiHandler delivers them to the view on the thread
 * that created this loader. The noMore and loading flags are plain fields that callers set and
 * read.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.FeedApi;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.api.PagingParams;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.community.push.PushPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

class FriendsTrendsLoader {
    private static final String TAG = FriendsTrendsLoader.class.getSimpleName();
    /**
     * The page sizes are 20 and 6 minus the list's load-more threshold; getPageSize picks one
     * based on the login state.
     */
    private static final int PAGE_SIZE_ACCOUNT = 20 - ListCallback.LOAD_MORE_THRESHOLD;
    private static final int PAGE_SIZE_GUEST = 6 - ListCallback.LOAD_MORE_THRESHOLD;
    private final FriendsTrendsCallback view;

    private boolean noMore;
    private int page;
    /**
     * The next page number to request. It starts at 1 and becomes 2 after a refresh.
     */
    private final AtomicInteger pageNumber = new AtomicInteger(1);
    /**
     * Media id of the last feed received. Once positive, it is used as the cursor for later
     * non-refresh requests.
     */
    private final AtomicLong lastMediaId = new AtomicLong(0);
    private boolean loading = false;

    public FriendsTrendsLoader(FriendsTrendsCallback view) {
        this.view = view;
    }

    /**
     * When no one is logged in, no request is sent and no callback ever fires. The local page
     * shadows the field advanced by requestPage and comes from pageNumber instead.
     */
    private void requestFeeds(final boolean refresh, final int size) {
        long sinceId = System.currentTimeMillis();
        final boolean isLogin = AccountHelper.isLoggedIn();
        FriendsTrendsRequestCallback callback = new FriendsTrendsRequestCallback(requestCallback, refresh, isLogin);

        int page;
        if (refresh) {
            page = 1;
        } else {
            page = pageNumber.get();
        }
        if (isLogin) {
            FeedApi feedApi = new FeedApi(AccountHelper.getOauthBean());
            PagingParams params = new PagingParams();
            // A refresh always sends the page number as the count. Later pages send lastMediaId as
            // fromId, and fall back to the page number only while no id has been recorded.
            if (refresh) {
                params.setCount(page);
            } else {
                if (lastMediaId.get() > 0) {
                    params.setFromId(lastMediaId.get());
                } else {
                    params.setCount(page);
                }
            }
            params.setSinceId(sinceId);
            params.setPageSize(size);
            feedApi.fetchFriendFeed(params, callback);
        }
    }

    /**
     * Sets noMore and posts MSG_REACH_LIST_END, which the handler delivers as
     * view.onRefreshStarted.
     */
    private void notifyNoMore() {
        noMore = true;
        uiHandler.obtainMessage(MSG_REACH_LIST_END).sendToTarget();
    }

    @MainThread
    public void refresh() {
        pageNumber.set(1);
        loadFeeds(true);
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Sends no request itself. A refresh posts the message only if noMore is not yet set or there
     * are unread friend feeds; a non-refresh always posts it.
     */
    public void loadFeeds(final boolean refresh) {
        if (refresh) {
            int unreadFriendFeed = PushPreferences.getUnreadFriendFeed(BaseApplication.getApplication().getApplicationContext());
            if (!isNoMore() || unreadFriendFeed > 0) {
                notifyNoMore();
            }
        } else {
            notifyNoMore();
        }
    }

    /**
     * Advances the page field, but requestFeeds reads pageNumber, so the two counters are
     * independent.
     */
    public void requestPage(boolean refresh, int size) {
        page++;
        requestFeeds(refresh, size);
    }

    public void finishLoading() {
        uiHandler.obtainMessage(MSG_HIDE_PULL).sendToTarget();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getPageSize() {
        return AccountHelper.isLoggedIn() ? PAGE_SIZE_ACCOUNT : PAGE_SIZE_GUEST;
    }

    private FriendsTrendsRequestCallback.FriendsTrendsListener requestCallback = new FriendsTrendsRequestCallback.FriendsTrendsListener() {
        @Override
        public void onError(ErrorBean errorBean, APIException e) {

            finishLoading();

            view.onLoadError(errorBean, e);
            view.refreshEmptyState();
        }

        @Override
        public void onLoaded(boolean refresh, boolean login, ArrayList<FeedMVBean> dataList) {
            // After a refresh the next page is 2; each later load moves it on by one.
            if (refresh) {
                pageNumber.set(2);
            } else {
                pageNumber.addAndGet(1);
            }
            int currentSize = (dataList != null ? dataList.size() : 0);
            if (currentSize > 0) {
                FeedMVBean feedMediaBean = dataList.get(currentSize - 1);
                if (feedMediaBean != null && feedMediaBean.getMediaBean() != null && feedMediaBean
                        .getMediaBean().getId() != null) {
                    lastMediaId.set(feedMediaBean.getMediaBean().getId());
                }
            }
            // A guest refresh with nothing returned only hides the pull indicator. Every other
            // result goes to the view, with arg1 as 0 for a refresh and 1 for load-more.
            if (refresh && !login && currentSize == 0) {
                finishLoading();
            } else {
                Message msg = uiHandler.obtainMessage(MSG_UPDATE);
                msg.arg1 = refresh ? 0 : 1;
                msg.obj = dataList;
                msg.sendToTarget();
            }
        }
    };

    private static final int MSG_HIDE_PULL = 0;
    private static final int MSG_REACH_LIST_END = 1;
    private static final int MSG_UPDATE = 3;
    /**
     * A Handler built with no Looper binds to the thread that constructs this loader, so the view
     * callbacks run there. Messages with other what values are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_PULL:
                    view.onLoadFinished();
                    break;
                case MSG_REACH_LIST_END:
                    view.onRefreshStarted();
                    break;
                case MSG_UPDATE:
                    boolean load = (msg.arg1 == 1);
                    view.onDataLoaded((List) msg.obj, load);
                    // The pull indicator is hidden only after the data has been handed over.
                    view.onLoadFinished();
                    break;
            }
        }
    };

}
