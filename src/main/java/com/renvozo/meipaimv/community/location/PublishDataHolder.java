/*
 * Carries the display fields of one publishable item, together with the object it was built for.
 * The target is fixed at construction, and the other fields are plain references reached through
 * accessors. Any field not set reads as null.
 */
package com.renvozo.meipaimv.community.location;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;

public class PublishDataHolder<BaseBean> {
    private int sourceType = -1;
    private String label;
    private String name;
    private String desc;
    private String cover;
    /**
     * A boxed Float, so the scale can be null instead of defaulting to 0.
     */
    private Float scale;
    private String region;
    private String subText;
    private MediaBean media;
    private UserBean user;
    private String location;
    /**
     * Final and typed as Object, so any bean can be attached. The constructor stores it as given,
     * including null.
     */
    private final Object target;

    public PublishDataHolder(Object target) {
        this.target = target;
    }

    public String getLabel() {
        return label;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getTarget() {
        return target;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getCover() {
        return cover;
    }

    public Float getScale() {
        return scale;
    }

    public String getRegion() {
        return region;
    }

    public String getSubText() {
        return subText;
    }

    public MediaBean getMedia() {
        return media;
    }

    public UserBean getUser() {
        return user;
    }

    public String getLocation() {
        return location;
    }
}
