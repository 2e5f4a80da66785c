/*
 * Supplies GifDecoder with one reusable mutable Bitmap. obtain hands back the held bitmap when its
 * size matches and otherwise replaces it, and release(Bitmap) makes the returned frame the next
 * candidate. Byte arrays come from the held field only when it is long enough, and int arrays are
 * new on every call.
 */
package com.nostra13.universalimageloader.core.provider;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.decode.GifDecoder;

/**
 * 自定义的Bitmap提供者，用于提供本身的Bitmap或byte[]，
 * 使用此提供者，在解码的时候，只需分配一次Bitmap和byte[]，节省了时间和空间
 */

public class CustomBitmapProvider implements GifDecoder.BitmapProvider {

    Bitmap bitmapCopy;
    byte[] data;

    DisplayImageOptions mOptions;


    /**
     * When a seed bitmap is given, options must be non-null, because its decoding config is read
     * to make the mutable copy.
     */
    public CustomBitmapProvider(Bitmap bitmap,DisplayImageOptions options) {
        mOptions = options;
        if(bitmap != null) {
            bitmapCopy = bitmap.copy(mOptions.getDecodingOptions().inPreferredConfig, true);
        }
    }

    public CustomBitmapProvider() {
    }

    public CustomBitmapProvider(DisplayImageOptions mOptions) {
        this.mOptions = mOptions;
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        Bitmap copy = bitmapCopy;
        // Reuse needs an exact width and height match, e.g. a held 100×80 bitmap is replaced when
        // 120×80 is asked for; the requested config is not compared.
        if (copy == null || copy.getWidth() != width || copy.getHeight()!=height) {
            Bitmap result = Bitmap.createBitmap(width, height, config);
            if (result != null) {
                if (mOptions != null) {
                    bitmapCopy = result.copy(mOptions.getDecodingOptions().inPreferredConfig, true);
                } else {
                    bitmapCopy = result.copy(config, true);
                }
                // The temporary bitmap is recycled once copied, so only the mutable copy is kept
                // and returned.
                result.recycle();
            }
        }
        return bitmapCopy;
    }

    @Override
    public byte[] obtainByteArray(int size) {
        byte[] result = data;
        if (result == null || data.length < size) {
            result = new byte[size];
        }
        return result;
    }

    @Override
    public int[] obtainIntArray(int size) {
        return new int[size];
    }

    @Override
    public void release(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {//保留此bitmap以便复用
            bitmapCopy = bitmap;
        }
    }

    @Override
    public void release(byte[] bytes) {
        data = null;
    }

    @Override
    public void release(int[] array) {
    }
}
