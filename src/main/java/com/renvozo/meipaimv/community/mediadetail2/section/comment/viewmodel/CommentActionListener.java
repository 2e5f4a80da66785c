package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel;

import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;

/**
 * Receives the taps on a comment row: actionCode names the action (open homepage, reply, menu,
 * resend, delete ...), commentData the row it was made on.
 */
public interface CommentActionListener {

    void onAction(int actionCode, CommentData commentData);
}
