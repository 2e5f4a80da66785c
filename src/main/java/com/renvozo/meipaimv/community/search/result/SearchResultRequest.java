/*
 * Runs paged user searches through CommonApi and hands parsed results to a SearchResultListener.
 * search cancels the previous SearchCallback, picks the page (1 on refresh, else the stored
 * pageIndex) and sends the request. The callback moves pageIndex forward only after a list is
 * parsed, so the next non-refresh search asks for the following page. cancel marks the current
 * callback canceled and cancels the HTTP request by its id on a background task.
 */
package com.renvozo.meipaimv.community.search.result;

import android.text.TextUtils;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.api.PagingParams;
import com.renvozo.meipaimv.api.net.HttpClient;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.search.SEARCH_FROM;
import com.renvozo.meipaimv.community.search.SEARCH_UNITY_TYPE;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class SearchResultRequest {
    private static final String TAG = SearchResultRequest.class.getSimpleName();
    private String requestId;
    /**
     * The page the next non-refresh search asks for; SearchCallback sets it to page + 1 after each
     * parsed list.
     */
    private int pageIndex = 1;
    private SearchCallback callback;
    private SearchResultListener listener;
    private IdCache idCache;

    SearchResultListener getListener() {
        return listener;
    }

    void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void search(String key,
                       SEARCH_UNITY_TYPE type,
                       SEARCH_FROM from,
                       boolean refresh,
                       SearchResultListener listener) {
        // Marking the old callback canceled drops any late response from the earlier search, so
        // its results never reach the new listener.
        if (callback != null) {
            callback.setCanceled(true);
        }
        this.listener = listener;
        if (idCache == null) {
            idCache = new IdCache();
        }
        final PagingParams params = new PagingParams();
        // Example: after a refresh succeeds pageIndex is 2, so a following search with refresh
        // false asks for page 2; a failed or canceled search leaves pageIndex as it was.
        pageIndex = refresh ? 1 : pageIndex;
        params.setTag(key);
        params.setPageSize(type.ordinal());
        params.setPage(20);
        params.setCount(pageIndex);
        // The callback captures page, refresh and type now, so later changes to pageIndex do not
        // affect how this response is handled.
        callback = new SearchCallback(this, pageIndex, refresh, type);
        // The returned id is what cancel uses to stop this request.
        requestId = new CommonApi(AccountHelper.getOauthBean()).searchUsers(params, from.toString(), callback);
    }

    /**
     * Does nothing until a search has returned a request id. The HTTP cancel runs on a
     * TaskExecutor thread, and requestId is cleared before it is queued.
     */
    void cancel() {
        if (!TextUtils.isEmpty(requestId)) {
            if (callback != null) {
                callback.setCanceled(true);
            }
            // The id is copied before requestId is cleared, so the task cancels this request even
            // if a new search sets requestId meanwhile.
            final String canceledId = requestId;
            requestId = null;
            TaskExecutor.execute(new NamedTask(TAG) {

                @Override
                public void execute() {
                    HttpClient.getInstance().cancel(canceledId);
                }
            });
        }
    }

    static class IdCache {
        private final List<Long> ids = new ArrayList<Long>();

        public void clear() {
            ids.clear();
        }
    }

    private static class SearchCallback extends ApiRequest<UserBean> {

        /**
         * Weak so a pending response does not keep the SearchResultRequest alive; once it is
         * collected, every outcome is dropped.
         */
        private final WeakReference<SearchResultRequest> ref;
        private final int page;
        private final boolean reset;
        private final SEARCH_UNITY_TYPE type;
        /**
         * volatile so a cancel set on one thread is seen by the callback running on another.
         */
        volatile boolean canceled;

        SearchCallback(SearchResultRequest request,
                       int page,
                       boolean reset,
                       SEARCH_UNITY_TYPE type) {
            ref = new WeakReference<SearchResultRequest>(request);
            this.page = page;
            this.reset = reset;
            this.type = type;
        }

        @Override
        public void onException(APIException e) {
            if (!canceled) {
                SearchResultRequest request = ref.get();
                if (request != null) {
                    // Tells the listener loading has ended, passing false, before the base class
                    // handles the exception.
                    request.getListener().onLoading(false);
                    super.onException(e);
                }
            }
        }

        @Override
        public void onErrorBean(ErrorBean errorBean) {
            if (!canceled) {
                SearchResultRequest request = ref.get();
                if (request != null) {
                    // Passes true here, where onException passes false.
                    request.getListener().onLoading(true);
                    super.onErrorBean(errorBean);
                }
            }
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }

        @Override
        public void onListParsed(int commonSize, ArrayList<UserBean> list) {
            if (!canceled && list != null) {
                SearchResultRequest request = ref.get();
                if (request != null) {
                    // A first-page result clears the id cache before the page index moves on.
                    if (page == 1) {
                        request.idCache.clear();
                    }
                    // The next page is one past this response's page, whatever pageIndex holds
                    // now.
                    request.setPageIndex(page + 1);
                    request.getListener().onResult(list, reset, type);
                }
            }
        }
    }

    interface SearchResultListener {

        void onResult(ArrayList<UserBean> list,
                      boolean reset,
                      SEARCH_UNITY_TYPE type);

        void onLoading(boolean isHandled);
    }
}
