/*
 * Supplies GifDecoder with bitmaps drawn from a small pool that release(Bitmap) fills, creating a
 * new bitmap when the pool is empty or hands back a recycled one. Byte arrays come from the held
 * field when long enough, and int arrays are always new.
 */
package com.nostra13.universalimageloader.core.provider;

import android.graphics.Bitmap;
import android.support.v4.util.Pools;

import com.nostra13.universalimageloader.core.decode.GifDecoder;

/**
 * 自定义的Bitmap提供者，带有池的概念
 */

public class CustomBitmapProviderPool implements GifDecoder.BitmapProvider {

    BitmapPool mBitmapPool;
    byte[] data;

    public CustomBitmapProviderPool() {
        mBitmapPool = new BitmapPool();
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        // A pooled bitmap is returned without checking it against the requested width, height or
        // config.
        Bitmap result = mBitmapPool.acquire();
        if (result == null||result.isRecycled()) {
            result = Bitmap.createBitmap(width, height, config);
        }
        return result;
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
        mBitmapPool.release(bitmap);
    }

    @Override
    public void release(byte[] bytes) {
        data = null;
    }

    @Override
    public void release(int[] array) {
    }

    class BitmapPool extends Pools.SimplePool<Bitmap>{

        public BitmapPool() {
            // Default capacity is two; releasing into a full pool drops the bitmap, and releasing
            // one already pooled throws IllegalStateException.
            super(2);
        }

        public BitmapPool(int poolSize) {
            super(poolSize);
        }
    }
}
