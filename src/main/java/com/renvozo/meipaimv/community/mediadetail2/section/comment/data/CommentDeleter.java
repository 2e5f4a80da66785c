/*
 * Deletes a comment on the server and, once the response parses, updates local state. A deleted
 * reply is removed from its top comment's child list, the media total is lowered through
 * CommentCountUpdater, and a MediaCommentEvent is posted. The caller's DeleteCallback only hears
 * about final success or failure; the count and event work happens in the parse hooks. Two error
 * codes get the same local cleanup as a successful delete, and a third posts a LongIdHolder for
 * the media.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.data;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.CommonBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.community.comment.CommentApi;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;
import com.renvozo.meipaimv.event.LongIdHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class CommentDeleter {
    private final MediaData mediaData;

    public CommentDeleter(@NonNull MediaData mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * Each call creates a new CommentApi with the current OAuth bean and a new
     * DeleteResultCallback, so separate deletes share no callback state.
     */
    public void deleteComment(@NonNull CommentData commentData, @NonNull DeleteCallback deleteCallback) {
        CommentApi api = new CommentApi(AccountHelper.getOauthBean());
        api.destroyComment(commentData.getDataId(), new DeleteResultCallback(commentData, mediaData, deleteCallback));
    }

    private static class DeleteResultCallback extends ApiRequest<CommonBean> {
        private final CommentData commentData;
        private final MediaData mediaData;
        private final DeleteCallback callback;

        public DeleteResultCallback(@NonNull CommentData commentData, @NonNull MediaData mediaData, @NonNull DeleteCallback callback) {
            this.commentData = commentData;
            this.callback = callback;
            this.mediaData = mediaData;
        }

        @Override
        public void onParsed(int statusCode, CommonBean commonBean) {
            super.onParsed(statusCode, commonBean);
            // Only a sub-comment whose top comment is known touches a child list. For a top
            // comment, the whole thread is taken off the total by decrementCommentCount instead.
            if (commentData.isSubComment() && commentData.getTopCommentData() != null && commentData.getTopCommentData().getCommentBean() != null) {
                CommentBean topCommentBean = commentData.getTopCommentData().getCommentBean();
                List<CommentBean> childList = topCommentBean.getSub_comment();
                if (!ViewUtils.isListEmpty(childList)) {
                    int removePosition = -1;
                    // The loop keeps scanning after a match, so if ids repeat, the last matching
                    // index is the one removed. At most one entry is removed. The null check
                    // guards the unboxing in the id comparison.
                    for (int i = 0; i < childList.size(); i++) {
                        CommentBean commentBean = childList.get(i);
                        if (commentBean.getId() != null && commentBean.getId() == commentData.getDataId()) {
                            removePosition = i;
                        }
                    }
                    if (removePosition != -1) {
                        childList.remove(removePosition);
                        // The top comment's sub_count drops by one, and a null count is read as 0.
                        topCommentBean.setSub_count((topCommentBean.getSub_count() == null ? 0 : topCommentBean.getSub_count()) - 1);
                    }
                }
            }

            CommentCountUpdater.decrementCommentCount(mediaData, commentData);
            EventBus.getDefault().post(new MediaCommentEvent(mediaData, commentData));
        }

        @Override
        public void onException(APIException e) {
            super.onException(e);
            callback.onDeleteFailed(new ErrorData(null, e));
        }

        @Override
        public void onErrorBean(ErrorBean errorBean) {
            super.onErrorBean(errorBean);
            callback.onDeleteFailed(new ErrorData(errorBean, null));
        }

        @Override
        public void onSuccess(int statusCode, CommonBean commonBean) {
            super.onSuccess(statusCode, commonBean);
            callback.onDeleteSuccess();
        }

        @Override
        public void onErrorParsed(ErrorBean errorBean) {
            super.onErrorParsed(errorBean);
            // Codes 20308 and 20317 get the same local cleanup as a successful delete: the count
            // is lowered and the event is posted. Code 20401 posts a LongIdHolder carrying the
            // media id. Other codes change nothing here.
            switch (errorBean.getError_code()) {
                case 20308:
                case 20317:
                    CommentCountUpdater.decrementCommentCount(mediaData, commentData);
                    EventBus.getDefault().post(new MediaCommentEvent(mediaData, commentData));
                    break;
                case 20401:
                    EventBus.getDefault().post(new LongIdHolder(mediaData.getDataId()));
                    break;
            }
        }
    }

    public interface DeleteCallback {
        @MainThread
        void onDeleteSuccess();

        @MainThread
        void onDeleteFailed(@NonNull ErrorData error);
    }
}
