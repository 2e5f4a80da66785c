/* Stand-in for the account SDK's saved sign-in: the account's uid and its tokens with their expiry times. */
package com.renvozo.library.account.bean;

public class AccountSdkLoginConnectBean {
    private String uid;
    private String access_token;
    private long expires_at;
    private String refresh_token;
    private long refresh_expires_at;

    public String getUid() {
        return uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getRefresh_expires_at() {
        return refresh_expires_at;
    }
}
