package com.renvozo.meipaimv.player;

/**
 * How a video is played: through the local caching proxy, as a live stream, as a live replay,
 * or from a file being downloaded.
 */
public enum PLVideoType {
    PROXY,
    LIVE,
    PLAYBACK,
    DOWNLOAD
}
