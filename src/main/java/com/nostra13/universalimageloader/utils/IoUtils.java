package com.nostra13.universalimageloader.utils;

import java.io.Closeable;

public class IoUtils {

    /**
     * Told of copy progress; returning false asks the copy to stop.
     */
    public interface CopyListener {
        boolean onBytesCopied(int current, int total);
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
