package com.renvozo.meipaimv.glide.lifecycle;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Ties an image view to a {@link GlideAware} page: when the view leaves the window, its pending
 * or finished request is cleared through the page's RequestManager, so list rows do not keep
 * images or loads alive. A view is bound to one page at a time; binding again moves it.
 */
public final class GlideBinder {

    private static final Map<View, GlideAware> BOUND = new WeakHashMap<View, GlideAware>();

    private static final View.OnAttachStateChangeListener CLEAR_ON_DETACH = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            GlideAware aware = BOUND.get(v);
            if (aware != null && aware.getRequestManager() != null) {
                aware.getRequestManager().clear(v);
            }
        }
    };

    private GlideBinder() {
    }

    public static void bind(GlideAware aware, View view) {
        if (aware == null || view == null) {
            return;
        }
        if (BOUND.put(view, aware) == null) {
            view.addOnAttachStateChangeListener(CLEAR_ON_DETACH);
        }
    }

    public static void bindGlide(GlideAware aware, View view) {
        bind(aware, view);
    }
}
