/*
 * Glide's WebP path starts here. handles() peeks at the first bytes without moving the buffer.
 * decode() copies the remaining bytes and passes them to the byte-array decode, which the stream
 * decoder also calls. That decode reads only the image bounds, picks a power-of-two sample size
 * from them, decodes the frame, and wraps the frame and the file bytes in a WebpResource. The
 * resource reports their combined size and returns the frame to the bitmap pool on recycle.
 */
package com.renvozo.meipaimv.glide.webp.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.nio.ByteBuffer;

/**
 * Decodes WebP data into a {@link WebpImage}: the first frame, scaled down by a power of two
 * while it is still at least the requested size. Data that is not WebP is left to the other
 * decoders.
 */
public class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, WebpImage> {

    /**
     * The pool each decoded frame goes back to when its resource is recycled.
     */
    private final BitmapPool bitmapPool;

    public ByteBufferBitmapDecoder(Context context, ArrayPool arrayPool, BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
        // A duplicate has its own position, so reading the header leaves the source buffer where
        // Glide expects it for decode.
        ByteBuffer header = source.duplicate();
        // With fewer than 12 bytes the array is shorter, and isWebp then returns false because of
        // the length it is given.
        byte[] bytes = new byte[Math.min(12, header.remaining())];
        header.get(bytes);
        return WebpImage.isWebp(bytes, bytes.length);
    }

    @Nullable
    @Override
    public Resource<WebpImage> decode(@NonNull ByteBuffer source, int width, int height, @NonNull Options options) {
        byte[] data = new byte[source.remaining()];
        // The copy goes through a duplicate, so the source keeps its position.
        source.duplicate().get(data);
        return decode(data, width, height);
    }

    @Nullable
    Resource<WebpImage> decode(byte[] data, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass fills only outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        // Doubling stops before either side would drop below the request: 1000x800 asked at
        // 200x150 gives 2, then 4 (250x200), and 8 fails since 125 < 200. A zero or negative
        // requested size keeps a sample size of 1.
        while (width > 0 && height > 0 && bounds.outWidth / (decodeOptions.inSampleSize * 2) >= width
                && bounds.outHeight / (decodeOptions.inSampleSize * 2) >= height) {
            decodeOptions.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        // Null when BitmapFactory cannot decode the data, so Glide moves on to another decoder or
        // reports a failure.
        return bitmap == null ? null : new WebpResource(new WebpImage(data, bitmap), bitmapPool);
    }

    /**
     * Gives the frame back to Glide's bitmap pool when the image is no longer used.
     */
    private static final class WebpResource implements Resource<WebpImage> {
        private final WebpImage image;
        private final BitmapPool bitmapPool;

        WebpResource(WebpImage image, BitmapPool bitmapPool) {
            this.image = image;
            this.bitmapPool = bitmapPool;
        }

        @NonNull
        @Override
        public Class<WebpImage> getResourceClass() {
            return WebpImage.class;
        }

        @NonNull
        @Override
        public WebpImage get() {
            return image;
        }

        @Override
        public int getSize() {
            // Counts both the kept file bytes and the frame's pixels against the memory cache.
            return image.getData().length + image.getFirstFrame().getByteCount();
        }

        @Override
        public void recycle() {
            // Only the frame is pooled; the byte array is left to the garbage collector.
            bitmapPool.put(image.getFirstFrame());
        }
    }
}
