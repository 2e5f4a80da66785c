/*
 * Validates comment text and dispatches one media item's comment actions. It covers new
 * timestamped comments, replies, resends, reply sends and deletions. isValidComment gates
 * sendCommentWithDuration and replyComment, then a CommentSubmitter does the submission.
 * sendComment goes through CommentSender and uses a per-data-id ViewStateHolder, so the same
 * comment cannot be sent again while its request is still outstanding. deleteComment shows a
 * progress dialog and calls CommentDeleter. The callbacks are annotated @MainThread; they clear
 * the pending mark or dismiss the dialog, and toast errors that ErrorHandler has no processor for.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.presenter;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.TextLengthUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.CommentBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.base.ViewStateHolder;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.data.CommentDeleter;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.data.CommentSender;
import com.renvozo.meipaimv.community.mediadetail2.section.comment.data.CommentSubmitter;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaMetadataUtil;
import com.renvozo.meipaimv.dialog.CommonProgressDialogFragment;
import com.renvozo.meipaimv.player.MediaPlayerSurfaceView;
import com.renvozo.meipaimv.util.StoragePaths;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import java.io.File;

/**
 * 评论独立操作
 */
public class CommentActionController {
    /**
     * Handles new comments, sub-comment replies and resends. All three helpers are built on the
     * same MediaData, so they act on the same media.
     */
    private final CommentSubmitter commentModel;
    private final CommentSender commentSender;
    private final CommentDeleter commentDeleter;
    private final MediaData mediaData;
    private final FragmentActivity activity;
    /**
     * Non-null only while a delete dialog is shown. deleteComment sets it, and dismissProgress or
     * either delete callback clears it.
     */
    private CommonProgressDialogFragment progressDialog;
    /**
     * Holds the data ids of comments whose sendComment request is still outstanding. It is created
     * per instance, so another controller does not see these marks.
     */
    private final ViewStateHolder pendingRequests;

    public CommentActionController(@NonNull FragmentActivity activity, @NonNull MediaData mediaData, @NonNull LaunchParams launchParams) {
        this.mediaData = mediaData;
        commentModel = new CommentSubmitter(mediaData, launchParams);
        commentSender = new CommentSender(mediaData);
        commentDeleter = new CommentDeleter(mediaData);
        pendingRequests = new ViewStateHolder();
        this.activity = activity;
    }

    /**
     * 评论内容有效性校验
     *
     * @param commentText 评论内容
     * @return true:有效；false:无效
     */
    private boolean isValidComment(String commentText) {
        // Stays false and shows no toast when the media bean is null. Blank text such as "   "
        // trims to empty and gets please_write_your_comment. Length is measured by
        // TextLengthUtils.getLength rather than String.length: a result of 111 is rejected, while
        // exactly 110 passes.
        boolean validComment = false;
        MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean != null) {
            if (commentText == null || TextUtils.isEmpty(commentText.trim())) {
                UiHelper.showToastById(R.string.please_write_your_comment);
            } else if (TextLengthUtils.getLength(commentText) > 110) {
                UiHelper.showToastById(R.string.your_comment_too_longer);
            } else {
                validComment = true;
            }
        }
        return validComment;
    }

    /**
     * Nulls the field after dismissing, so a repeat call does nothing. dismissAllowingStateLoss
     * also works after the activity has saved its state.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    @MainThread
    public void resendComment(CommentData commentData) {
        // Delegates directly to the submitter, with no text validation, network check or pending
        // mark here.
        commentModel.resendComment(commentData);
    }

    @MainThread
    public void resendReply(CommentData commentData) {
        commentModel.resendReply(commentData);
    }

    /**
     * 发送评论回复
     *
     * @param commentData 回复对象评论数据
     */
    public void sendComment(@NonNull CommentData commentData, boolean isSendToWeibo) {
        // Returns silently when the source comment bean or its id is null.
        CommentBean sourceCommentBean = commentData.getCommentBean();
        if (sourceCommentBean != null && sourceCommentBean.getId() != null) {
            // The network check comes before markRequesting, so an offline attempt never leaves a
            // pending mark that would block later sends.
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
                UiHelper.showToastById(R.string.error_network);
            } else {
                // A second send for the same data id while the first is outstanding only toasts
                // request_busy.
                if (pendingRequests.isRequesting(commentData.getDataId())) {
                    UiHelper.showToastById(R.string.request_busy);
                } else {
                    pendingRequests.markRequesting(commentData.getDataId());
                    commentSender.send(commentData, isSendToWeibo, new CommentSender.CommentSendCallback() {
                        @Override
                        @MainThread
                        public void onSuccess(CommentData commentData) {
                            // Both callbacks call markFinished. Without this, that comment would
                            // be refused as busy on every later send.
                            pendingRequests.markFinished(commentData.getDataId());
                        }

                        @Override
                        @MainThread
                        public void onFailure(CommentData commentData, ErrorData errorData) {
                            pendingRequests.markFinished(commentData.getDataId());
                            // A server error bean is toasted only when ErrorHandler has no
                            // processor registered for it. An error with just an exception shows
                            // its errorType instead.
                            if (errorData.getErrorBean() != null) {
                                if (!ErrorHandler.getInstance().hasProcessor(errorData.getErrorBean())) {
                                    UiHelper.showDefaultToast(errorData.getErrorBean().getError());
                                }
                            } else if (errorData.getException() != null) {
                                UiHelper.showDefaultToast(errorData.getException().errorType);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 发送带有时间戳的评论
     *
     * @param commentContent 评论文本内容
     * @param durationPercent 针对目标视频的播放进度百分比
     * @param isDanmu        是否弹幕评论，false:普通评论
     */
    @MainThread
    public void sendCommentWithDuration(@NonNull final String commentContent, final int durationPercent, final boolean isDanmu) {
        // Invalid text returns here, and isValidComment has already shown the toast.
        if (isValidComment(commentContent)) {
            MediaBean mediaTarget = mediaData.getMediaBean();
            if (mediaTarget != null) {
                //检测时间戳合法性
                boolean durationCheckedValid = MediaDetailChecks.isSpecialMedia(mediaTarget) ||
                        (mediaTarget.getTime() != null && mediaTarget.getTime() != 0);
                if (!durationCheckedValid) {
                    //视频时长未获得
                    TaskExecutor.execute(new NamedTask("GetVideoDuration") {
                        @Override
                        public void execute() {
                            MediaBean mediaTarget = mediaData.getMediaBean();
                            if (mediaTarget != null) {
                                long n_duration = -1;
                                String md5Url = MediaPlayerSurfaceView.md5Hash(mediaTarget.getUrl());
                                if (!TextUtils.isEmpty(md5Url)) {
                                    File mediaFile = new File(new File(StoragePaths.getMediaSavePath()), md5Url);
                                    if (mediaFile.exists()) {
                                        n_duration = MediaMetadataUtil.getMediaDuration(mediaFile.getAbsolutePath());
                                    }
                                }
                                commentModel.sendDanmuComment(commentContent, n_duration, durationPercent, isDanmu);
                            }
                        }
                    });
                } else {
                    // When the time is already known, -1 is passed as the duration, the same value
                    // the task passes when no cached file is found.
                    commentModel.sendDanmuComment(commentContent, -1, durationPercent, isDanmu);
                }
            }
        }
    }

    /**
     * 发送评论回复
     *
     * @param content         回复内容
     * @param rootFeedComment 回复对象评论数据
     */
    public void replyComment(@NonNull String content, @NonNull CommentData rootFeedComment) {
        // Unlike sendComment, replies get only the text check: no network check or pending mark.
        if (isValidComment(content)) {
            commentModel.sendSubComment(content, rootFeedComment);
        }
    }

    /**
     * 删除评论回复
     *
     * @param commentData 要删除的评论
     */
    public void deleteComment(@NonNull CommentData commentData) {
        // The dialog is shown before the request starts, and both callbacks below dismiss it and
        // clear the field.
        progressDialog = CommonProgressDialogFragment.newInstance();
        progressDialog.show(activity.getSupportFragmentManager(), "deleteComment");
        commentDeleter.deleteComment(commentData, new CommentDeleter.DeleteCallback() {
            @Override
            @MainThread
            public void onDeleteSuccess() {
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                }
            }

            @Override
            @MainThread
            public void onDeleteFailed(@NonNull ErrorData errorData) {
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                }
                // Error handling here mirrors sendComment's failure path, but it runs only after
                // the dialog is gone.
                if (errorData.getErrorBean() != null) {
                    if (!ErrorHandler.getInstance().hasProcessor(errorData.getErrorBean())) {
                        UiHelper.showDefaultToast(errorData.getErrorBean().getError());
                    }
                } else if (errorData.getException() != null) {
                    UiHelper.showDefaultToast(errorData.getException().errorType);
                }
            }
        });

    }
}
