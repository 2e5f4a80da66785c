package com.renvozo.core;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in place. Done in Java: two box passes in each direction, which weigh pixels
 * like the stack blur's tent.
 */
public class StackBlurJNI {

    /**
     * @return false when the bitmap cannot be blurred (null, recycled, immutable or radius < 1)
     */
    public static boolean blurBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || radius < 1) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] transposed = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, radius / 2);
        for (int pass = 0; pass < 2; pass++) {
            blurRows(pixels, transposed, w, h, r);
            blurRows(transposed, pixels, h, w, r);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    /**
     * Box-blurs each row of src (w x h) and writes the result transposed into dst (h x w).
     */
    private static void blurRows(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int out = src[row + Math.max(x - r, 0)];
                int in = src[row + Math.min(x + r + 1, w - 1)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
