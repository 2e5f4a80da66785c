/*
 * Reads developer settings from Java properties files bundled under the app's assets dev_config
 * folder. openConfigAsset turns a relative path into an asset path through getConfigPath and opens
 * it with the application's AssetManager, returning null when the path is empty or the open fails.
 * getConfigValue loads that stream into a Properties object, looks up one key and closes the
 * stream, and falls back to the default whenever the file is missing or unreadable or lacks the
 * key.
 */
package com.renvozo.meipaimv.community.test;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DevConfigReader {

    /**
     * 取得配置文件的相对路径
     */
    public static String getConfigPath(@NonNull String relPath) {
        // For example, relPath "server.properties" becomes "dev_config/server.properties",
        // resolved from the assets root.
        return "dev_config" + File.separator + relPath;
    }

    /**
     * 获取配置文件中的属性值
     *
     * @param assetPath  相对assets/dev_config文件夹的文件路径
     * @param key        属性key
     * @param defaultVal 默认值
     */
    public static String getConfigValue(String assetPath, String key, String defaultVal) {
        // Starts at the default so that a null stream or a load failure still returns it.
        String val = defaultVal;
        InputStream inputStream = openConfigAsset(assetPath);
        if (inputStream != null) {
            Properties properties = new Properties();
            try {
                properties.load(inputStream);
                val = properties.getProperty(key, defaultVal);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return val;
    }

    @Nullable
    public static InputStream openConfigAsset(String assetPath) {
        InputStream inputStream = null;
        // An empty or null path returns null without touching the assets.
        if (!TextUtils.isEmpty(assetPath)) {
            AssetManager assetManager = BaseApplication.getApplication().getAssets();
            if (assetManager != null) {
                try {
                    inputStream = assetManager.open(getConfigPath(assetPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return inputStream;
    }
}
