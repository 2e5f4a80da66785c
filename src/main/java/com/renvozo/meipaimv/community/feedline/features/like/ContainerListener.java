/*
 * Receives a ViewGroup container through one callback once it is attached.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.view.ViewGroup;

public interface ContainerListener {

    void onContainerAttached(ViewGroup group);
}
