/*
 * Asks CommentApi for replies under a given root comment and turns each usable reply bean into
 * sub-comment data linked to that root. onSuccess hands back the same root object the caller
 * passed in, together with the list, so the caller can match a page to its root when several loads
 * are in flight. Each failure is wrapped in ErrorData with exactly one side set: the parsed server
 * error or the exception.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.data;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.CommentInfo;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.community.comment.CommentApi;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of replies under a root comment. maxId 0 asks for the first page, otherwise the
 * replies older than that id. Callbacks arrive on a worker thread.
 */
public class CommentLoader {

    /**
     * The media whose id is written into replies that arrive without a media id.
     */
    private final MediaData mediaData;

    public CommentLoader(@NonNull MediaData mediaData) {
        this.mediaData = mediaData;
    }

    /**
     * maxId goes straight to getSubComments without checks. rootComment is final because the
     * anonymous request reads it later, when the response comes in.
     */
    public void load(@NonNull final CommentData rootComment, long maxId, @NonNull final CommentLoadCallback callback) {
        new CommentApi(AccountHelper.getOauthBean()).getSubComments(rootComment.getDataId(), maxId, new ApiRequest<CommentInfo>() {
            @Override
            public void onParsed(int type, CommentInfo info) {
                List<CommentData> list = new ArrayList<>();
                // A null comment list still ends in onSuccess with an empty list, so the caller
                // sees an empty page and a missing one the same way.
                if (info.getComments() != null) {
                    for (CommentBean bean : info.getComments()) {
                        // Null beans and beans without an id are skipped, because the id becomes
                        // the row's data id.
                        if (bean != null && bean.getId() != null) {
                            // Only a missing media id is filled in; the bean from the response is
                            // changed in place, so later readers of that bean see the media id
                            // too.
                            if (bean.getMedia_id() == null) {
                                bean.setMedia_id(mediaData.getDataId());
                            }
                            list.add(CommentData.newSubCommentData(bean.getId(), bean, rootComment));
                        }
                    }
                }
                callback.onSuccess(rootComment, list);
            }

            @Override
            public void onExceptionParsed(APIException e) {
                callback.onFailure(new ErrorData(null, e));
            }

            @Override
            public void onErrorParsed(ErrorBean errorBean) {
                callback.onFailure(new ErrorData(errorBean, null));
            }
        });
    }

    public interface CommentLoadCallback {
        void onSuccess(@NonNull CommentData rootComment, @NonNull List<CommentData> comments);

        void onFailure(@NonNull ErrorData errorData);
    }
}
