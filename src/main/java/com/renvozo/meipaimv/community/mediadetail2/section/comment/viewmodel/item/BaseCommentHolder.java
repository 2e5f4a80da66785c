/*
 * Gives CommentItemBinder empty reset and bind bodies, so subclasses override only the callbacks
 * they need.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item;

import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;

/**
 * 评论项目的空实现基类
 */
public class BaseCommentHolder implements CommentItemBinder {

    @Override
    public void reset() {

    }

    @Override
    public void bind(int requestCode, @Nullable CommentData data) {

    }

}
