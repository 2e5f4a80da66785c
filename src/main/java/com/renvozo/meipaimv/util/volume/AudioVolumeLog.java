package com.renvozo.meipaimv.util.volume;

import android.util.Log;

import com.renvozo.meipaimv.util.debug.DebugConfig;

/**
 * Debug log of the volume window, written only in debug builds.
 */
final class AudioVolumeLog {

    private static final String TAG = "AudioVolume";

    private AudioVolumeLog() {
    }

    static void log(String message) {
        if (DebugConfig.isDebug()) {
            Log.d(TAG, message);
        }
    }
}
