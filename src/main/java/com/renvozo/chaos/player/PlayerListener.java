package com.renvozo.chaos.player;

/**
 * This is a simple pack of all related player listener interface.
 * So that developers could query to most observable interface.
 */
public interface PlayerListener extends PlaybackListener {
}
