/*
 * Privacy settings for one media item, held as three boxed Integer flags with plain accessors.
 */
package com.renvozo.meipaimv.bean;

public class MediaPrivacyConfigBean extends BaseBean {

    /**
     * The flags are kept as plain integers with no interpretation here; unboxing a null one into
     * an int throws NullPointerException.
     */
    private Integer allow_save_medias;
    private Integer forbid_comment;
    private Integer forbid_stranger_comment;


    public Integer getAllow_save_medias() {
        return allow_save_medias;
    }

    public Integer getForbid_comment() {
        return forbid_comment;
    }

    public Integer getForbid_stranger_comment() {
        return forbid_stranger_comment;
    }

    public void setAllow_save_medias(Integer allow_save_medias) {
        this.allow_save_medias = allow_save_medias;
    }

    public void setForbid_comment(Integer forbid_comment) {
        this.forbid_comment = forbid_comment;
    }

    public void setForbid_stranger_comment(Integer forbid_stranger_comment) {
        this.forbid_stranger_comment = forbid_stranger_comment;
    }
}
