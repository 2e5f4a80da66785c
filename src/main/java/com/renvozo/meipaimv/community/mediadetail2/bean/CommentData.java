/*
 * Comment entry in the detail list, keyed by a fixed comment id and tagged with one of four kinds:
 * a top-level comment under the new or the hot heading, a sub-comment, or unknown. Instances come
 * only from the static factories, which choose the kind, and a sub-comment can point at its
 * top-level CommentData. The isFirst flag, the bean and the kind can be changed later without
 * touching the id.
 */
package com.renvozo.meipaimv.community.mediadetail2.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.CommentBean;

import java.io.Serializable;

public class CommentData implements MediaDetailItem, Serializable {

    private static final int TYPE_TOP_CATEGORY_NEW = 0;
    private static final int TYPE_TOP_CATEGORY_HOT = 1;
    private static final int TYPE_SUB = 2;
    private static final int TYPE_UNKNOWN = 3;

    /**
     * Returned by getDataId, so lists keep finding this entry after setCommentBean swaps the bean.
     */
    private final long commentId;
    private CommentBean commentBean;
    private int commentType;

    private CommentData topCommentData;
    private boolean isFirst;

    private CommentData(final long commentId, @Nullable final CommentBean commentBean, final int commentType) {
        this.commentId = commentId;
        this.commentBean = commentBean;
        this.commentType = commentType;
    }

    public static CommentData newSubCommentData(final long commentId, @NonNull final CommentBean commentBean,
        @Nullable final CommentData topCommentData) {
        CommentData commentData = new CommentData(commentId, commentBean, TYPE_SUB);
        // The top comment may be null, leaving the sub-comment unlinked.
        commentData.setTopCommentData(topCommentData);
        return commentData;
    }

    public static CommentData newTopCommentData(final long commentId, @NonNull final CommentBean commentBean,
        boolean isHotCommentTitle) {

        // The flag only chooses between the hot and new top-level kinds.
        return new CommentData(commentId, commentBean, isHotCommentTitle ? TYPE_TOP_CATEGORY_HOT :
            TYPE_TOP_CATEGORY_NEW);
    }

    public static CommentData newUnKnownCommentData(final long commentId, @NonNull final CommentBean commentBean) {

        return new CommentData(commentId, commentBean, TYPE_UNKNOWN);
    }

    public CommentBean getCommentBean() {
        return commentBean;
    }

    @Override
    public long getDataId() {
        return commentId;
    }

    public CommentData getTopCommentData() {
        return topCommentData;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isSubComment() {
        return commentType == TYPE_SUB;
    }

    public boolean isTopHotComment() {
        return commentType == TYPE_TOP_CATEGORY_HOT;
    }

    public boolean isTopNewComment() {
        return commentType == TYPE_TOP_CATEGORY_NEW;
    }

    public boolean isUnKnownComment() {
        return commentType == TYPE_UNKNOWN;
    }

    public void setCommentBean(final CommentBean commentBean) {
        this.commentBean = commentBean;
    }

    public void setFirst(final boolean first) {
        isFirst = first;
    }

    public void setSubComment(boolean subComment) {
        // Clearing the flag always yields the new kind: a hot top comment given false becomes a
        // new one, and so does an unknown one.
        commentType = subComment ? TYPE_SUB : TYPE_TOP_CATEGORY_NEW;
    }

    public void setTopCommentData(final CommentData topCommentData) {
        this.topCommentData = topCommentData;
    }
}
