/*
 * Keeps every child that has margin layout params at one shared top and bottom margin.
 * setChildTopBottomMargin stores the value and reapplies it to the current children, and
 * onViewAdded applies it to each new child. Because of this, children may be added before or after
 * the margin is set. Until a margin is set it is 0.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical row of fixed child views, each kept apart by the same top and bottom margin.
 */
public class FixedViewsLayout extends LinearLayout {
    private int childTopBottomMargin;

    public FixedViewsLayout(Context context) {
        this(context, null);
    }

    public FixedViewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Applies to the children present now and to those added later.
     */
    public void setChildTopBottomMargin(int margin) {
        childTopBottomMargin = margin;
        for (int i = 0; i < getChildCount(); i++) {
            applyMargin(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        applyMargin(child);
    }

    private void applyMargin(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            MarginLayoutParams margins = (MarginLayoutParams) params;
            // Params are changed and set again only when a margin differs, since setLayoutParams
            // asks for a new layout. Children whose params carry no margins are left alone.
            if (margins.topMargin != childTopBottomMargin || margins.bottomMargin != childTopBottomMargin) {
                margins.topMargin = childTopBottomMargin;
                margins.bottomMargin = childTopBottomMargin;
                child.setLayoutParams(margins);
            }
        }
    }
}
