/*
 * Switches the comment area between the top-level comment list and the sub-comment reply section,
 * and tells the input controller which hint to show. isReplying records which of the two states
 * was entered last.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;

/**
 * 评论详情控制器
 */
class CommentSectionController {

    @NonNull
    private final TopCommentView commentSection;
    @NonNull
    private final SubCommentSection subCommentSection;
    @NonNull
    private final CommentInputController inputController;

    /**
     * True after onReply() and false after reset(); isReplyShown() reads it.
     */
    private boolean isReplying;

    CommentSectionController(@NonNull TopCommentView commentSection,
                             @NonNull SubCommentSection subCommentSection,
                             @NonNull CommentInputController inputController) {
        this.commentSection = commentSection;
        this.subCommentSection = subCommentSection;
        this.inputController = inputController;
    }

    void reset() {
        commentSection.show();
        subCommentSection.hideSection();
        inputController.showReplyHint();

        isReplying = false;
    }

    /**
     * The order is: hide the top list, then open the sub-section on the pending comment and its
     * top comment, and only then point the input hint at the pending comment's author.
     */
    void onReply(@NonNull CommentData pendingComment, CommentData topCommentData) {
        commentSection.hide();
        subCommentSection.showReply(pendingComment, topCommentData);

        isReplying = true;

        inputController.onReplyTo(pendingComment);
    }

    boolean isReplyShown() {
        return isReplying;
    }
}
