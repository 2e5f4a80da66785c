/*
 * Hides the bottom divider on the adapter's last basic item and shows it on every other row,
 * treating the bound int as the row position.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;
import com.renvozo.support.widget.BaseRecyclerAdapter;

/**
 * 评论列表底部分割线
 */
public class BottomDividerHolder extends BaseCommentHolder {

    private final View divider;
    private final BaseRecyclerAdapter adapter;

    public BottomDividerHolder(@NonNull View itemView,
                               @NonNull BaseRecyclerAdapter adapter) {
        this.divider = itemView.findViewById(R.id.comment_bottom_divider);
        this.adapter = adapter;
    }

    @Override
    public void bind(final int position, @Nullable CommentData data) {
        // With 5 basic items, position 4 gets INVISIBLE, which keeps the divider's space in the
        // layout. With no items the target is -1, so no position matches.
        if (position == adapter.getBasicItemCount() - 1) {
            ViewUtils.setVisibilityIfChanged(this.divider, View.INVISIBLE);
        } else {
            ViewUtils.setVisibilityIfChanged(this.divider, View.VISIBLE);
        }
    }
}
