package com.renvozo.meipaimv.community.feedline.media.callback;

import com.renvozo.meipaimv.player.PlayerHost;

/**
 * Told when the user has answered the mobile-network prompt of a player and chosen to go on:
 * first onNetworkMessage, then onPlayerReady with the player that may now play.
 */
public interface NetworkMessageListener {
    void onNetworkMessage();

    void onPlayerReady(PlayerHost playerHost);
}
