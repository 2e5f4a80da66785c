/*
 * A Glide bitmap transformation that blurs a copy of each image in native code with the configured
 * radius. transform returns the blurred ARGB_8888 copy. It returns the input unchanged when the
 * radius is not positive, the copy is null or recycled, the native blur reports failure, or
 * anything throws.
 */
package com.renvozo.meipaimv.community.blur;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.renvozo.core.StackBlurJNI;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    /**
     * Fixed id bytes, fed to the disk cache key ahead of the radius.
     */
    private static final byte[] idBytes = "BlurTransform.1".getBytes(CHARSET);
    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if(radius > 0) {
            try {
                // copy(..., true) gives a mutable bitmap because the native blur writes pixels in
                // place; the blur never touches toTransform itself.
                Bitmap blurBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
                // The native call returns a boolean, and the copy is returned only when it is
                // true.
                if (blurBitmap != null && !blurBitmap.isRecycled() && StackBlurJNI.blurBitmap(blurBitmap, radius)) {
                    return blurBitmap;
                }
            } catch (Throwable e) {
            }
        }
        // A radius of 0 or less skips the copy entirely.
        return toTransform;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The cache key, equals and hashCode use the fixed id and the radius. Glide
        // therefore treats instances with different radii as different transformations.
        messageDigest.update(idBytes);
        // The radius goes in as 4 big-endian bytes; for example, radius 25 adds the bytes 00 00 00
        // 19.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // For example, radius 10 gives 31 times the id string's hash plus 10, so two instances
        // that are equal, because their radius matches, always hash alike.
        return 31 * "BlurTransform.1".hashCode() + radius;
    }
}
