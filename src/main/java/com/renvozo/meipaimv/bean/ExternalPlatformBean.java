/*
 * Holds one bound third-party account, with an empty constructor and one that sets every field.
 * Every field has a getter and a setter and no value is checked. The three Boolean fields are
 * boxed, so each can be true, false or null when not known.
 */
package com.renvozo.meipaimv.bean;

/**
 * A third-party account bound to a user (weibo, qq, weixin, facebook); a greenDAO entity stored by
 * ExternalPlatformBeanDao and keyed by the platform's id.
 */
public class ExternalPlatformBean extends BaseBean {
    /**
     * The String key of the row; two beans with the same id stand for the same stored account.
     */
    private String id;
    private String screen_name;
    private String avatar;
    private String verified_reason;
    private Boolean verified;
    private Boolean is_expired;
    /**
     * Held as a plain String, stored and returned as given.
     */
    private String token;
    private Boolean is_login_account;

    public ExternalPlatformBean() {
    }

    /**
     * Assigns each argument to the field of the same name, in the order the fields are declared;
     * nothing is checked, and null is accepted for every argument.
     */
    public ExternalPlatformBean(String id, String screen_name, String avatar, String verified_reason,
                                Boolean verified, Boolean is_expired, String token, Boolean is_login_account) {
        this.id = id;
        this.screen_name = screen_name;
        this.avatar = avatar;
        this.verified_reason = verified_reason;
        this.verified = verified;
        this.is_expired = is_expired;
        this.token = token;
        this.is_login_account = is_login_account;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getVerified_reason() {
        return verified_reason;
    }

    public void setVerified_reason(String verified_reason) {
        this.verified_reason = verified_reason;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public Boolean getIs_expired() {
        return is_expired;
    }

    public void setIs_expired(Boolean is_expired) {
        this.is_expired = is_expired;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getIs_login_account() {
        return is_login_account;
    }

    public void setIs_login_account(Boolean is_login_account) {
        this.is_login_account = is_login_account;
    }
}
