/*
 * Contract for comment row holders. The divider holders use bind's int as the list position, and
 * the data may be null.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item;

import android.support.annotation.Nullable;

import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;

/**
 * 评论列表项目的绑定接口
 */
public interface CommentItemBinder {

    void reset();

    void bind(int requestCode, @Nullable CommentData data);
}
