/*
 * Hides the top divider on the first row and shows it on every other row, treating the bound int
 * as the adapter position.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.comment.viewmodel.item;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.bean.CommentData;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;

/**
 * 评论列表顶部分割线
 */
public class TopDividerHolder extends BaseCommentHolder {

    private final View divider;

    public TopDividerHolder(@NonNull View itemView) {
        this.divider = itemView.findViewById(R.id.divider_comment_top);
    }

    @Override
    public void bind(final int position, @Nullable CommentData data) {
        // INVISIBLE rather than GONE keeps the divider's space in the layout on the first row.
        if (position == 0) {
            ViewUtils.setVisibilityIfChanged(this.divider, View.INVISIBLE);
        } else {
            ViewUtils.setVisibilityIfChanged(this.divider, View.VISIBLE);
        }
    }
}
