/*
 * Logs player messages under one fixed tag and uses the construction time in milliseconds as an
 * identifier that groups the lines from one instance.
 */
package com.renvozo.meipaimv.util.monitor;

import com.renvozo.library.optimus.log.L;

public class PlayerWatchDog {
    private long startTime = 0;

    public PlayerWatchDog() {
        this.startTime = System.currentTimeMillis();
    }

    public void logInfo(String msg) {
        // startTime is set from the clock in the constructor, so this check passes for any
        // normally constructed instance.
        if (this.startTime > 0L) {
            // Logs only when L.getLogLevel() is below 6 and msg is non-null.
            if (L.getLogLevel() < 6) {
                if (msg != null) {
                    L.debug("MTPlayerDog", "uniqueId[" + this.startTime + "]: " + msg);
                }
            }
        }
    }

    public void logWarn(String msg) {
        if (this.startTime > 0L) {
            if (L.getLogLevel() < 6) {
                if (msg != null) {
                    L.warn("MTPlayerDog", "uniqueId=" + this.startTime + " : " + msg);
                }
            }
        }
    }
}
