/*
 * Loads a cropped cover image from coverPath into a feed cell through GlideLoader.loadCropped,
 * using multi_columns_feed_bg as the placeholder, and sizes the cell from a height ratio.
 */
package com.renvozo.meipaimv.community.feedline.image;

import android.support.annotation.NonNull;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.listener.FeedItemListener;
import com.renvozo.meipaimv.community.feedline.utils.MediaCompat;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

/**
 *
 * 封面图片加载
 *
 */
public class PlainFeedImageLoader implements FeedItemListener {
    private BaseFragment fragment;

    public PlainFeedImageLoader(@NonNull BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(DynamicHeightImageView image, View extarView, String coverPath, String coverPic, String colorStr, int position) {
        //加载封面图
        GlideLoader.loadCropped(fragment, coverPath, image, R.drawable.multi_columns_feed_bg, true);
    }

    @Override
    public void onImageClick(DynamicHeightImageView image, String heightRatio, int position) {
        // Passes false as the last flag to MediaCompat.setImageHeightRatio, unlike
        // FeedImageLoader, which passes true for the same call.
        MediaCompat.setImageHeightRatio(image, heightRatio, false);

    }
}
