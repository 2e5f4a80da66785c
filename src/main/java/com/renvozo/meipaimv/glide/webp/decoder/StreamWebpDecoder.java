/*
 * Adapts the byte-array WebP decode to InputStream sources. handles() marks the stream, reads up
 * to 12 header bytes and resets it, so the data is still there for decode. decode() drains the
 * whole stream into memory through a pooled buffer, then passes the bytes to the
 * ByteBufferBitmapDecoder's decode. The pooled buffer goes back to the array pool even when
 * reading throws.
 */
package com.renvozo.meipaimv.glide.webp.decoder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a WebP stream to its end, with a buffer from Glide's array pool, and decodes it like the
 * ByteBuffer decoder does.
 */
public class StreamWebpDecoder implements ResourceDecoder<InputStream, WebpImage> {

    private final ByteBufferBitmapDecoder byteBufferDecoder;
    private final ArrayPool arrayPool;

    public StreamWebpDecoder(ByteBufferBitmapDecoder byteBufferDecoder, ArrayPool arrayPool) {
        this.byteBufferDecoder = byteBufferDecoder;
        this.arrayPool = arrayPool;
    }

    /**
     * Peeks at the header; Glide hands decoders streams that support mark and reset.
     */
    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
        // Without mark and reset, peeking would consume bytes, so such a stream is declined rather
        // than spoiled.
        if (!source.markSupported()) {
            return false;
        }
        byte[] header = new byte[12];
        source.mark(header.length);
        int read = 0;
        try {
            int count;
            // A single read may return fewer bytes than asked, so the loop keeps reading until it
            // has 12 or the stream ends.
            while (read < header.length && (count = source.read(header, read, header.length - read)) > 0) {
                read += count;
            }
        } finally {
            // Reset in finally, so the stream is rewound even if a read throws.
            source.reset();
        }
        // If the stream ended early, read is under 12 and the check fails.
        return WebpImage.isWebp(header, read);
    }

    @Nullable
    @Override
    public Resource<WebpImage> decode(@NonNull InputStream source, int width, int height, @NonNull Options options)
            throws IOException {
        byte[] buffer = arrayPool.get(ArrayPool.STANDARD_BUFFER_SIZE_BYTES, byte[].class);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int count;
            while ((count = source.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The buffer goes back to the pool on success or on an exception, so the pool does not
            // lose it.
            arrayPool.put(buffer);
        }
        // The whole file is held in memory, because the decoder needs two passes over the same
        // bytes.
        return byteBufferDecoder.decode(out.toByteArray(), width, height);
    }
}
