package com.renvozo.meipaimv.player;

/**
 * Process-wide player state.
 */
public final class PlayerManager {

    private PlayerManager() {
    }

    /**
     * Stops the shared player handed between pages and forgets what was playing.
     */
    public static void reset() {
        PlayerHolder.release();
        PlayerHolder.clear();
        PlayerHolder.setPlayingMediaId(null);
    }
}
