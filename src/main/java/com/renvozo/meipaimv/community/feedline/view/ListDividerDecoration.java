/*
 * Reserves a fixed gap below every RecyclerView item and leaves drawing to the default. The gap
 * height is read from a dimension resource into a static field that all instances share.
 */
package com.renvozo.meipaimv.community.feedline.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static int dividerHeight = 0;
    public ListDividerDecoration() {
        super();
        // Zero means not yet loaded, so the resource lookup runs only on the first construction
        // while the field stays zero.
        if (dividerHeight == 0) {
            dividerHeight = BaseApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.listview_divider_height);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
