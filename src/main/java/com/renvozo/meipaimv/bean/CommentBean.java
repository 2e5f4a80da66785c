/*
 * Holds one comment decoded from the server, plus device-side state for a comment the user is
 * still sending. Replies nest as a list of the same type in sub_comment. The server fields are
 * boxed and may be null, while the local fields are primitives except mediaTotalTime, which
 * getMediaTotalTime turns into -1 when null.
 */
package com.renvozo.meipaimv.bean;

import java.util.List;

/**
 * A comment as the server sends it. The camel-case fields are kept on the device only: they
 * describe a comment the user is still sending (a "sham" one, matched by shamUUID).
 */
public class CommentBean extends BaseBean {
    /**
     * Boxed, so each server field stays null until set; callers must check before unboxing, for
     * example getLike_count().longValue() fails on null.
     */
    private Long id;
    private Long media_id;
    private String content;
    private Long created_at;
    private UserBean user;
    private Long like_count;
    private Boolean liked;
    private Boolean disliked;
    private Long sub_count;
    /**
     * Replies to this comment, each a CommentBean; the list may be null.
     */
    private List<CommentBean> sub_comment;

    private float danmuTiming;
    private Long mediaTotalTime;
    /**
     * Primitive local fields start as 0 or false, so parentId and replyCommentId read 0 until set.
     */
    private long parentId;
    private long replyCommentId;
    private String replyUserName;
    private boolean sham;
    private String shamUUID;
    /**
     * 0 sent, 1 sending, 2 failed.
     */
    private int submitState;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMedia_id() {
        return media_id;
    }

    public void setMedia_id(Long media_id) {
        this.media_id = media_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public Long getLike_count() {
        return like_count;
    }

    /**
     * These setters take primitives and box them, so through them like_count, liked, disliked and
     * sub_count can be set but never set back to null.
     */
    public void setLike_count(long like_count) {
        this.like_count = like_count;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Boolean getDisliked() {
        return disliked;
    }

    public void setDisliked(boolean disliked) {
        this.disliked = disliked;
    }

    public Long getSub_count() {
        return sub_count;
    }

    public void setSub_count(long sub_count) {
        this.sub_count = sub_count;
    }

    public List<CommentBean> getSub_comment() {
        return sub_comment;
    }

    public void setSub_comment(List<CommentBean> sub_comment) {
        this.sub_comment = sub_comment;
    }

    public float getDanmuTiming() {
        return danmuTiming;
    }

    public void setDanmuTiming(float danmuTiming) {
        this.danmuTiming = danmuTiming;
    }

    /**
     * -1 when unknown, which the create call leaves out.
     */
    public long getMediaTotalTime() {
        // Example: never set, or set to null, gives -1; set to 15000 gives 15000.
        return mediaTotalTime == null ? -1 : mediaTotalTime;
    }

    public void setMediaTotalTime(Long mediaTotalTime) {
        this.mediaTotalTime = mediaTotalTime;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public boolean isSham() {
        return sham;
    }

    public void setSham(boolean sham) {
        this.sham = sham;
    }

    public String getShamUUID() {
        return shamUUID;
    }

    public void setShamUUID(String shamUUID) {
        this.shamUUID = shamUUID;
    }

    public int getSubmitState() {
        return submitState;
    }

    /**
     * No range check: any int is stored, including values outside 0 to 2.
     */
    public void setSubmitState(int submitState) {
        this.submitState = submitState;
    }
}
