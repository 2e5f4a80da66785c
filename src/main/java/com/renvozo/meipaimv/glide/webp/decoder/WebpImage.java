package com.renvozo.meipaimv.glide.webp.decoder;

import android.graphics.Bitmap;

/**
 * A decoded WebP file: the file's bytes (kept for the disk cache) and its first frame.
 */
public class WebpImage {

    private final byte[] data;
    private final Bitmap firstFrame;

    WebpImage(byte[] data, Bitmap firstFrame) {
        this.data = data;
        this.firstFrame = firstFrame;
    }

    byte[] getData() {
        return data;
    }

    Bitmap getFirstFrame() {
        return firstFrame;
    }

    /**
     * True when the header reads "RIFF" ???? "WEBP". At least 12 bytes are needed.
     */
    static boolean isWebp(byte[] header, int length) {
        return length >= 12 && header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
                && header[8] == 'W' && header[9] == 'E' && header[10] == 'B' && header[11] == 'P';
    }
}
