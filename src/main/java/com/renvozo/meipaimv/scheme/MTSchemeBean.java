/*
 * A plain data holder for an "openapp" push, with one getter and setter per field and no checks or
 * defaults; every value may be null until it is set.
 */
package com.renvozo.meipaimv.scheme;

import com.renvozo.meipaimv.bean.BaseBean;

/**
 * An "openapp" push: the target app's package, the web url for when it is missing, the lowest
 * version wanted, the scheme to open in it, and the notification texts.
 */
public class MTSchemeBean extends BaseBean {
    private String package_name;
    private String url;
    /**
     * Boxed, so an absent version stays null instead of reading as 0; callers must check it before
     * unboxing.
     */
    private Integer version;
    private String scheme;
    /**
     * The notification title; the two fields below are the texts for the installed and the
     * not-installed case.
     */
    private String push_title;
    private String push_installed;
    /**
     * The text used when the package is missing, which goes with url as the fallback.
     */
    private String push_not_installed;

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getPush_title() {
        return push_title;
    }

    public void setPush_title(String push_title) {
        this.push_title = push_title;
    }

    public String getPush_installed() {
        return push_installed;
    }

    public void setPush_installed(String push_installed) {
        this.push_installed = push_installed;
    }

    public String getPush_not_installed() {
        return push_not_installed;
    }

    public void setPush_not_installed(String push_not_installed) {
        this.push_not_installed = push_not_installed;
    }
}
