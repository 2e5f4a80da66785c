/*
 * Extends playback callbacks with one hook receiving a JSON record and its session id.
 */
package com.renvozo.chaos.report;

import com.renvozo.chaos.player.PlaybackListener;

public interface ReportListener extends PlaybackListener {
    void onRecord(String jsonValue, String sessionId);
}
