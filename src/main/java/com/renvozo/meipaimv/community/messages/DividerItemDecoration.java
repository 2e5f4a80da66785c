/*
 * Item decoration that reserves a gap of the list divider height beneath every row and paints each
 * gap in two passes: a full-width background fill, then a divider line inset from both sides.
 * Sizes and colours are read from the application's resources once, when the decoration is
 * constructed.
 */
package com.renvozo.meipaimv.community.messages;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.community.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * getDimensionPixelOffset truncates the dimension to whole pixels, so onDraw paints exactly
     * the gap getItemOffsets reserves.
     */
    private int dividerHeight = BaseApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.listview_divider_height);
    private int sidePadding = DisplayUtils.dipToPx(10.0F);
    private int leftPadding = sidePadding;
    private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = BaseApplication.getApplication().getResources().getColor(R.color.white);
    private int dividerColor = BaseApplication.getApplication().getResources().getColor(R.color.colorebebeb);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every row, the last one included, gets dividerHeight of extra space below it, and onDraw
        // paints into that band.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        final int left = parent.getLeft() + leftPadding;
        // Example: a 1080px-wide list at 3x density has a sidePadding of 30px, so the line ends at
        // x=1050 while the background still spans the full width.
        final int right = parent.getMeasuredWidth() - sidePadding;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each band starts below the child's bottom edge plus its bottom margin; only children
            // currently attached to the list are visited.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            // Full-width background first, then the inset divider line over it
            dividerPaint.setColor(backgroundColor);
            canvas.drawRect(parent.getLeft(), top, parent.getMeasuredWidth(), bottom, dividerPaint);
            dividerPaint.setColor(dividerColor);
            canvas.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

}
