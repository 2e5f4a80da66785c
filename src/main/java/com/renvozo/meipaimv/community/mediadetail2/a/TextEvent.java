/*
 * Pairs a string with an Action marker. Each of the three nested actions carries the MediaData
 * that was updated, selected or deleted.
 */
package com.renvozo.meipaimv.community.mediadetail2.a;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;

public class TextEvent {

    public final String text;
    public final Action listener;

    public TextEvent(String text, @NonNull Action listener) {
        this.text = text;
        this.listener = listener;
    }

    /**
     * Empty marker, so the payload can be reached only by checking which nested class listener is.
     */
    public interface Action {

    }

    public static class MediaUpdatedEvent implements Action {

        public final MediaData media;

        public MediaUpdatedEvent(@NonNull final MediaData media) {
            this.media = media;
        }
    }

    public static class MediaSelectedEvent implements Action {

        public final MediaData media;

        public MediaSelectedEvent(@NonNull final MediaData media) {
            this.media = media;
        }
    }

    public static class MediaDeletedEvent implements Action {

        public final MediaData media;

        public MediaDeletedEvent(@NonNull final MediaData media) {
            this.media = media;
        }
    }
}
