package com.nostra13.universalimageloader.core.decode;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.nio.ByteBuffer;

/**
 * Decodes the frames of a GIF one after another (the decoding is Glide's StandardGifDecoder).
 * {@link #header} is null until data is set and again after {@link #clear()}.
 */
public class GifDecoder {

    /**
     * Hands the decoder the bitmaps and buffers it draws into, so they can be reused.
     */
    public interface BitmapProvider extends com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
    }

    public GifHeader header;

    private final StandardGifDecoder decoder;

    public GifDecoder(BitmapProvider provider) {
        decoder = new StandardGifDecoder(provider);
    }

    public void setData(GifHeader header, ByteBuffer data, int sampleSize) {
        decoder.setData(header.header, data, sampleSize);
        this.header = header;
    }

    public void advance() {
        decoder.advance();
    }

    public Bitmap getNextFrame() {
        return decoder.getNextFrame();
    }

    public int getNextDelay() {
        return decoder.getNextDelay();
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    public void resetFrameIndex() {
        decoder.resetFrameIndex();
    }

    public void clear() {
        header = null;
        decoder.clear();
    }
}
