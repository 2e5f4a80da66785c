/* Stand-in for the account SDK's login popup settings: type 1 is email login, any other phone login. */
package com.renvozo.library.account.bean;

import java.io.Serializable;

public class AccountSdkLoginDataBean implements Serializable {
    private int type;
    private String title;
    private int tickColor;
    private int cursorColor;

    public AccountSdkLoginDataBean(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getTickColor() {
        return tickColor;
    }

    public int getCursorColor() {
        return cursorColor;
    }
}
