/*
 * Supplies the adapter with its shared data store, the media detail section handed to its
 * presenter, and the like feature the presenter returns as its like manager.
 */
package com.renvozo.meipaimv.community.friendstrends;

import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;

public interface FriendsTrendsDependency {

    FriendsTrendsDataStore getDataStore();

    MediaListSignalTower getMediaDetailSection();

    MediaDoubleClickObserver getLikeFeature();

}
