package com.renvozo.meipaimv.bean;

/**
 * The plain reply of an action, for example {"result": true}.
 */
public class CommonBean extends BaseBean {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
