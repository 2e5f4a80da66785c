package com.renvozo.meipaimv.community.feedline.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the feed's video views: a RelativeLayout that knows whether its play button shows.
 */
public abstract class BaseMediaRelativeLayout extends RelativeLayout {

    public BaseMediaRelativeLayout(Context context) {
        super(context);
    }

    public BaseMediaRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract boolean isPlayButtonShowing();
}
