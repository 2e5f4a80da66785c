/*
 * An ImageView whose requestLayout drops every call, so changes to this view, such as a new image,
 * never start a layout pass through it.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NonRequestImageView extends ImageView {
    public NonRequestImageView(Context context) {
        super(context);
    }

    public NonRequestImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestLayout() {

    }
}
