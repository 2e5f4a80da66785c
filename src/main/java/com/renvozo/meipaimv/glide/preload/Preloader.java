package com.renvozo.meipaimv.glide.preload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;

import java.util.List;

/**
 * What a list preloader asks its list: the items at an adapter position, a Glide request for an
 * item, and the size to load it at.
 */
public final class Preloader {

    private Preloader() {
    }

    public interface ItemProvider<T> {

        /** The items shown at this adapter position (usually one). */
        @NonNull
        List<T> getPreloadItems(int adapterPosition);

        /** The request to warm the cache with, or null to skip the item. */
        @Nullable
        RequestBuilder<?> getPreloadRequest(T item);
    }

    public interface SizeProvider<T> {

        /** {width, height} to load the item at, or null or an empty array to skip it. */
        @Nullable
        int[] getPreloadSize(T item, int adapterPosition, int itemPosition);
    }
}
