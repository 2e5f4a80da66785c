/* Stand-in for the account service's answer to a verify-code request: meta only. */
package com.renvozo.library.account.bean;

public class AccountSdkSmsVerifyBean {
    private MetaBean meta;

    public MetaBean getMeta() {
        return meta;
    }

    public static class MetaBean extends AccountSdkLoginResponseBean.MetaBean {
    }
}
