/*
 * Switches that turn the current list's header and footer refreshing on or off.
 */
package com.renvozo.meipaimv.community.homepage.presenter;

public interface PageRefresher {

    void setHeaderEnabled(boolean enable);

    void setFooterEnabled(boolean enable);

}
