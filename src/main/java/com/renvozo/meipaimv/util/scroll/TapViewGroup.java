package com.renvozo.meipaimv.util.scroll;

import android.view.View;

/**
 * A container that handles its own taps and scrolls the given view to the top on a double tap,
 * instead of getting a touch listener from ScrollUtils.
 */
public interface TapViewGroup {

    void setScrollView(View scrollView);

    void setScrollToTopListener(ScrollUtils.ScrollToTopListener listener);
}
