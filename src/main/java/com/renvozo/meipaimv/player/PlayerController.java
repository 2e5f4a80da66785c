package com.renvozo.meipaimv.player;

/**
 * The feed's media player as seen by its items.
 */
public interface PlayerController {

    /** The item at this position started playing. */
    void onPlayStart(int position);
}
