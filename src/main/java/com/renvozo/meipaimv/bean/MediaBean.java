/*
 * Data holder for one media item: its id and creation time, the owning user, playback and cover
 * addresses, the caption with its link parameters, engagement counts and flags, a nested privacy
 * config, and per-target share captions. Every field is a boxed type or a reference, so each may
 * be null, and the getters and setters store and return values as they are. getUserId is the only
 * derived value, and it reads through the nested user.
 */
package com.renvozo.meipaimv.bean;

import java.util.List;

/**
 * 表示媒体项(原片和视频)
 *
 */
public class MediaBean extends BaseBean {
    /**
     * Media id
     */
    private Long id;
    /**
     * User info {@link UserBean}
     */
    private UserBean user;
    /**
     * Created date
     */
    private Long created_at;
    /**
     * url, video and dispatch_video are three independent strings; no getter falls back from one
     * to another.
     */
    private String url;
    /**
     * Video url
     */
    private String video;
    private String dispatch_video;
    /**
     * Video cover pic
     */
    private String cover_pic;
    /**
     * Video cover pic size
     */
    private String pic_size;
    /**
     * Video length
     */
    private Integer time;
    /**
     * Media caption
     */
    private String caption;
    /**
     * Media caption link param
     */
    private List<URLSpanBean> caption_url_params;
    /**
     * Boolean box, so null (never set) is distinct from false; Boolean.TRUE.equals(getLiked())
     * avoids unboxing a null.
     */
    private Boolean liked;
    /**
     * Like count
     */
    private Integer like_count;
    /**
     * Comment count
     */
    private Integer comment_count;
    /**
     * Share count
     */
    private Integer share_count;
    /**
     * Source
     */
    private String source;
    /**
     * Has watermark
     */
    private Integer has_watermark;
    /**
     * 动态是否被锁定
     */
    private Boolean locked;

    /**
     * May be null; check it before reading its flags.
     */
    private MediaPrivacyConfigBean privacy_config;

    /**
     * Ten share caption fields follow: a caption per sharing target, some also with a sub-caption.
     * Each is independent and does not fall back to caption, so an unset one returns null.
     */
    private String weixin_share_caption;

    private String weixin_share_sub_caption;

    private String weixin_friendfeed_share_caption;

    private String weixin_friendfeed_share_sub_caption;

    private String weibo_share_caption;

    private String qzone_share_caption;

    private String qzone_share_sub_caption;

    private String qq_share_caption;

    private String qq_share_sub_caption;

    private String facebook_share_caption;


    public MediaPrivacyConfigBean getPrivacy_config() {
        return privacy_config;
    }

    public void setPrivacy_config(MediaPrivacyConfigBean privacy_config) {
        this.privacy_config = privacy_config;
    }

    /**
     * Boxed media id; unlike getUserId there is no -1 fallback, so an unset id comes back as null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * A BaseBean clone copies this reference, not the user itself, so both copies share one
     * UserBean.
     */
    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getDispatch_video() {
        return dispatch_video;
    }

    public void setDispatch_video(String dispatch_video) {
        this.dispatch_video = dispatch_video;
    }

    public String getCover_pic() {
        return cover_pic;
    }

    public void setCover_pic(String cover_pic) {
        this.cover_pic = cover_pic;
    }

    public String getPic_size() {
        return pic_size;
    }

    public void setPic_size(String pic_size) {
        this.pic_size = pic_size;
    }

    /**
     * Returned as stored, with no unit conversion here.
     */
    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Returns the same list reference the setter stored, so changes made through it are seen by
     * everyone holding this bean.
     */
    public List<URLSpanBean> getCaption_url_params() {
        return caption_url_params;
    }

    public void setCaption_url_params(List<URLSpanBean> caption_url_params) {
        this.caption_url_params = caption_url_params;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    /**
     * The counts are Integer, so an unset count returns null; unboxing it into an int throws
     * NullPointerException.
     */
    public Integer getLike_count() {
        return like_count;
    }

    public void setLike_count(Integer like_count) {
        this.like_count = like_count;
    }

    public Integer getComment_count() {
        return comment_count;
    }

    public void setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
    }

    public Integer getShare_count() {
        return share_count;
    }

    public void setShare_count(Integer share_count) {
        this.share_count = share_count;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Integer rather than Boolean; this class does no mapping to true or false.
     */
    public Integer getHas_watermark() {
        return has_watermark;
    }

    public void setHas_watermark(Integer has_watermark) {
        this.has_watermark = has_watermark;
    }

    /**
     * Three states like liked: true, false, or null when never set.
     */
    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public String getWeixin_share_caption() {
        return weixin_share_caption;
    }

    public void setWeixin_share_caption(String weixin_share_caption) {
        this.weixin_share_caption = weixin_share_caption;
    }

    public String getWeixin_share_sub_caption() {
        return weixin_share_sub_caption;
    }

    public void setWeixin_share_sub_caption(String weixin_share_sub_caption) {
        this.weixin_share_sub_caption = weixin_share_sub_caption;
    }

    public String getWeixin_friendfeed_share_caption() {
        return weixin_friendfeed_share_caption;
    }

    public void setWeixin_friendfeed_share_caption(String weixin_friendfeed_share_caption) {
        this.weixin_friendfeed_share_caption = weixin_friendfeed_share_caption;
    }

    public String getWeixin_friendfeed_share_sub_caption() {
        return weixin_friendfeed_share_sub_caption;
    }

    public void setWeixin_friendfeed_share_sub_caption(String weixin_friendfeed_share_sub_caption) {
        this.weixin_friendfeed_share_sub_caption = weixin_friendfeed_share_sub_caption;
    }

    public String getWeibo_share_caption() {
        return weibo_share_caption;
    }

    public void setWeibo_share_caption(String weibo_share_caption) {
        this.weibo_share_caption = weibo_share_caption;
    }

    public String getQzone_share_caption() {
        return qzone_share_caption;
    }

    public void setQzone_share_caption(String qzone_share_caption) {
        this.qzone_share_caption = qzone_share_caption;
    }

    public String getQzone_share_sub_caption() {
        return qzone_share_sub_caption;
    }

    public void setQzone_share_sub_caption(String qzone_share_sub_caption) {
        this.qzone_share_sub_caption = qzone_share_sub_caption;
    }

    public String getQq_share_caption() {
        return qq_share_caption;
    }

    public void setQq_share_caption(String qq_share_caption) {
        this.qq_share_caption = qq_share_caption;
    }

    public String getQq_share_sub_caption() {
        return qq_share_sub_caption;
    }

    public void setQq_share_sub_caption(String qq_share_sub_caption) {
        this.qq_share_sub_caption = qq_share_sub_caption;
    }

    public String getFacebook_share_caption() {
        return facebook_share_caption;
    }

    public void setFacebook_share_caption(String facebook_share_caption) {
        this.facebook_share_caption = facebook_share_caption;
    }

    /**
     * Falls back to -1 when either the user or its id is null. For example, a user with id 42
     * gives 42, and a media with no user gives -1.
     */
    public long getUserId() {
        long userId = -1l;
        if (user != null) {
            if (user.getId() != null) {
                userId = user.getId().longValue();
            }
        }
        return userId;
    }

}
