/*
 * Acts as a no-op base task: the copy callback always returns false, getLoadingUri returns null
 * and run does nothing.
 */
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.utils.IoUtils;

public class BaseLoadAndDisplayTask implements IoUtils.CopyListener, Runnable {

    @Override
    public boolean onBytesCopied(int current, int total) {
        return false;
    }

    String getLoadingUri() {
        return null;
    }

    @Override
    public void run() {}
}
