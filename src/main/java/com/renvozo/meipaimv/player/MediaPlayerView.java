package com.renvozo.meipaimv.player;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * A view that plays one media and can be started or resumed from outside.
 */
public interface MediaPlayerView {

    MediaBean getMediaBean();

    /** Whether playback was paused and can be resumed where it stopped. */
    boolean isResumed();

    void resumePlay();

    /**
     * @param resume continue from the paused position instead of from the start
     */
    void startPlay(boolean resume);
}
