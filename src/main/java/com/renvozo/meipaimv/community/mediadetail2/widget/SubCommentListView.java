/*
 * A vertical LinearLayout for reply rows. addItemView passes each row and its own layout params
 * straight to addView, in call order.
 */
package com.renvozo.meipaimv.community.mediadetail2.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 评论下方的子评论列表：子评论行与“更多回复”行自上而下排列
 */
public class SubCommentListView extends LinearLayout {

    public SubCommentListView(Context context) {
        this(context, null);
    }

    public SubCommentListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor goes through here too, so the view is vertical whichever
        // constructor builds it.
        setOrientation(VERTICAL);
    }

    public void addItemView(View itemView, LayoutParams params) {
        addView(itemView, params);
    }
}
