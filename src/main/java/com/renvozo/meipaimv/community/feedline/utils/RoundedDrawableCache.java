/*
 * Decodes a drawable resource into a circular RoundedBitmapDrawable and caches it by resource id.
 * The same instance is handed to every caller until the cache evicts it.
 */
package com.renvozo.meipaimv.community.feedline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.LruCache;

public class RoundedDrawableCache {

    /**
     * Holds at most ten entries, counted per drawable rather than by byte size, and evicts the
     * least recently used.
     */
    private static final LruCache<Integer, RoundedBitmapDrawable> cache = new LruCache<Integer, RoundedBitmapDrawable>(10);

    @Nullable
    public static Drawable loadRoundedDrawable(Context ctx, int resId) {
        RoundedBitmapDrawable circularAvartar = cache.get(resId);
        if (circularAvartar == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 halves memory against ARGB_8888 but carries no alpha. Transparency outside
            // the circle comes from the drawable's circular clipping.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId, options);
            // When decoding fails, nothing is cached and null is returned, so the next call tries
            // to decode again.
            if (bitmap == null || bitmap.isRecycled()) {
                return circularAvartar;
            }
            circularAvartar = RoundedBitmapDrawableFactory.create(ctx.getResources(), bitmap);
            circularAvartar.setCircular(true);
            // Only successfully built drawables are stored.
            cache.put(resId, circularAvartar);
        }
        return circularAvartar;
    }
}
