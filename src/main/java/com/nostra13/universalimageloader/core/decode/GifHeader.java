package com.nostra13.universalimageloader.core.decode;

/**
 * Parsed header of a GIF, as read by {@link GifHeaderParser}.
 */
public class GifHeader {

    final com.bumptech.glide.gifdecoder.GifHeader header;

    GifHeader(com.bumptech.glide.gifdecoder.GifHeader header) {
        this.header = header;
    }
}
