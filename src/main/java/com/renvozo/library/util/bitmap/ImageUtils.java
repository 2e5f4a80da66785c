/*
 * Thin wrappers around BitmapFactory and Bitmap. They decode a file, test whether a bitmap is
 * usable, cut out a rectangle, scale by one factor and write a compressed bitmap to a path.
 */
package com.renvozo.library.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.renvozo.library.util.io.StreamUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap loading, cropping, scaling and saving.
 */
public class ImageUtils {

    public static Bitmap loadBitmap(String path) {
        // Returns null when the file is missing or cannot be decoded, as BitmapFactory does.
        return BitmapFactory.decodeFile(path);
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static Bitmap cropBitmap(Bitmap src, int x, int y, int width, int height) {
        return Bitmap.createBitmap(src, x, y, width, height);
    }

    /**
     * Scales both sides by scale; the source is recycled when recycleSource is true.
     */
    public static Bitmap scaleBitmap(Bitmap src, float scale, boolean recycleSource) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // createBitmap may hand back the source itself when nothing changes. The source is
        // recycled only when a new bitmap was made; otherwise the returned bitmap would be
        // recycled too.
        if (recycleSource && result != src) {
            src.recycle();
        }
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 100 is ignored by lossless formats such as PNG. The stream is closed in
            // finally whether compress succeeds or not.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }
}
