/*
 * Holds one message record as a plain data carrier. It has a set of private fields read and
 * written through getters and setters, plus a public nested Media object with two ids and a cover
 * picture. No method computes anything, so each value is exactly what was last stored.
 */
package com.renvozo.meipaimv.bean;

import android.support.annotation.Keep;

public class MessageBean extends BaseBean {
    /**
     * This is public and has no accessor, unlike the private fields below, so code reads and
     * assigns it directly; it is null until assigned.
     */
    public Media media;
    private UserBean user;
    /**
     * The ids, times, flags and counts use boxed types, so an absent value is null rather than 0
     * or false. Callers that unbox them, for example into a long or boolean, must check for null
     * first.
     */
    private Long id;
    private Long created_at;
    private String thumbnail_pic;
    private Long uid;
    private String comment;
    private Long comment_id;
    private String description;
    private String type;
    private String url;
    private Integer local_type;
    private String caption;
    private Boolean is_unread;
    private String category;
    private String recommend_reason;

    public String getCaption() {
        return caption;
    }

    public String getCategory() {
        return category;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getComment_id() {
        return comment_id;
    }

    public void setComment_id(Long comment_id) {
        this.comment_id = comment_id;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getIs_unread() {
        return is_unread;
    }

    public Integer getLocal_type() {
        return local_type;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public String getThumbnail_pic() {
        return thumbnail_pic;
    }

    public void setThumbnail_pic(String thumbnail_pic) {
        this.thumbnail_pic = thumbnail_pic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setIs_unread(Boolean is_unread) {
        this.is_unread = is_unread;
    }

    public void setLocal_type(Integer local_type) {
        this.local_type = local_type;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }


    /**
     * Media is a non-static inner class, so each instance is tied to an enclosing MessageBean. The
     * Keep annotation asks code shrinkers to leave it in place. Its primitive long fields read as
     * 0 when never set.
     */
    @Keep
    public class Media {
        public long uid;
        public long id;
        public String cover_pic;

    }

}
