/*
 * Feed presenter base that builds each click listener and helper lazily on the first getter call
 * and returns that same instance afterwards. The fragment, the MediaListSignalTower callback and
 * the result of getFeedlineConfig go into the objects it creates, and the config is fetched once
 * per object at creation. Media lookup, range queries, config, auto-play and the extra helper are
 * left to subclasses. getMediaPlayer returns null at this level.
 */
package com.renvozo.meipaimv.community.feedline.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.feedline.click.HomepageClickListener;
import com.renvozo.meipaimv.community.feedline.click.MediaDetailClickListener;
import com.renvozo.meipaimv.community.feedline.click.action.InfoBinder;
import com.renvozo.meipaimv.community.feedline.click.action.LoginAction;
import com.renvozo.meipaimv.community.feedline.actions.CommentButtonListener;
import com.renvozo.meipaimv.community.feedline.actions.LikeActionsImpl;
import com.renvozo.meipaimv.community.feedline.actions.LikeButtonListener;
import com.renvozo.meipaimv.community.feedline.actions.ShareButtonListener;
import com.renvozo.meipaimv.community.feedline.features.like.MediaDoubleClickObserver;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;
import com.renvozo.meipaimv.player.PlayerController;
import com.renvozo.support.widget.RecyclerListView;

public abstract class BaseFeedPresenter implements FeedPresenter {

    /**
     * Forwarded to the detail click listener and the comment button listener when they are
     * created.
     */
    private final MediaListSignalTower detailCallback;
    private final BaseFragment fragment;
    private HomepageClickListener feedDataLoader;
    private MediaDetailClickListener playHelper;
    private MediaDoubleClickObserver likeManager;
    private LikeButtonListener userClickListener;
    private CommentButtonListener mediaClickListener;
    private ShareButtonListener shareClickListener;

    public BaseFeedPresenter(BaseFragment fragment, RecyclerListView recyclerListView, MediaListSignalTower callback) {
        this.fragment = fragment;
        this.detailCallback = callback;
    }

    @Override
    public InfoBinder createInfoBinder() {
        // Calls LoginAction.getInstance on every call rather than caching a field;
        // getMediaClickListener uses the result once, when it builds its listener.
        return LoginAction.getInstance();
    }

    @Override
    public HomepageClickListener getFeedDataLoader() {
        if (feedDataLoader == null) {
            feedDataLoader = new HomepageClickListener(fragment, getFeedlineConfig());
        }
        return feedDataLoader;
    }

    @Override
    public MediaDetailClickListener getPlayHelper() {
        if (playHelper == null) {
            playHelper = new MediaDetailClickListener(fragment, getFeedlineConfig(), detailCallback);
        }
        return playHelper;
    }

    @Override
    @NonNull
    public MediaDoubleClickObserver getLikeManager() {
        if (likeManager == null) {
            // Wraps a new LikeActionsImpl once, so the @NonNull getter never returns null after
            // the first call.
            likeManager = new MediaDoubleClickObserver(new LikeActionsImpl());
        }
        return likeManager;
    }


    @Override
    public View.OnClickListener getMediaClickListener() {
        if (mediaClickListener == null) {
            mediaClickListener = new CommentButtonListener(fragment, createInfoBinder(), getFeedlineConfig(), detailCallback);
        }
        return mediaClickListener;
    }

    @Override
    public View.OnClickListener getUserClickListener() {
        if (userClickListener == null) {
            // Receives this presenter, so the listener can reach the other presenter getters.
            userClickListener = new LikeButtonListener(fragment, this);
        }
        return userClickListener;
    }

    @Override
    public View.OnClickListener getShareClickListener() {
        if (shareClickListener == null) {
            // Also receives this presenter, along with the config read at creation time.
            shareClickListener = new ShareButtonListener(fragment, this, getFeedlineConfig());
        }
        return shareClickListener;
    }

    @Nullable
    @Override
    public PlayerController getMediaPlayer() {
        // No player at this level, so callers must handle null, as the annotation allows.
        return null;
    }
}
