/*
 * Holds a login session: access and refresh tokens with their expiry values, the signed-in user, a
 * need-register flag and a raw JSON detail. getUid turns the optional user into a primitive id so
 * that callers never handle a null.
 */
package com.renvozo.meipaimv.account.bean;

import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.UserBean;

import org.json.JSONObject;

/**
 * The session of the signed-in user: tokens with their expiry times and the user. check_auth_detail
 * is read by OauthBeanDeserializer.
 */
public class OauthBean extends BaseBean {
    private String access_token;
    private long expires_at;
    private String refresh_token;
    private long refresh_expires_at;
    private UserBean user;
    private boolean need_register;
    /**
     * Transient, so Java serialization and Gson's default field handling skip it; it gets its
     * value only through setCheck_auth_detail.
     */
    private transient JSONObject check_auth_detail;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setRefresh_expires_at(long refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * The id of the user, 0 when there is none.
     */
    public long getUid() {
        // Example: with no user, or with a user whose id is null, this gives 0; a user with id 42
        // gives 42, unboxed.
        return user == null || user.getId() == null ? 0 : user.getId();
    }

    public boolean isNeedRegister() {
        return need_register;
    }

    public JSONObject getCheck_auth_detail() {
        return check_auth_detail;
    }

    public void setCheck_auth_detail(JSONObject check_auth_detail) {
        this.check_auth_detail = check_auth_detail;
    }
}
