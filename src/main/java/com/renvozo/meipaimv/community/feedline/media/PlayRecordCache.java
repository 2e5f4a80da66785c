/*
 * Keeps a process-wide map from media id to the elapsedRealtime of its last play, and reports a
 * media as expired once expireHours have passed since then.
 */
package com.renvozo.meipaimv.community.feedline.media;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * 播放记录缓存，记录的播放时间超过时效（expireHours 小时）后视为过期
 */
public class PlayRecordCache {
    private static SparseArray<Long> playTimes = new SparseArray<>(11);

    private static float expireHours = 4;

    public static void reset() {
        expireHours = 4.0f;
        playTimes.clear();
    }

    public static void markPlayed(int mid) {
        try {
            playTimes.put(mid, SystemClock.elapsedRealtime());
        } catch (ArrayIndexOutOfBoundsException ignore) {
        }
    }

    public static boolean isExpired(int mid) {
        Long lastPlayTime = null;
        try {
            lastPlayTime = playTimes.get(mid, null);
        } catch (ArrayIndexOutOfBoundsException ignore) {
        }
        long now = SystemClock.elapsedRealtime();
        // Ids never marked are never expired; with 4 hours the limit is 14,400,000 ms.
        return lastPlayTime != null && lastPlayTime + (long) (expireHours * 60 * 60 * 1000) <= now;
    }
}
