/*
 * Declares what a homepage media adapter needs from its host: the play controller and media detail
 * callback, refresh, load-more and empty-list signals, the paging cursor through setLastMediaId,
 * the pull mode, and the id of the user whose list is shown.
 */
package com.renvozo.meipaimv.community.homepage.adapter;

import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;
import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase;

public interface HomepageListController {

    AutoPlayController getPlayController();

    MediaListSignalTower getMediaDetailCallback();

    void onRefreshDone();

    void onLoadMoreStart();

    void onLoadMoreEnd();

    boolean isListStyleShown();

    void onShowEmpty();

    void setLastMediaId(long mediaId);

    void setRefreshMode(PullToRefreshBase.Mode refreshMode);

    void onListEmptyChanged();

    long getUserIdForList();
}
