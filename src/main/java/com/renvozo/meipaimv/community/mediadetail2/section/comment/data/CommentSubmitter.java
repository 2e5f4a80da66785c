/*
 * Sends new comments, danmu comments and replies for one media item, and shows them before the
 * server answers. Each send builds a placeholder CommentBean with id -1, submit state 1 and a
 * random shamUUID. For replies, and for danmu sends with sham set, the placeholder is posted in a
 * MediaDetailEvent before CommentApi is called. CommentSendCallback turns the server's comment
 * into a CommentData that carries the same shamUUID, raises the comment count and posts it, so
 * subscribers can pair it with the placeholder. On failure it posts a CommentErrorEvent with the
 * placeholder and may update the media's privacy config. The resend methods reuse the failed
 * CommentData instead of building a new one.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.MediaPrivacyConfigBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.comment.CommentApi;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaCommentEvent;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaDetailEvent;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.event.LongIdHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

public class CommentSubmitter {
    private final MediaData mediaData;
    private final LaunchParams launchParams;

    public CommentSubmitter(@NonNull MediaData mediaData, @NonNull LaunchParams launchParams) {
        this.mediaData = mediaData;
        this.launchParams = launchParams;
    }

    /**
     * The reply name is set only when parentId differs from replyCommentId, which happens when the
     * target is a reply inside a thread. Answering top comment 7 gives parentId 7 and
     * replyCommentId 7, so no name is set. Answering reply 9 under comment 7 gives 7 and 9, so the
     * name is kept. Top-level comments pass -1 for both ids.
     */
    private CommentBean buildCommentBean(long mediaId, long parentId, long replyCommentId,
                                         String replyName, String content, float danmuTiming, Long mediaTotalTime) {

        CommentBean comment = new CommentBean();
        comment.setId(-1L);
        comment.setMedia_id(mediaId);
        comment.setUser(AccountHelper.getLoginUser());
        comment.setContent(content);
        comment.setCreated_at(System.currentTimeMillis());
        comment.setDanmuTiming(danmuTiming);
        if (parentId != replyCommentId && replyName != null) {
            comment.setReplyUserName(replyName);
        }
        comment.setReplyCommentId(replyCommentId);
        comment.setParentId(parentId);

        // fillFromLocal later copies this UUID onto the server's comment, which lets subscribers
        // pair the confirmed comment with this placeholder.
        String shamUUID = UUID.randomUUID().toString();
        comment.setSham(true);
        comment.setShamUUID(shamUUID);
        comment.setMediaTotalTime(mediaTotalTime);
        return comment;
    }

    @Nullable
    private String getReplyUserName(@NonNull CommentData commentData) {
        CommentBean commentBean = commentData.getCommentBean();
        if (commentBean != null) {
            UserBean userBean = commentBean.getUser();
            if (commentBean.getId() != null && userBean != null) {
                String name = userBean.getScreen_name();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
        }
        return null;
    }

    /**
     * Resubmits a failed top-level comment with its stored content, media total time and danmu
     * timing, using parent -1, after setting the submit state back to 1. No new placeholder is
     * built or posted. The same CommentData goes to the callback, so its shamUUID is kept.
     */
    public void resendComment(CommentData failedCommentData) {
        CommentBean commentBean = failedCommentData.getCommentBean();
        commentBean.setSubmitState(1);
        CommentApi api = new CommentApi(AccountHelper.getOauthBean());
        api.createComment(failedCommentData.getCommentBean().getContent(),
                failedCommentData.getCommentBean().getMediaTotalTime(),
                failedCommentData.getCommentBean().getDanmuTiming(),
                mediaData.getDataId(),
                -1,
                launchParams.statistics.commentFrom,
                new CommentSendCallback(failedCommentData, mediaData));
    }

    public void sendDanmuComment(@NonNull String text, long totalTime, int startTime, boolean sham) {
        // startTime is divided by 1000 into danmuTiming, so 2500 gives 2.5f. The same value goes
        // to the placeholder and to the request.
        float danmuTiming = startTime / 1000.0f;
        CommentBean commentBean = buildCommentBean(mediaData.getDataId(), -1, -1, null, text, danmuTiming, totalTime);
        // buildCommentBean always marks the bean sham, and this replaces that with the caller's
        // flag. The flag also decides whether the placeholder event below is posted. The callback
        // gets the placeholder either way.
        commentBean.setSham(sham);
        CommentData localCommentData = CommentData.newTopCommentData(-1L, commentBean, false);
        commentBean.setSubmitState(1);
        if (sham) {
            // 本地评论数据
            EventBus.getDefault().post(new MediaDetailEvent(mediaData, new MediaDetailEvent.CommentEvent(localCommentData)));
        }

        CommentApi api = new CommentApi(AccountHelper.getOauthBean());
        api.createComment(text, totalTime, danmuTiming, mediaData.getDataId(), -1,
                launchParams.statistics.commentFrom, new CommentSendCallback(localCommentData, mediaData));
    }

    public void sendSubComment(@NonNull String text, @NonNull CommentData reply) {
        long parentId;
        // Works out the thread id. A reply to a sub-comment uses its top comment's id, and a reply
        // to a top comment uses that comment's own id. An unknown-kind target, or a sub-comment
        // with no top comment, falls back to -1.
        if (reply.isSubComment()) {
            if (reply.getTopCommentData() != null) {
                parentId = reply.getTopCommentData().getDataId();
            } else {
                parentId = -1;
            }
        } else if (reply.isUnKnownComment()) {
            parentId = -1;
        } else {
            parentId = reply.getDataId();
        }

        CommentBean commentBean = buildCommentBean(mediaData.getDataId(), parentId, reply.getDataId(), getReplyUserName(reply), text, -1, null);
        commentBean.setSubmitState(1);

        // The placeholder is attached to the thread's top comment, or to the target itself when
        // the target has no top comment, so subscribers can place it under that thread.
        CommentData localCommentData = CommentData.newSubCommentData(-1L, commentBean, reply.getTopCommentData() == null ? reply : reply.getTopCommentData());
        // 本地评论数据
        EventBus.getDefault().post(new MediaDetailEvent(mediaData, new MediaDetailEvent.CommentEvent(localCommentData)));

        CommentApi api = new CommentApi(AccountHelper.getOauthBean());
        api.createReplyComment(text, mediaData.getDataId(), reply.getDataId(), parentId,
                launchParams.statistics.commentFrom, new CommentSendCallback(localCommentData, mediaData));
    }

    /**
     * Resends a failed reply using the reply and parent ids stored on its bean when it was first
     * built, so the request targets the same comment as before.
     */
    public void resendReply(CommentData reply) {
        CommentBean commentBean = reply.getCommentBean();
        commentBean.setSubmitState(1);

        CommentApi api = new CommentApi(AccountHelper.getOauthBean());
        api.createReplyComment(reply.getCommentBean().getContent(),
                mediaData.getDataId(),
                reply.getCommentBean().getReplyCommentId(),
                reply.getCommentBean().getParentId(),
                launchParams.statistics.commentFrom,
                new CommentSendCallback(reply, mediaData));
    }

    /**
     * commentData is the placeholder this request was made for. fillFromLocal and the error hooks
     * read it, and onParsed reuses its top comment for replies.
     */
    private static class CommentSendCallback extends ApiRequest<CommentBean> {
        private final CommentData commentData;
        private final MediaData mediaData;

        public CommentSendCallback(@Nullable CommentData comment, @NonNull MediaData mediaData) {
            this.commentData = comment;
            this.mediaData = mediaData;
        }

        /**
         * Rewrites the server's comment with local data. The user becomes the current user from
         * UserDatabaseManager, with the server's badge list set on that user object. A missing
         * media id is filled from mediaData. shamUUID, danmu timing and replyCommentId are copied
         * from the placeholder. The submit state goes to 0, where the send methods set it to 1.
         */
        private void fillFromLocal(CommentBean comment) {
            UserBean user = comment.getUser();
            UserBean localUser = UserDatabaseManager.getInstance().getCurrentUser();
            if (localUser != null) {
                if (user != null) {
                    localUser.setBadge_list(user.getBadge_list());
                }
                comment.setUser(localUser);
            }
            if (comment.getMedia_id() == null) {
                comment.setMedia_id(mediaData.getDataId());
            }

            comment.setShamUUID(commentData.getCommentBean().getShamUUID());
            comment.setDanmuTiming(commentData.getCommentBean().getDanmuTiming());
            comment.setSubmitState(0);
            comment.setReplyCommentId(commentData.getCommentBean().getReplyCommentId());
        }

        @Override
        public void onParsed(int statusCode, CommentBean comment) {
            super.onParsed(statusCode, comment);
            // A response without an id is dropped, with no count change and no event.
            if (comment.getId() == null) {
                return;
            }
            fillFromLocal(comment);

            CommentData commentData;
            // A reply stays a sub-comment under the placeholder's top comment. Anything else,
            // including a null placeholder, becomes a top-level comment.
            if (this.commentData != null && this.commentData.isSubComment()) {
                commentData = CommentData.newSubCommentData(comment.getId(), comment, this.commentData.getTopCommentData());
            } else {
                commentData = CommentData.newTopCommentData(comment.getId(), comment, false);
            }

            CommentCountUpdater.incrementCommentCount(mediaData);

            EventBus.getDefault().post(new MediaDetailEvent(mediaData, new MediaDetailEvent.CommentEvent(commentData)));
        }

        @Override
        public void onSuccess(int requestCode, CommentBean entity) {
            super.onSuccess(requestCode, entity);
            UiHelper.showToastById(R.string.media_detail_comment_success);
        }

        @Override
        public void onException(APIException e) {
            super.onException(e);
            if (e != null) {
                UiHelper.showDefaultToast(e.errorType);
            }
        }

        @Override
        public void onErrorBean(ErrorBean errorBean) {
            super.onErrorBean(errorBean);
            if (errorBean != null) {
                // Codes 11021, 11041 and 11044 show no toast; every other code shows the server's
                // error text.
                switch (errorBean.getError_code()) {
                    case 11021:
                    case 11041:
                    case 11044:
                        break;
                    default:
                        UiHelper.showDefaultToast(errorBean.getError());
                        break;
                }
            }
        }

        @Override
        public void onExceptionParsed(APIException e) {
            super.onExceptionParsed(e);
            // Gives subscribers the placeholder and the exception in a CommentErrorEvent, the same
            // event type that onErrorParsed posts for server errors.
            EventBus.getDefault().post(new MediaDetailEvent(mediaData, new MediaDetailEvent.CommentErrorEvent(new ErrorData(null, e), commentData)));
        }

        @Override
        public void onErrorParsed(ErrorBean errorBean) {
            super.onErrorParsed(errorBean);

            MediaBean media = mediaData.getMediaBean();

            // Without a MediaBean nothing happens here, not even the error event. The privacy
            // config is created if it is absent and written back after the switch, so even codes
            // outside the switch leave a config object on the media.
            if (media != null) {
                EventBus.getDefault().post(new MediaDetailEvent(mediaData, new MediaDetailEvent.CommentErrorEvent(new ErrorData(errorBean, null), commentData)));

                MediaPrivacyConfigBean privacyConfigBean = media.getPrivacy_config();
                if (privacyConfigBean == null) {
                    privacyConfigBean = new MediaPrivacyConfigBean();
                }

                switch (errorBean.getError_code()) {
                    case 20311://评论功能被封禁(关闭)
                        privacyConfigBean.setForbid_comment(1);
                        break;
                    case 20310://不允许未关注的用户回复
                        privacyConfigBean.setForbid_stranger_comment(1);
                        // Besides setting the flag, this sets followed_by to false on the media's
                        // author when the author is known.
                        UserBean user = media.getUser();
                        if (user != null) {
                            user.setFollowed_by(false);
                        }
                        break;
                    case 20308:
                    case 20317:
                        // Lowers the count by the thread's top comment and posts a
                        // MediaCommentEvent for it. Nothing happens when commentData or its top
                        // comment is null.
                        if (this.commentData != null && this.commentData.getTopCommentData() != null) {
                            CommentCountUpdater.decrementCommentCount(mediaData, this.commentData.getTopCommentData());
                            EventBus.getDefault().post(new MediaCommentEvent(mediaData, this.commentData.getTopCommentData()));
                        }
                        break;
                    case 20401:
                        // As in CommentDeleter, this posts a LongIdHolder with the media id.
                        EventBus.getDefault().post(new LongIdHolder(mediaData.getDataId()));
                        break;
                }

                media.setPrivacy_config(privacyConfigBean);
            }
        }
    }
}
