package com.renvozo.meipaimv.glide.network;

import android.os.Build;

import com.renvozo.meipaimv.util.AppUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Marks every image request with the app's User-Agent ("meipai/&lt;version&gt; Android/&lt;release&gt;"),
 * replacing any User-Agent already set.
 */
public class GlideRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String userAgent = "meipai/" + AppUtils.getVersionName() + " Android/" + Build.VERSION.RELEASE;
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
