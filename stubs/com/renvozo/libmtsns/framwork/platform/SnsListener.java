/* Stand-in for the share library's listener under its readable names; override what is needed. */
package com.renvozo.libmtsns.framwork.platform;

import com.renvozo.libmtsns.framwork.i.a_2;
import com.renvozo.libmtsns.framwork.response.SnsResponse;
import com.renvozo.libmtsns.framwork.result.SnsResult;

/**
 * Routes the three coded callbacks to readable hooks by casting the platform to SnsPlatform; every
 * hook except the SnsResponse one does nothing.
 */
public abstract class SnsListener implements com.renvozo.libmtsns.framwork.i.b {

    @Override
    public void a(a_2 platform, int action) {
        onStateChanged((SnsPlatform) platform, action);
    }

    @Override
    public void a(a_2 platform, int action, com.renvozo.libmtsns.framwork.b.b result, Object... others) {
        onResult((SnsPlatform) platform, action, (SnsResponse) result, others);
    }

    @Override
    public void a(a_2 platform, int action, int progress) {
        onProgress((SnsPlatform) platform, action, progress);
    }

    public void onStateChanged(SnsPlatform platform, int action) {
    }

    public void onResult(SnsPlatform platform, int action, SnsResponse response, Object... others) {
        onResult(platform, action, (SnsResult) response, others);
    }

    public void onResult(SnsPlatform platform, int action, SnsResult result, Object... others) {
    }

    /** The user cancelled (not reached here: the apps are missing, not cancelled). */
    public void onCancel(SnsPlatform platform, int action) {
    }

    public void onProgress(SnsPlatform platform, int action, int progress) {
    }
}
