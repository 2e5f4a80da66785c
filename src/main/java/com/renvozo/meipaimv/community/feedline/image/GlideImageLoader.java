/*
 * Loads a photo path into an ImageView with Glide, first binding the view to the fragment's Glide
 * lifecycle when the fragment is GlideAware.
 */
package com.renvozo.meipaimv.community.feedline.image;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.feedline.listener.FeedlineImageLoader;
import com.renvozo.meipaimv.glide.lifecycle.GlideAware;
import com.renvozo.meipaimv.glide.lifecycle.GlideBinder;
import com.renvozo.meipaimv.util.ActivityUtils;

public class GlideImageLoader implements FeedlineImageLoader {

    private BaseFragment fragment;

    public GlideImageLoader(@Nullable BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void loadImage(@NonNull ImageView imageView, @Nullable String photoPath) {
        if (fragment != null && fragment instanceof GlideAware) {
            GlideBinder.bind((GlideAware) fragment, imageView);
        }

        Context context = imageView.getContext();
        // The load is skipped entirely when ActivityUtils reports the view's context as invalid.
        // Otherwise the request is scoped to the fragment when there is one, or else to the view's
        // context, and only the decoded resource is cached on disk (DiskCacheStrategy.RESOURCE).
        if (ActivityUtils.isContextValid(context)) {
            (fragment != null ? Glide.with(fragment) : Glide.with(context))
                    .load(photoPath)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .into(imageView);
        }
    }
}
