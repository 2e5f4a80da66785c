/*
 * Declares a list's pull-to-refresh controls: ending a refresh, ending a load, and setting the
 * refresh and load modes.
 */
package com.renvozo.meipaimv.community.homepage.view;

import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;

public interface ListRefreshView {

    void onRefreshComplete();

    void setRefreshMode(PullToRefreshBase.Mode mode, int defRefreshMode);

    void onLoadComplete(boolean noMore,int loadMode);

    void setLoadMode(PullToRefreshBase.Mode loadMode,int type);
}
