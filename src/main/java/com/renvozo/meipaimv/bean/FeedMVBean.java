/*
 * Feed entry that wraps a MediaBean and adds a boxed id and insert time on top of BaseBean.
 */
package com.renvozo.meipaimv.bean;

/**
 * MV对象
 */
public class FeedMVBean extends BaseBean {

    /**
     * Each field is null until set; nothing here derives one field from another.
     */
    private Long insertDBTime;
    private MediaBean mediaBean;
    private Long mid;

    public Long getInsertDBTime() {
        return insertDBTime;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public Long getMid() {
        return mid;
    }

    public void setInsertDBTime(Long insertDBTime) {
        this.insertDBTime = insertDBTime;
    }

    public void setMediaBean(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }
}
