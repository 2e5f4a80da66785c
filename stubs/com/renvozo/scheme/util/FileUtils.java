/* Stand-in for the scheme library's file helpers. */
package com.renvozo.scheme.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    /** Whether the path names an existing, non-empty file. */
    public static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
