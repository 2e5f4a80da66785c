/*
 * Turns string paths into File objects, deletes trees depth first, and copies assets, strings and
 * serialized objects to files. Streams are closed in finally blocks. I/O failures come back as
 * false or null rather than as exceptions.
 */
package com.renvozo.library.util.file;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.util.io.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * File helpers: existence checks, recursive deletes, copies and small reads/writes.
 */
public class FileUtils {

    public static File getFile(String path) {
        // TextUtils.isEmpty treats null and "" alike. The methods that go through here therefore
        // return false or null, or do nothing, for either value.
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    public static boolean isFileExists(String path) {
        File file = getFile(path);
        return file != null && file.exists();
    }

    /**
     * A local file is valid when it exists and is not empty.
     */
    public static boolean isLocalFileValid(String path) {
        File file = getFile(path);
        // isFile rules out directories, and a file of length 0 counts as invalid.
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * Deletes the content of a directory; the directory (or a plain file) itself only when
     * deleteSelf is true.
     */
    public static void deleteDirectory(File dir, boolean deleteSelf) {
        // deleteDirectory and delete call each other. Deleting a child first clears that child's
        // own content and then removes the child.
        if (dir == null || !dir.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so a file skips the loop and is deleted only
        // when deleteSelf is true.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (deleteSelf) {
            // File.delete removes a directory only once it is empty, which is why this comes after
            // the children.
            dir.delete();
        }
    }

    public static void delete(File file) {
        deleteDirectory(file, true);
    }

    public static void deleteFile(String path) {
        File file = getFile(path);
        if (file != null) {
            delete(file);
        }
    }

    public static boolean copyAssetFile(Context context, String assetName, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            // FileOutputStream creates the destination or truncates an existing one.
            out = new FileOutputStream(destPath);
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    public static boolean writeString(String content, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The whole string is encoded as UTF-8 and replaces any earlier content of the file.
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            StreamUtils.closeQuietly(out);
        }
    }

    public static boolean writeObject(Serializable obj, String path) {
        ObjectOutputStream out = null;
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(path);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(obj);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Closing out also closes fileOut. Closing fileOut again covers the case where the
            // ObjectOutputStream constructor failed and out is still null.
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(fileOut);
        }
    }

    public static Serializable readObject(String path) {
        // A missing path, or a null or empty one, returns null before any stream is opened.
        if (!isFileExists(path)) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(path);
            in = new ObjectInputStream(fileIn);
            // Catching Exception turns I/O errors, a corrupt stream and an unknown class alike
            // into null.
            return (Serializable) in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(fileIn);
        }
    }
}
