/*
 * Recommendation entry that pairs an optional MediaBean with display data: a caption, a cover and
 * its size, a flag image and scale, and a scheme target. Every field is a boxed type or a
 * reference with a plain getter and setter, so any of them may be null, and none is derived from
 * another.
 */
package com.renvozo.meipaimv.bean;

/**
 * 推荐数据
 */
public class MediaRecommendBean extends BaseBean {

    private String type;
    /**
     * Three states: true, false, or null when never set.
     */
    private Boolean is_popular;
    /**
     * Held by reference, so a BaseBean clone shares this MediaBean with the copy.
     */
    private MediaBean media;
    /**
     * id and recommend_id are separate fields; nothing here links them.
     */
    private Long id;
    private String name;
    private Long recommend_id;
    private String recommend_caption;
    private String recommend_cover_pic;
    private String recommend_flag_pic;
    private String recommend_cover_pic_size;
    /**
     * Float rather than float, so unboxing an unset scale into a primitive throws
     * NullPointerException.
     */
    private Float recommend_flag_scale;
    private String scheme;
    private Long scheme_uid;
    /**
     * Kept as one opaque string that this class never parses.
     */
    private String unlike_params;
    /** 额外的推荐mid **/
    private Long recommendMediaId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIs_popular() {
        return is_popular;
    }

    public void setIs_popular(Boolean is_popular) {
        this.is_popular = is_popular;
    }

    public MediaBean getMedia() {
        return media;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getRecommend_id() {
        return recommend_id;
    }

    public void setRecommend_id(Long recommend_id) {
        this.recommend_id = recommend_id;
    }

    public String getRecommend_caption() {
        return recommend_caption;
    }

    public void setRecommend_caption(String recommend_caption) {
        this.recommend_caption = recommend_caption;
    }

    public String getRecommend_cover_pic() {
        return recommend_cover_pic;
    }

    public void setRecommend_cover_pic(String recommend_cover_pic) {
        this.recommend_cover_pic = recommend_cover_pic;
    }

    public String getRecommend_flag_pic() {
        return recommend_flag_pic;
    }

    public void setRecommend_flag_pic(String recommend_flag_pic) {
        this.recommend_flag_pic = recommend_flag_pic;
    }

    public String getRecommend_cover_pic_size() {
        return recommend_cover_pic_size;
    }

    public void setRecommend_cover_pic_size(String recommend_cover_pic_size) {
        this.recommend_cover_pic_size = recommend_cover_pic_size;
    }

    public Float getRecommend_flag_scale() {
        return recommend_flag_scale;
    }

    public void setRecommend_flag_scale(Float recommend_flag_scale) {
        this.recommend_flag_scale = recommend_flag_scale;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public Long getScheme_uid() {
        return scheme_uid;
    }

    public void setScheme_uid(Long scheme_uid) {
        this.scheme_uid = scheme_uid;
    }


    public String getUnlike_params() {
        return unlike_params;
    }

    public void setUnlike_params(String unlike_params) {
        this.unlike_params = unlike_params;
    }

    /**
     * Separate from media.getId(); the two are not kept in sync here, so setting one leaves the
     * other unchanged.
     */
    public Long getRecommendMediaId() {
        return recommendMediaId;
    }

    public void setRecommendMediaId(Long recommendMediaId) {
        this.recommendMediaId = recommendMediaId;
    }

}
