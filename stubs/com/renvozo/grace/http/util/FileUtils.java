/* Stand-in for the grace HTTP client's file helpers. */
package com.renvozo.grace.http.util;

import java.io.File;

public class FileUtils {
    /**
     * Makes the directory and any missing parents; true if it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
