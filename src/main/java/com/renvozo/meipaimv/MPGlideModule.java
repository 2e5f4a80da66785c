/*
 * Configures the app's Glide instance. It registers WebP decoding from byte buffers and streams
 * plus a WebP encoder, and routes GlideUrl loads through an OkHttp client carrying
 * GlideRequestInterceptor. Default options prefer ARGB_8888, and hardware bitmaps are disallowed
 * from API 26. The default memory cache and bitmap pool sizes are enlarged by 20 percent, and the
 * disk cache lives at GlideCacheConfig.DISK_CACHE_PATH.
 */
package com.renvozo.meipaimv;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.grace.http.util.FileUtils;
import com.renvozo.meipaimv.glide.cache.GlideCacheConfig;
import com.renvozo.meipaimv.glide.network.GlideRequestInterceptor;
import com.renvozo.meipaimv.glide.network.loader.OkHttpLoaderFactory;
import com.renvozo.meipaimv.glide.webp.decoder.ByteBufferBitmapDecoder;
import com.renvozo.meipaimv.glide.webp.decoder.StreamWebpDecoder;
import com.renvozo.meipaimv.glide.webp.decoder.WebpImage;
import com.renvozo.meipaimv.glide.webp.decoder.WebpImageEncoder;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

import okhttp3.OkHttpClient;

public final class MPGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // One decoder instance serves both the byte buffer path and, wrapped with the array pool,
        // the stream path.
        ByteBufferBitmapDecoder byteBufferDecoder = new ByteBufferBitmapDecoder(context, glide.getArrayPool(), glide.getBitmapPool());
        // prepend puts these ahead of Glide's built-in components, so they are tried first.
        registry.prepend(ByteBuffer.class, WebpImage.class, byteBufferDecoder);
        registry.prepend(InputStream.class, WebpImage.class, new StreamWebpDecoder(byteBufferDecoder, glide.getArrayPool()));
        registry.prepend(WebpImage.class, new WebpImageEncoder());

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new GlideRequestInterceptor());
        OkHttpClient okhttpClient = clientBuilder.build();

        // Prepended, so this OkHttp loader is tried before Glide's default for GlideUrl.
        registry.prepend(GlideUrl.class, InputStream.class, new OkHttpLoaderFactory(okhttpClient));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        RequestOptions options = new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888);
        if(Build.VERSION.SDK_INT >= 26) {
            // Hardware bitmaps exist from API 26. Disallowing them keeps decoded pixels in
            // ordinary memory, where they can be read and drawn in software.
            options = options.disallowHardwareConfig();
        }

        glideBuilder.setDefaultRequestOptions(options);
        MemorySizeCalculator sizeCalculator = (new MemorySizeCalculator.Builder(context)).build();
        // Scaled by 1.2 and truncated to int: a calculated 10,000,000-byte cache becomes
        // 12,000,000, and the pool is scaled the same way.
        int memoryCacheSize = (int)((double)sizeCalculator.getMemoryCacheSize() * 1.2D);
        int bitmapPoolSize = (int)((double)sizeCalculator.getBitmapPoolSize() * 1.2D);
        glideBuilder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(memoryCacheSize));
        glideBuilder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));
        final File cacheDir = new File(GlideCacheConfig.DISK_CACHE_PATH);
        // The directory is created up front, because the factory below only builds the cache when
        // Glide asks for it.
        if(!cacheDir.exists()) {
            FileUtils.createDir(cacheDir.getAbsolutePath());
        }

        glideBuilder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskCache.Factory() {
            @Override
            public com.bumptech.glide.load.engine.cache.DiskCache build() {
                // 50 MB disk cache
                return com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.create(cacheDir, 52428800L);
            }
        });
    }
}
