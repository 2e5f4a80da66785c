/*
 * Supplies a single click listener to callers that need one.
 */
package com.renvozo.meipaimv.community.feedline.presenter;

import android.view.View;

public interface ClickListenerProvider {
    View.OnClickListener getClickListener();
}
