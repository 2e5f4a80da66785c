/*
 * Full presenter contract for a feed list, adding to FeedDataSource the like manager, three click
 * listeners, media player, config, auto-play controller and optional extra helper.
 * BaseFeedPresenter implements the like manager and listener getters with lazy caching and returns
 * null for the player. It leaves the config, auto-play and extra helper to subclasses.
 */
package com.renvozo.meipaimv.community.feedline.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.community.feedline.FeedItemInfo;
import com.renvozo.meipaimv.community.feedline.action.follow.FeedExtraHelper;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.player.PlayerController;

public interface FeedPresenter extends FeedDataSource {
    @NonNull
    MediaDoubleClickObserver getLikeManager();

    @NonNull
    View.OnClickListener getMediaClickListener();

    @NonNull
    View.OnClickListener getUserClickListener();

    @NonNull
    View.OnClickListener getShareClickListener();

    PlayerController getMediaPlayer();

    @NonNull
    FeedItemInfo getFeedlineConfig();

    AutoPlayController getPlayerController();

    @Nullable
    FeedExtraHelper getExtraHelper();
}
