/*
 * Wraps a MediaListSignalTower built by RecommendTowerFactory from the launch params. start
 * registers the tower and stop unregisters it. getPlayerTag exposes the tower's listId. Every
 * method tolerates a null tower.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.follow;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;
import com.renvozo.meipaimv.community.mediadetail2.section.media.recommend.RecommendTowerFactory;

public class MediaPlayHelper {
    private MediaListSignalTower presenter;

    public MediaPlayHelper(@NonNull LaunchParams params) {
        presenter = RecommendTowerFactory.createTower(params);
    }

    public String getPlayerTag() {
        // With no tower, the tag is the empty string rather than null.
        return presenter == null ? "" : presenter.listId;
    }

    public void start() {
        if (presenter != null) {
            presenter.register();
        }
    }

    public void stop() {
        if (presenter != null) {
            presenter.unregister();
        }
    }
}
