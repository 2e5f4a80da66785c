package com.nostra13.universalimageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.resize.BitmapCompressInfo;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of images, keyed by image uri.
 */
public interface DiskCache {

    File getDirectory();

    /**
     * @return the cached file of the image, or null when it is not cached
     */
    File get(String imageUri);

    boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

    boolean save(String imageUri, Bitmap bitmap, BitmapCompressInfo info) throws IOException;

    boolean save(String imageUri, byte[] bytes, IoUtils.CopyListener listener) throws IOException;

    boolean remove(String imageUri);

    void close();

    void clear();
}
