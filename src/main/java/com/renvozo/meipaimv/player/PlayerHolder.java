package com.renvozo.meipaimv.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Process-wide slot for a single player passed between views. restoreFromHolder either adopts or
 * stops it, and always empties the slot.
 */
public class PlayerHolder {
    public static VideoPlayer player;
    private static Long pendingId = null;

    public static Long getPendingId() {
        return PlayerHolder.pendingId;
    }

    public static void setPendingId(Long pendingId) {
        PlayerHolder.pendingId = pendingId;
    }

    public static String getPlayerUrl() {
        return player != null ? player.getUrl() : null;
    }

    public static boolean isPlayerLive() {
        return player != null ? player.isLive() : false;
    }

    public static boolean hasPlayableUrl() {
        // A live player never counts as having a playable URL.
        return player != null && !TextUtils.isEmpty(player.getUrl()) && !isPlayerLive();
    }

    /**
     * Stops the player. clear() below only drops the reference and also resets the pending id.
     */
    public static void stopAndClear() {
        if (player != null) {
            player.stopPlayback();
            player = null;
        }
    }

    @Nullable
    public static VideoPlayer getPlayer() {
        return player;
    }

    public static void clear() {
        player = null;
        setPendingId(null);
    }

    private static Long playingMediaId = null;

    /**
     * Id of the media the shared player plays, or null when not known.
     */
    public static Long getPlayingMediaId() {
        return playingMediaId;
    }

    public static void setPlayingMediaId(Long mediaId) {
        playingMediaId = mediaId;
    }

    public static String getPlayingVideoUrl() {
        return getPlayerUrl();
    }

    /**
     * A live player is never handed over to another view.
     */
    public static boolean isReuseDisabled() {
        return isPlayerLive();
    }

    public static boolean isUserPaused() {
        return player != null && player.isPaused();
    }

    /**
     * True while a handed-over player is playing: the page it came from must not pause it.
     */
    public static boolean shouldKeepPlaying() {
        return player != null && player.isPlaying();
    }

    public static void release() {
        stopAndClear();
    }
}
