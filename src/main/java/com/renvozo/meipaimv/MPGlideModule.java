package com.renvozo.meipaimv;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.Registry;
import com.bumptech.glide.c.c;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.b.g;
import com.bumptech.glide.load.engine.a.k;
import com.bumptech.glide.load.engine.b.i;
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

public final class MPGlideModule implements c {

    @Override
    public void a(Context context, c_2 glide, Registry registry) {
        // One decoder instance backs both the ByteBuffer path and the stream decoder, so both
        // sources decode WebP images the same way.
        ByteBufferBitmapDecoder byteBufferDecoder = new ByteBufferBitmapDecoder(context, glide.b(), glide.a());
        registry.b(ByteBuffer.class, WebpImage.class, byteBufferDecoder);
        registry.b(InputStream.class, WebpImage.class, new StreamWebpDecoder(byteBufferDecoder, glide.b()));
        registry.b(WebpImage.class, new WebpImageEncoder());

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Every request sent through this loader passes through the interceptor.
        clientBuilder.addInterceptor(new GlideRequestInterceptor());
        OkHttpClient okhttpClient = clientBuilder.build();

        registry.b(g.class, InputStream.class, new OkHttpLoaderFactory(okhttpClient));
    }

    @Override
    public void a(Context context, d_2 glideBuilder) {
        com.bumptech.glide.e.e options = new com.bumptech.glide.e.e().b(DecodeFormat.PREFER_ARGB_8888);
        // Applied only on API level 26 and up.
        if(Build.VERSION.SDK_INT >= 26) {
            options = options.f();
        }

        glideBuilder.a(options);
        i sizeCalculator = (new i.a_2(context)).a();
        // Both sizes are scaled by 1.2 and truncated; for example 20,000,000 becomes 24,000,000.
        int memoryCacheSize = (int)((double)sizeCalculator.a() * 1.2D);
        int bitmapPoolSize = (int)((double)sizeCalculator.b() * 1.2D);
        glideBuilder.a(new com.bumptech.glide.load.engine.b.g(memoryCacheSize));
        glideBuilder.a(new k(bitmapPoolSize));
        final File cacheDir = new File(GlideCacheConfig.DISK_CACHE_PATH);
        // Created once at configuration time; the factory below captures this directory.
        if(!cacheDir.exists()) {
            FileUtils.createDir(cacheDir.getAbsolutePath());
        }

        glideBuilder.a(new com.bumptech.glide.load.engine.b.a_2.a_3() {
            @Override
            public com.bumptech.glide.load.engine.b.a_2 a() {
                // 50 MB disk cache
                return com.bumptech.glide.load.engine.b.e.a(cacheDir, 52428800L);
            }
        });
    }
}
