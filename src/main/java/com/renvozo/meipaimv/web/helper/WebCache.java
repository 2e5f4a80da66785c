/*
 * Stores the text of web responses as files in one cache directory, one file per URL. Each URL is
 * turned into a file name by FileNameEncoder. Reads and writes both get the directory from
 * getCacheDir and do nothing with files when it is unavailable.
 */
package com.renvozo.meipaimv.web.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.meipaimv.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WebCache {

    @Nullable
    public static String getCacheDir() {
        String dir = StoragePaths.getMpwebPath() + "/cache";
        File file = new File(dir);
        if (!file.exists() && !file.mkdir()) {
            return null;
        } else {
            return file.getAbsolutePath();
        }
    }

    /**
     * 读取缓存文件, 转化成字符串
     */
    @Nullable
    public static String readCache(@NonNull String url) {
        // The result is "" when there is no cache directory, null when the file is missing or
        // reading throws, and the file's text otherwise.
        String cache = null;
        String fileName = new FileNameEncoder().encode(url);

        String dir = getCacheDir();
        if (TextUtils.isEmpty(dir)) {
            cache = "";
        } else {
            String filePath = dir + "/" + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    cache = com.renvozo.library.util.io.StreamUtils.readString(in);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return cache;
    }

    /**
     * When no cache directory is available, nothing is written. Otherwise deleteDirectory is run
     * on the target path before the new content is written there.
     */
    public static void writeCache(@NonNull String url, @NonNull String content) {
        String fileName = new FileNameEncoder().encode(url);

        String dir = getCacheDir();
        if (!TextUtils.isEmpty(dir)) {
            String filePath = dir + "/" + fileName;
            File file = new File(filePath);
            com.renvozo.library.util.file.FileUtils.deleteDirectory(file, false);
            com.renvozo.library.util.file.FileUtils.writeString(content, filePath);
        }
    }
}
