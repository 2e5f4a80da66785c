/*
 * Holds one process-wide auto-play switch in a static field; it starts false, and reset returns it
 * to false.
 */
package com.renvozo.meipaimv.community.mediadetail2.player;

public class PlaybackFlag {
    private static boolean autoPlayEnabled = false;

    public static void reset() {
        autoPlayEnabled = false;
    }

    public static void setAutoPlayEnabled(boolean enabled) {
        autoPlayEnabled = enabled;
    }

    public static boolean getAutoPlayEnabled() {
        return autoPlayEnabled;
    }
}
