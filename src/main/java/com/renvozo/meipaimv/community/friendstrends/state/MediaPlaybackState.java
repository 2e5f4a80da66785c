/*
 * Mutable holder for the media item tied to playback and a flag for whether it is playing.
 */
package com.renvozo.meipaimv.community.friendstrends.state;

import com.renvozo.meipaimv.bean.MediaBean;

public class MediaPlaybackState {

    private long mvId;

    private MediaBean media;

    private boolean playing;

    public MediaPlaybackState() {
    }

    public void setMvId(long mvId) {
        this.mvId = mvId;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public MediaBean getMedia() {
        return media;
    }


    /**
     * Clears the id and media but leaves the playing flag untouched, so callers reset that
     * separately.
     */
    public void reset() {
        setMvId(0);
        setMedia(null);
    }

}
