package com.renvozo.meipaimv.util.monitor;

import com.renvozo.library.optimus.a.a_2;

/**
 * Adds mediaId to each log line, so lines for one media can be filtered.
 */
public class MediaWatchDog {
    private static final String DOG_TAG = "MediaWatchDog";
    public final long mediaId;

    public MediaWatchDog(long mediaId) {
        this.mediaId = mediaId;
    }

    public void logInfo(String msg) {
        // Same gate as PlayerWatchDog: a_2.a() must be below 6 and msg non-null.
        if (a_2.a() < 6) {
            if (msg != null) {
                a_2.a(DOG_TAG, "mediaId=" + mediaId + " : " + msg);
            }
        }
    }

    public void logWarn(String msg) {
        if (a_2.a() < 6) {
            if (msg != null) {
                a_2.c(DOG_TAG, "mediaId=" + mediaId + " : " + msg);
            }
        }
    }

}
