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
}
