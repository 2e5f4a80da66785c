package com.renvozo.meipaimv.bean;

/**
 * Sent with any reply that asks the app to open a page.
 */
public class TriggerRedirectBean extends BaseBean {
    private String redirect_url;

    public String getRedirect_url() {
        return redirect_url;
    }
}
