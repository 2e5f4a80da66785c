/*
 * Writes a decoded WebP to Glide's disk cache as the unchanged file bytes that were kept on the
 * image. A failed write is reported by returning false, and the stream is closed in every case.
 */
package com.renvozo.meipaimv.glide.webp.decoder;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Puts a decoded WebP into Glide's disk cache as the original file bytes.
 */
public class WebpImageEncoder implements ResourceEncoder<WebpImage> {

    @NonNull
    @Override
    public EncodeStrategy getEncodeStrategy(@NonNull Options options) {
        // SOURCE tells Glide that the cached data is the original source, not a transformed
        // result.
        return EncodeStrategy.SOURCE;
    }

    @Override
    public boolean encode(@NonNull Resource<WebpImage> data, @NonNull File file, @NonNull Options options) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data.get().getData());
            return true;
        } catch (IOException e) {
            // A write error returns false, so Glide does not keep this cache entry.
            return false;
        } finally {
            // The stream is null if opening the file threw, and errors on close are ignored
            // because the result is already decided.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
