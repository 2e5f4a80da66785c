package com.renvozo.meipaimv.bean;

/**
 * Texts the server gives for sharing a user page to one platform.
 */
public class ShareDictBean extends BaseBean {
    private String title;
    private String caption;

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }
}
