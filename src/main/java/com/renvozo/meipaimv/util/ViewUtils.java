/*
 * Every visibility setter goes through setVisibility, which skips null views and writes only when
 * the value changes; show, hide and hideView are aliases of the setters. releaseView and
 * releaseViews call each other, clearing image drawables depth-first through nested containers
 * before each container's children are removed.
 */
package com.renvozo.meipaimv.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Null-safe view helpers: visibility setters that skip a null view, and release calls that drop
 * what a container holds.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    private static void setVisibility(View view, int visibility) {
        // hide and hideView use GONE, not INVISIBLE, so the view also gives up its layout space.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisible(View view) {
        setVisibility(view, View.VISIBLE);
    }

    public static void setInvisible(View view) {
        setVisibility(view, View.INVISIBLE);
    }

    public static void setGone(View view) {
        setVisibility(view, View.GONE);
    }

    public static void show(View view) {
        setVisible(view);
    }

    public static void hide(View view) {
        setGone(view);
    }

    public static void hideView(View view) {
        setGone(view);
    }

    public static void setMaxHeight(TextView view, int maxHeight) {
        if (view != null) {
            view.setMaxHeight(maxHeight);
        }
    }

    /**
     * Drops the view's image, and for a container everything in it.
     */
    public static void releaseView(View view) {
        // Null views and views that are neither ImageView nor ViewGroup are left as they are.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            releaseViews((ViewGroup) view);
        }
    }

    public static void releaseViews(ViewGroup group) {
        if (group == null) {
            return;
        }
        // Children are released before removeAllViews, because after it getChildCount is 0 and no
        // child would be reached.
        for (int i = 0; i < group.getChildCount(); i++) {
            releaseView(group.getChildAt(i));
        }
        group.removeAllViews();
    }
}
