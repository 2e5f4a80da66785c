package com.renvozo.meipaimv.community.mediadetail2.section.comment.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.PagingParams;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.CommentInfo;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.community.comment.CommentApi;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of top comments for one media. The first page (maxId 0) is read from the local cache
 * first, then from the API, and the API copy is cached again. Callbacks arrive on worker threads.
 */
public class CommentDataSource {

    private final MediaData mediaData;

    public CommentDataSource(@NonNull MediaData mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * Hot comments come first (the first of them flagged first), then the newest comments (the
     * first of them flagged first, which starts the newest section). Beans without an id are
     * dropped.
     */
    private static List<CommentData> toCommentList(@Nullable List<CommentBean> hot, @Nullable List<CommentBean> latest) {
        List<CommentData> list = new ArrayList<>();
        addComments(list, hot, true);
        addComments(list, latest, false);
        return list;
    }

    private static void addComments(List<CommentData> list, @Nullable List<CommentBean> beans, boolean isHot) {
        if (beans == null) {
            return;
        }
        boolean first = true;
        for (CommentBean bean : beans) {
            if (bean != null && bean.getId() != null) {
                CommentData data = CommentData.newTopCommentData(bean.getId(), bean, isHot);
                data.setFirst(first);
                first = false;
                list.add(data);
            }
        }
    }

    public void load(final long maxId, @NonNull final LoadCallback callback) {
        if (maxId > 0) {
            request(maxId, callback);
            return;
        }
        TaskExecutor.execute(new NamedTask("CommentDataSource-load") {
            @Override
            public void execute() {
                List<CommentData> cached = CommentCache.loadCachedComments(mediaData.getDataId());
                if (cached != null && !cached.isEmpty()) {
                    callback.onCacheLoaded(cached);
                }
                request(0, callback);
            }
        });
    }

    private void request(final long maxId, @NonNull final LoadCallback callback) {
        PagingParams params = new PagingParams(maxId);
        params.setId(mediaData.getDataId());
        new CommentApi(AccountHelper.getOauthBean()).showComments(params, new ApiRequest<CommentInfo>() {
            @Override
            public void onParsed(int type, CommentInfo info) {
                // Later pages carry only the newest comments; hot ones come with the first page.
                List<CommentData> list = toCommentList(maxId > 0 ? null : info.getHot_comments(), info.getComments());
                if (maxId <= 0) {
                    CommentCache.saveCachedComments(mediaData.getDataId(), list);
                }
                callback.onLoaded(list);
            }

            @Override
            public void onExceptionParsed(APIException e) {
                callback.onError(new ErrorData(null, e));
            }

            @Override
            public void onErrorParsed(ErrorBean errorBean) {
                callback.onError(new ErrorData(errorBean, null));
            }
        });
    }

    public interface LoadCallback {
        @WorkerThread
        void onCacheLoaded(@NonNull List<CommentData> list);

        @WorkerThread
        void onLoaded(@NonNull List<CommentData> list);

        @WorkerThread
        void onError(@NonNull ErrorData error);
    }
}
