/* Stand-in for the video cache library's HttpProxyCacheServer: see g for what it answers. */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class HttpProxyCacheServer extends g {

    private HttpProxyCacheServer(File cacheDir) {
        super(cacheDir);
    }

    public void shutdown() {
    }

    public static class Builder {
        private File cacheDir;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File dir) {
            cacheDir = dir;
            return this;
        }

        /** No files are written here, so there is nothing to trim. */
        public Builder maxCacheSize(long bytes) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir);
        }
    }
}
