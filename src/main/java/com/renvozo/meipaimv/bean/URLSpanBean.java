/*
 * Holds the details of a link, including display attributes such as color, icon and title, a
 * scheme and url, and several ids. They are exposed through plain getters and setters with no
 * logic.
 */
package com.renvozo.meipaimv.bean;

/**
 * 链接详情
 */
public class URLSpanBean extends BaseBean {

    /**
     * mid and campaignid are primitive longs that read as 0 when never set, while id is a boxed
     * Long that reads as null. Callers can tell an unset id apart but not an unset mid or
     * campaignid.
     */
    private long mid;
    private String color;
    private String scheme;
    private long campaignid;
    private Long id;
    private String icon;
    private String title;
    private String url;

    public long getCampaignid() {
        return campaignid;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public Long getId() {
        return id;
    }

    public long getMid() {
        return mid;
    }

    public String getScheme() {
        return scheme;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCampaignid(long campaignid) {
        this.campaignid = campaignid;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
