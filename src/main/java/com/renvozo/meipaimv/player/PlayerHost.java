package com.renvozo.meipaimv.player;

import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * Adds to the playback contract what a host exposes: its position-bound media, its cover and
 * player views, and the state checked before playing.
 */
public interface PlayerHost extends PlaybackControl {
    int getVideoMode();

    boolean isAttached();

    void updateMedia(int position, MediaBean mediaBean);

    MediaBean getMediaBean();

    void setPlayWhenReady(boolean play);

    void refreshPlayer();

    @Nullable
    View getCoverView();

    @Nullable
    View getPlayerView();

    boolean isLoading();

    boolean checkCanPlay(boolean manualPlay);

    void setOnStartPlayListener(StartPlayListener startPlayListener);

    void setStatisticsPlayFrom(int from);

    boolean isPausedByUser();

    boolean isSelected();

    boolean isMuted();

    String getVideoPath();

    float getCurrentRation();

    int getViewVisibility();

    boolean isInForeground();

    Object getItem(int position);
}
