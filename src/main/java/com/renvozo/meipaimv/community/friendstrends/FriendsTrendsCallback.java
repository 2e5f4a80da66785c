/*
 * Callbacks from the feed loader to its view: load errors, delivered pages with a refresh flag,
 * empty-state updates, load completion and refresh start.
 */
package com.renvozo.meipaimv.community.friendstrends;

import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.FeedMVBean;

import java.util.List;

interface FriendsTrendsCallback {

    void onLoadError(ErrorBean error, APIException exception);

    void onDataLoaded(List<FeedMVBean> data, boolean isRefresh);

    void refreshEmptyState();

    void onLoadFinished();

    void onRefreshStarted();
}
