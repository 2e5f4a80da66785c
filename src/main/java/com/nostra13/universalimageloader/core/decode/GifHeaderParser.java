package com.nostra13.universalimageloader.core.decode;

/**
 * Reads the header and frame table of GIF data (the parsing is Glide's gifdecoder).
 */
public class GifHeaderParser {

    private final com.bumptech.glide.gifdecoder.GifHeaderParser parser =
            new com.bumptech.glide.gifdecoder.GifHeaderParser();

    public GifHeaderParser setData(byte[] data) {
        parser.setData(data);
        return this;
    }

    public GifHeader parseHeader() {
        return new GifHeader(parser.parseHeader());
    }
}
