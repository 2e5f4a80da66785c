/*
 * Keeps a media item's comment_count in step with local adds and deletes. Each change is written
 * into the shared MediaBean, then a MediaHolder is posted on EventBus so subscribers get the new
 * total. When mediaData has no MediaBean, either call does nothing.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.data;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.event.MediaHolder;

import org.greenrobot.eventbus.EventBus;

class CommentCountUpdater {

    static void incrementCommentCount(@NonNull MediaData mediaData) {
        MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean != null) {
            int commentCount = mediaBean.getComment_count() == null ? 0 : mediaBean.getComment_count();
            commentCount++;//新增评论
            mediaBean.setComment_count(commentCount);
            EventBus.getDefault().post(new MediaHolder(mediaBean));//更新评论总数
        }
    }

    /**
     * A top-level comment takes itself and its sub_count replies off the total, while a
     * sub-comment takes off only one. With a count of 10, deleting a top comment that has 3
     * replies gives 6. With a count of 2 and 5 replies the result is -4, which is clamped to 0. A
     * null count is read as 0.
     */
    static void decrementCommentCount(@NonNull MediaData mediaData, @NonNull CommentData commentData) {
        MediaBean media = mediaData.getMediaBean();
        if (media != null) {
            int oldCommentCount;
            long oldSubCount = 0;
            if (!commentData.isSubComment() && commentData.getCommentBean() != null && commentData.getCommentBean().getSub_count() != null) {
                oldSubCount = commentData.getCommentBean().getSub_count();
            }

            oldCommentCount = media.getComment_count() == null ? 0 : media.getComment_count();

            int newCount = (int) (oldCommentCount - 1 - oldSubCount);
            //总数减子评论数还少于0时，直接置0
            newCount = (newCount < 0 ? 0 : newCount);
            media.setComment_count(newCount);
            EventBus.getDefault().post(new MediaHolder(media));
        }
    }

}
