package com.renvozo.meipaimv.glide.cache;

import com.renvozo.meipaimv.util.StoragePaths;

import java.io.File;

/**
 * Where Glide keeps its disk cache: "glide" under the app's external data directory.
 */
public final class GlideCacheConfig {

    public static final String DISK_CACHE_PATH = StoragePaths.getAppDataDir() + File.separator + "glide";

    private GlideCacheConfig() {
    }
}
