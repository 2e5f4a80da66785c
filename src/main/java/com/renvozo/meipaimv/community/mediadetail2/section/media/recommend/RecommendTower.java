/*
 * Loads the related recommendation list page by page for the media list, 20 items per request from
 * HotApi. load picks page 1 on refresh and otherwise the page after currentPage. A refresh that
 * allows the local cache first delivers any cached list, marked with true as the third argument,
 * and then fetches page 1 inside the same background task. A successful network page is passed on
 * with false, and a successful refresh also replaces the stored cache. Parse errors go to the
 * callback's onLoadError, while raw exceptions and error beans only show a toast. currentPage is
 * changed only in onListParsed, so the next page number depends on that callback having run.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.recommend;

import android.support.annotation.NonNull;

import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.HotApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaRecommendBean;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDataListUtil;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关推荐模式的信号塔实现
 */
public class RecommendTower extends MediaListSignalTower {

    private int currentPage;

    public RecommendTower() {

    }

    @Override
    @NonNull
    public List<MediaData> getInitMediaList(@NonNull MediaData mediaData) {
        // This mode starts with an empty list; its items come only from load.
        return new ArrayList<>();
    }

    @Override
    public void onMediaDetailRefresh(@NonNull MediaData mediaData) {

    }

    @Override
    public void onMediaDetailDetach(@NonNull MediaData data) {

    }

    @Override
    public void load(final boolean isRefresh, boolean localCache, @NonNull final MediaListCallback callback) {
        // The page number is fixed here, when load is called, not when the response arrives.
        final int page = isRefresh ? 1 : currentPage + 1;
        if (isRefresh) {
            if (localCache) {
                TaskExecutor.execute(new NamedTask("RecommendMediaListPrivateTower-load") {
                    @Override
                    public void execute() {
                        List<MediaRecommendBean> cacheData = RecommendCache.loadCache();
                        // A missing or empty cache delivers nothing from the cache, but the
                        // network request below still runs.
                        if (cacheData != null && cacheData.size() != 0) {
                            List<MediaData> initMediaList = MediaDataListUtil.fromRecommendBeans(cacheData);
                            callback.onLoadSuccess(true, initMediaList, true);
                        }

                        // Runs after the cache delivery within the same task, so the cached list
                        // is handed on before the fresh page is requested.
                        requestPage(page, true, callback);
                    }
                });
            } else {
                requestPage(page, true, callback);
            }
        } else {
            requestPage(page, false, callback);
        }
    }

    private void requestPage(final int page, final boolean isRefresh, @NonNull final MediaListCallback callback) {
        OauthBean oauthBean = AccountHelper.getOauthBean();
        new HotApi(oauthBean).fetchRecommend(page, 20, new ApiRequest<MediaRecommendBean>() {
            @Override
            public void onListSuccess(int code, ArrayList<MediaRecommendBean> response) {
                List<MediaData> resultList = MediaDataListUtil.fromRecommendBeans(response);
                callback.onLoadSuccess(isRefresh, resultList, false);
                // Only a successful first page replaces the stored cache, once the callback has
                // received it.
                if (isRefresh) {
                    RecommendCache.saveCache(response);
                }
            }

            @Override
            public void onException(APIException e) {
                if (e != null) {
                    ToastUtils.showToast(e.getErrorType());
                }
            }

            @Override
            public void onErrorBean(ErrorBean errorBean) {
                if (errorBean != null) {
                    ToastUtils.showToast(errorBean.getError());
                }
            }

            @Override
            public void onListParsed(int code, ArrayList<MediaRecommendBean> response) {
                if (isRefresh) {
                    // A refresh resets paging to 1; otherwise the counter moves forward one page,
                    // matching the page that load requested.
                    currentPage = 1;
                } else {
                    currentPage = currentPage + 1;
                }
            }

            @Override
            public void onExceptionParsed(APIException apiException) {
                // Only one of errorBean or apiException is set in the ErrorData, depending on
                // which kind of failure was parsed.
                callback.onLoadError(isRefresh, new ErrorData(null, apiException));
            }

            @Override
            public void onErrorParsed(ErrorBean errorBean) {
                callback.onLoadError(isRefresh, new ErrorData(errorBean, null));
            }
        });
    }
}
