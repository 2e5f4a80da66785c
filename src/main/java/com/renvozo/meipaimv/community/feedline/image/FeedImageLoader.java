/*
 * Loads feed cover images into DynamicHeightImageView cells for a fragment and sizes those cells
 * by a height ratio. onItemClick ties the image to the fragment's Glide lifecycle when the
 * fragment is GlideAware, then calls loadImage. loadImage shows a colour or placeholder drawable
 * first and hands both a local path and a URL to GlideLoader.loadWithFallback.
 */
package com.renvozo.meipaimv.community.feedline.image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.listener.FeedItemListener;
import com.renvozo.meipaimv.community.feedline.utils.MediaCompat;
import com.renvozo.meipaimv.glide.GlideLoader;
import com.renvozo.meipaimv.glide.lifecycle.GlideAware;
import com.renvozo.meipaimv.glide.lifecycle.GlideBinder;
import com.renvozo.meipaimv.widget.staggeredgrid.DynamicHeightImageView;

public class FeedImageLoader implements FeedItemListener {
    private BaseFragment fragment;
    protected final int cornerMargin;
    private Drawable placeholder;

    public FeedImageLoader(BaseFragment fragment){
        this(fragment, true);
    }

    public FeedImageLoader(BaseFragment fragment, boolean hasCornerMargin){
        this.fragment = fragment;
        // The value passed to GlideLoader.loadWithFallback is 7 dp converted to pixels when
        // hasCornerMargin is true, and 0 otherwise.
        cornerMargin = hasCornerMargin ? DisplayUtils.dipToPx(7f) : 0;
        placeholder = BaseApplication.getApplication().getResources().getDrawable(R.drawable.multi_columns_feed_bg);
    }

    protected void loadImage(DynamicHeightImageView image, View extarView, String photoUrl, final String localPath, String colorStr){
        Drawable initDrawable;
        // A non-empty colorStr must be in a format Color.parseColor accepts, such as #RRGGBB, or
        // it throws IllegalArgumentException; an empty or null value falls back to the shared
        // placeholder.
        if (!TextUtils.isEmpty(colorStr)) {
            initDrawable = new ColorDrawable(Color.parseColor(colorStr));
        }else {
            initDrawable = placeholder;
        }

        // The initial drawable is set directly only when GlideLoader.isValid(fragment) holds, and
        // the same drawable is also passed to the load call.
        if (GlideLoader.isValid(fragment)) {
            image.setImageDrawable(initDrawable);
        }
        GlideLoader.loadWithFallback(fragment, localPath, photoUrl,
                image, initDrawable, cornerMargin, true);
    }
    @Override
    public void onItemClick(DynamicHeightImageView image, View extarView, String photoUrl, final String localPath, String colorStr, int position) {
        if (fragment instanceof GlideAware) {
            GlideBinder.bind((GlideAware)fragment, image);
        }
        loadImage(image, extarView, photoUrl, localPath, colorStr);
    }

    @Override
    public void onImageClick(DynamicHeightImageView image, String heightRating, int position) {
        MediaCompat.setImageHeightRatio(image, heightRating, true);

    }
}
