package com.renvozo.meipaimv.util.monitor;

import com.renvozo.library.optimus.a.a_2;

public class PlayerWatchDog {
    private long startTime = 0;

    public PlayerWatchDog() {
        // The creation time also tags every log line from this instance, so two instances created
        // in the same millisecond share a tag.
        this.startTime = System.currentTimeMillis();
    }

    public void logInfo(String msg) {
        if (this.startTime > 0L) {
            // Logs only when a_2.a() is below 6 and msg is non-null.
            if (a_2.a() < 6) {
                if (msg != null) {
                    a_2.a("MTPlayerDog", "uniqueId[" + this.startTime + "]: " + msg);
                }
            }
        }
    }

    public void logWarn(String msg) {
        if (this.startTime > 0L) {
            if (a_2.a() < 6) {
                if (msg != null) {
                    a_2.c("MTPlayerDog", "uniqueId=" + this.startTime + " : " + msg);
                }
            }
        }
    }
}
