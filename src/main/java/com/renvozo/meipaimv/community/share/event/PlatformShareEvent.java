package com.renvozo.meipaimv.community.share.event;

/**
 * Outcome of a share run by an outside platform: the platform number, the result (1 success,
 * 2 failure, 3 cancel) and the platform's message, which may be null.
 */
public class PlatformShareEvent {
    private final int platform;
    private final int result;
    private final String message;

    public PlatformShareEvent(int platform, int result, String message) {
        this.platform = platform;
        this.result = result;
        this.message = message;
    }

    public int getPlatform() {
        return platform;
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
