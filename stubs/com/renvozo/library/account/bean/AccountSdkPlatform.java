/* Stand-in for the account SDK's third-party platforms, each with its key in account data. */
package com.renvozo.library.account.bean;

public enum AccountSdkPlatform {
    SINA("weibo"), QQ("qq"), WECHAT("weixin"), FACEBOOK("facebook"), GOOGLE("google");

    private final String value;

    AccountSdkPlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
