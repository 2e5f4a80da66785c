/*
 * Serializable set of arguments for opening media detail: the media, a comment-button flag, and
 * source markers that stay at -1 unless a caller assigns them.
 */
package com.renvozo.meipaimv.community.mediadetail2.util;

import com.renvozo.meipaimv.bean.MediaBean;

import java.io.Serializable;

public class MediaDetailArgs implements Serializable {

    public MediaBean media;
    public int playFrom = -1;
    public int actionFrom = -1;
    public long from_id = -1;
    public boolean isClickCommentButton;
}
