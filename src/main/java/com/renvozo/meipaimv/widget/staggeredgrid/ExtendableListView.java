package com.renvozo.meipaimv.widget.staggeredgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * Base of the staggered grid lists: an AbsListView that lays its children out itself. Scrolling
 * helpers treat it as a list that always jumps to the top.
 */
public abstract class ExtendableListView extends AbsListView {

    public ExtendableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
