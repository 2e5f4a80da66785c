/*
 * Fans pager events out to a set of registered PageChangeListeners: ContentPagerController feeds
 * the three callbacks, and the owning fragment clears the set when its view goes. Adding null is
 * ignored, and adding a listener twice keeps one entry because the set is a HashSet.
 */
package com.renvozo.meipaimv.community.main.section.content;

import android.support.v4.view.ViewPager;

import java.util.HashSet;
import java.util.Set;

public class PageChangeDispatcher implements PageChangeListener {

    private final Set<PageChangeListener> listeners = new HashSet<>();
    /**
     * Guards only add and clear. The dispatch loops iterate the set directly, so listeners must
     * not be added or cleared from inside a callback.
     */
    private final Object lock = new Object();

    public void clearListeners() {
        synchronized (lock) {
            listeners.clear();
        }
    }

    @Override
    public void onPageSelected(ViewPager pager, int position) {
        // Delivery order follows HashSet iteration, not registration order.
        for (PageChangeListener listener: listeners) {
            listener.onPageSelected(pager, position);
        }
    }

    @Override
    public void onPageScrolled(ViewPager pager, int position, float offset, int offsetPixels) {
        for (PageChangeListener listener: listeners) {
            listener.onPageScrolled(pager, position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(ViewPager pager, int state) {
        for (PageChangeListener listener: listeners) {
            listener.onPageScrollStateChanged(pager, state);
        }
    }

    public void addListener(PageChangeListener listener) {
        if (listener != null) {
            synchronized (lock) {
                listeners.add(listener);
            }
        }
    }
}
