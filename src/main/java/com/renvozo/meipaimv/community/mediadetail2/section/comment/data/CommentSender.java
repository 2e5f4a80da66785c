/*
 * Chooses one of four CommentApi calls from isLike and the bean's current flags. On success it
 * applies the same change to the bean locally, without reloading the comment, then posts the event
 * and calls back. On failure the bean is left untouched and the error is wrapped in ErrorData.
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
import com.renvozo.meipaimv.community.mediadetail2.a.MediaCommentPair;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends a like (isLike true) or an unlike (false) on a comment, or takes it back when it is already
 * set. like_count is the net score: a like adds one, an unlike takes one away. On success the bean
 * is updated and a MediaCommentPair is posted.
 */
public class CommentSender {

    private final MediaData mediaData;

    public CommentSender(@NonNull MediaData mediaData) {
        this.mediaData = mediaData;
    }

    private static boolean isSet(Boolean flag) {
        return flag != null && flag;
    }

    public void send(@NonNull final CommentData commentData, final boolean isLike, @NonNull final CommentSendCallback callback) {
        final CommentBean bean = commentData.getCommentBean();
        final long commentId = commentData.getDataId();
        // undo is fixed when the request is sent: it is true when the vote being asked for is
        // already on the bean. For example, isLike true with liked true gives undo true, so
        // destroyLike is called.
        final boolean undo = isLike ? isSet(bean.getLiked()) : isSet(bean.getDisliked());
        ApiRequest<CommonBean> request = new ApiRequest<CommonBean>() {
            @Override
            public void onSuccess(int type, CommonBean data) {
                // A null like_count counts as 0 here. The flags below are read at success time,
                // while undo was fixed at send time.
                long count = bean.getLike_count() == null ? 0 : bean.getLike_count();
                if (isLike) {
                    // Worked case: disliked true, like_count 5, isLike true gives undo false. The
                    // +2 removes the old -1 and adds the new +1, so the count becomes 7, liked
                    // becomes true and disliked becomes false.
                    count += undo ? -1 : (isSet(bean.getDisliked()) ? 2 : 1);
                    bean.setLiked(!undo);
                    if (!undo) {
                        bean.setDisliked(false);
                    }
                } else {
                    // Mirror case: liked true, like_count 7, isLike false gives -2, so the count
                    // becomes 5. Undoing a dislike adds one back.
                    count += undo ? 1 : (isSet(bean.getLiked()) ? -2 : -1);
                    bean.setDisliked(!undo);
                    if (!undo) {
                        bean.setLiked(false);
                    }
                }
                bean.setLike_count(count);
                // The event is posted only after every field is updated, so subscribers read the
                // new flags and count.
                EventBus.getDefault().post(new MediaCommentPair(mediaData, commentData));
                callback.onSuccess(commentData);
            }

            @Override
            public void onException(APIException e) {
                callback.onFailure(commentData, new ErrorData(null, e));
            }

            @Override
            public void onErrorBean(ErrorBean errorBean) {
                callback.onFailure(commentData, new ErrorData(errorBean, null));
            }
        };
        CommentApi api = new CommentApi(AccountHelper.getOauthBean());
        // Table: like with undo calls destroyLike, like alone calls createLike, unlike with undo
        // calls destroyDislike, and unlike alone calls createDislike.
        if (isLike) {
            if (undo) {
                api.destroyLike(commentId, request);
            } else {
                api.createLike(commentId, request);
            }
        } else if (undo) {
            api.destroyDislike(commentId, request);
        } else {
            api.createDislike(commentId, request);
        }
    }

    public interface CommentSendCallback {
        @MainThread
        void onSuccess(CommentData commentData);

        @MainThread
        void onFailure(CommentData commentData, ErrorData errorData);
    }
}
