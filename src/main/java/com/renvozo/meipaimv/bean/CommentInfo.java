package com.renvozo.meipaimv.bean;

import java.util.List;

/**
 * One page of comments; hot_comments comes with the first page only.
 */
public class CommentInfo extends BaseBean {
    private List<CommentBean> comments;
    private List<CommentBean> hot_comments;

    public List<CommentBean> getComments() {
        return comments;
    }

    public List<CommentBean> getHot_comments() {
        return hot_comments;
    }
}
