package com.renvozo.meipaimv.player;

import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * Adds to the playback contract what a host exposes: its position-bound media, its cover and
 * player views, and the state checked before playing.
 */
public interface PlayerHost extends PlaybackControl, MediaPlayerView {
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

    /** The value stored under this tag key, e.g. the repost the media came with. */
    Object getExtra(int key);

    @Nullable
    View getPlayIconView();

    boolean isPrepared();

    boolean isStarted();

    boolean isPlaying();

    boolean isStopped();

    boolean isComplete();

    /** Binds the media at this list position before it can be played. */
    void prepare(int position, MediaBean mediaBean);

    /** Gets the view ready to start by itself (auto-play) rather than on a tap. */
    void prepareForAutoPlay();

    void setAutoPlayed(boolean autoPlayed);

    /** Starts playing; false when it could not start. */
    boolean start();

    void resume();

    /**
     * Keeps a player that is already playing this media going in this view; false when it
     * cannot.
     */
    boolean keepPlaying();

    void stop();

    void stopPlayback();

    void reset();

    void release();

    /**
     * @param removePicture also drop the cover picture
     */
    void release(boolean removePicture);
}
