/*
 * Supplies BlockCanary with its configuration context; it overrides nothing, so the library
 * defaults apply.
 */
package com.renvozo.meipaimv.util.monitor.blockcanary;

import android.content.Context;

public class AppBlockCanaryContext extends com.github.moduth.blockcanary.BlockCanaryContext {
    private final Context context;

    public AppBlockCanaryContext(Context context) {
        this.context = context;
    }
}
