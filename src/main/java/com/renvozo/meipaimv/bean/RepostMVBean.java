/*
 * Describes one repost entry: an id, a creation time, the reposting user, the reposted media, a
 * caption and a comment id. All of them are stored and returned unchanged through getters and
 * setters, with no logic.
 */
package com.renvozo.meipaimv.bean;

public class RepostMVBean extends BaseBean {
    /**
     * Every field is a reference type, including the boxed Long ids and time, so any value never
     * set reads as null.
     */
    private Long id;
    private Long created_at;
    private UserBean user;
    private MediaBean reposted_media;
    private String caption;
    private Long comment_id;

    public String getCaption() {
        return caption;
    }

    public Long getComment_id() {
        return comment_id;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public Long getId() {
        return id;
    }

    public MediaBean getReposted_media() {
        return reposted_media;
    }

    public UserBean getUser() {
        return user;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setComment_id(Long comment_id) {
        this.comment_id = comment_id;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setReposted_media(MediaBean reposted_media) {
        this.reposted_media = reposted_media;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

}
