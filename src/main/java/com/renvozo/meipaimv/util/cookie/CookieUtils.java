/*
 * Stores and loads Serializable objects as one file per name under a cookie directory in the
 * external cache, optionally inside a named subdirectory. writeCookie replaces any file of the
 * same name, and readCookie reads it back through FileUtils.
 */
package com.renvozo.meipaimv.util.cookie;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.util.file.FileUtils;
import com.renvozo.meipaimv.util.StoragePaths;

import java.io.File;
import java.io.Serializable;

public class CookieUtils {
    @NonNull
    private static String cookieDir() {
        return StoragePaths.getExternalCachePath() + "/cookie";
    }

    /**
     * 写Cookie
     */
    public static void writeCookie(Serializable obj, String name) {
        writeCookie(obj, name, null);
    }

    /**
     * 写Cokie
     */
    public static void writeCookie(Serializable obj, String name, String parent) {
        // A null or empty name writes nothing.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String dirName = cookieDir() + File.separator + (TextUtils.isEmpty(parent) ? "" : parent);
        new File(dirName).mkdirs();
        String file = dirName + File.separator + name;
        // The old file is deleted first, so a null obj simply removes the cookie.
        FileUtils.deleteFile(file);
        if (obj != null) {
            FileUtils.writeObject(obj, file);
        } else {
            FileUtils.deleteFile(file);
        }
    }


    public static Serializable readCookie(String name) {
        return readCookie(name, null);
    }

    /**
     * 读Cokie
     */
    public static Serializable readCookie(String name, String parent) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Builds the same name-under-parent location that writeCookie writes to, so a read finds
        // the matching cookie.
        String path = cookieDir() + (TextUtils.isEmpty(parent) ? "" : "/" + parent) + "/" + name;
        return FileUtils.readObject(path);
    }
}
