package com.renvozo.meipaimv.community.feedline.listener;

import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

/**
 * Feeds流中item事件监听
 */
public interface FeedItemListener {

    /**
     * 处理Feed item被点击的事件
     */
    void onItemClick(DynamicHeightImageView itemView, @Nullable View view, @Nullable String feed, @Nullable String source, @Nullable String keyword, int position);

    /**
     * 处理Feed item图片被点击的事件
     */
    void onImageClick(DynamicHeightImageView itemView, String feed, int position);

}
