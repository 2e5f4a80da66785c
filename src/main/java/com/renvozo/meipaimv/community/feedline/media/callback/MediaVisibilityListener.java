/*
 * Callback reporting that a child view has become visible or hidden.
 */
package com.renvozo.meipaimv.community.feedline.media.callback;

import android.view.View;

public interface MediaVisibilityListener {
    /**
     * 可视变化
     */
    void onVisibilityChanged(View child, boolean visible);
}
