/*
 * Carries an account SDK platform in a public field that the constructor sets.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.library.account.bean.AccountSdkPlatform;

public class PlatformHolder {
    public AccountSdkPlatform platform;

    public PlatformHolder(AccountSdkPlatform platform) {
        this.platform = platform;
    }
}
