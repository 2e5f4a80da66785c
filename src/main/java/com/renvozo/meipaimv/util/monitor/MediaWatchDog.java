/*
 * Prefixes each debug or warning log line with the media id given at construction, under one fixed
 * tag, so that messages about a single media item can be grouped.
 */
package com.renvozo.meipaimv.util.monitor;

import com.renvozo.library.optimus.log.L;

public class MediaWatchDog {
    private static final String DOG_TAG = "MediaWatchDog";
    public final long mediaId;

    public MediaWatchDog(long mediaId) {
        this.mediaId = mediaId;
    }

    public void logInfo(String msg) {
        // Same gate as PlayerWatchDog: L.getLogLevel() must be below 6 and msg non-null.
        if (L.getLogLevel() < 6) {
            if (msg != null) {
                L.debug(DOG_TAG, "mediaId=" + mediaId + " : " + msg);
            }
        }
    }

    public void logWarn(String msg) {
        // Same gate as logInfo, but the line is written at warning level.
        if (L.getLogLevel() < 6) {
            if (msg != null) {
                L.warn(DOG_TAG, "mediaId=" + mediaId + " : " + msg);
            }
        }
    }

}
