/*
 * Static helpers that start Glide image loads into an ImageView from whatever owner the caller
 * holds. Each load first resolves a RequestManager from a Fragment, Activity, View or Context, and
 * returns quietly when that owner is detached or no longer alive. The simple load variants all
 * lead to loadInternal, which adds placeholder and rounded-corner options and an optional
 * listener. loadCropped and loadWithFallback build their own requests to add a cross-fade, a
 * second URL tried on error, and a WebP frame source.
 */
package com.renvozo.meipaimv.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.glide.webp.frame.WebpFrameCallbacks;
import com.renvozo.meipaimv.util.ActivityUtils;

public final class GlideLoader {
    /**
     * Returns an unstarted request with the options applied, or null when no RequestManager
     * resolves, so callers must check for null before calling into().
     */
    public static <T> RequestBuilder<Drawable> buildRequest(T context, String imageUrl, RequestOptions option) {
        RequestManager requestManager = getRequestManager(context);
        if (requestManager == null) {
            return null;
        }
        RequestBuilder<Drawable> drawableRequestBuilder = requestManager.load(imageUrl);
        if (option != null) {
            drawableRequestBuilder = drawableRequestBuilder.apply(option);
        }
        return drawableRequestBuilder;
    }

    public static void setImageResource(ImageView v, int resId) {
        if (v != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A resId of 0 or below clears the image; the drawable always comes from the
                // application context.
                v.setImageDrawable(resId > 0 ? BaseApplication.getApplication().getDrawable(resId) : null);
            } else {
                //noinspection deprecation
                v.setImageDrawable(resId > 0 ? BaseApplication.getApplication().getResources().getDrawable(resId) : null);
            }
        }
    }

    public static <T> void load(T context, String imageUrl, ImageView view) {
        loadWithPlaceholderListener(context, imageUrl, view, 0, null);
    }

    public static <T> void loadWithPlaceholder(T context, String imageUrl, ImageView view, int placeholderResId) {
        loadWithPlaceholderListener(context, imageUrl, view, placeholderResId, null);
    }

    /**
     * Each public caller passes a radius of 0, so the RoundedCorners step is never reached from
     * this class; a placeholder is set only for a positive id.
     */
    private static <T> void loadInternal(T context, String imageUrl, ImageView view, int radius,
                                         int placeholderResId, RequestListener<Drawable> listener) {
        RequestManager requestManager = getRequestManager(context);
        if (requestManager == null) {
            return;
        }
        RequestBuilder<Drawable> drawableRequestBuilder = requestManager.load(imageUrl);
        RequestOptions option;
        if (placeholderResId > 0) {
            option = RequestOptions.placeholderOf(placeholderResId);
        } else {
            option = new RequestOptions();
        }
        if (radius > 0) {
            option = option.transform(new RoundedCorners(radius));
        }
        drawableRequestBuilder = drawableRequestBuilder.apply(option);
        if (listener != null) {
            drawableRequestBuilder = drawableRequestBuilder.listener(listener);
        }
        // into() replaces any earlier request on the same view before starting this one.
        drawableRequestBuilder.into(view);
    }

    public static <T> void loadWithPlaceholderListener(T context, String imageUrl, ImageView view,
                                                       int placeholderResId, RequestListener<Drawable> listener) {
        loadInternal(context, imageUrl, view, 0, placeholderResId, listener);
    }

    /**
     * cropped 为 true 时使用淡入过渡效果
     */
    public static <T> void loadCropped(T context, String imageUrl, ImageView view, int placeholderResId, boolean cropped) {
        // Same placeholder handling as loadInternal, but without rounded corners or a listener.
        RequestManager requestManager = getRequestManager(context);
        if (requestManager == null) {
            return;
        }
        RequestBuilder<Drawable> drawableRequestBuilder = requestManager.load(imageUrl);
        RequestOptions option;
        if (placeholderResId > 0) {
            option = RequestOptions.placeholderOf(placeholderResId);
        } else {
            option = new RequestOptions();
        }
        drawableRequestBuilder = drawableRequestBuilder.apply(option);

        if (cropped) {
            drawableRequestBuilder = drawableRequestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        }

        drawableRequestBuilder.into(view);
    }

    public static <T> void loadWithListener(T context, String imageUrl, ImageView view, RequestListener<Drawable> listener) {
        loadWithPlaceholderListener(context, imageUrl, view, 0, listener);
    }

    /**
     * 支持两个显示地址：第一个地址为空时只加载第二个地址，第二个地址为空时只加载第一个地址，
     * 两个都不为空时将第二个地址的请求附加到第一个地址的请求上
     *
     * @param context    {@link android.app.Activity}、{@link android.support.v4.app.Fragment}
     *                   {@link android.app.Fragment}、{@link android.view.View}或其它{@link android.content.Context}
     * @param imageUrl1  第一个地址
     * @param imageUrl2  第二个地址
     * @param view       显示容器
     * @param isCropped  是否使用淡入过渡效果
     * @param radius     值大于0时对图片应用该值对应的变换
     * @param placeholder 不为空时作为请求选项中的默认图
     */
    public static <T> void loadWithFallback(T context, @Nullable String imageUrl1, String imageUrl2,
                                            ImageView view, Drawable placeholder,
                                            int radius, boolean isCropped) {
        RequestManager requestManager = getRequestManager(context);
        if (requestManager == null) {
            return;
        }
        RequestBuilder<Drawable> drawableRequestBuilder = null;
        // Example: an empty url1 loads only url2; url1 "a" with an empty url2 loads only "a"; with
        // both set, url2's request starts only if "a" fails.
        if (TextUtils.isEmpty(imageUrl1)) {
            drawableRequestBuilder = requestManager.load(imageUrl2);
        } else {
            if (TextUtils.isEmpty(imageUrl2)) {
                drawableRequestBuilder = requestManager.load(imageUrl1);
            } else {
                drawableRequestBuilder = requestManager.load(imageUrl1).error(requestManager.load(imageUrl2));
            }
        }
        // These options are applied to the primary request only; the error request built above
        // carries none of them.
        RequestOptions option;
        if (placeholder != null) {
            option = RequestOptions.placeholderOf(placeholder);
        } else {
            option = new RequestOptions();
        }
        if (radius > 0) {
            option = option.transform(new RoundedCorners(radius));
        }
        // When the owner also provides WebP frames, its frame source is attached as a memory-only
        // Option under a fixed key. The disk cache key is unchanged, and anything reading that key
        // receives this source.
        if(context instanceof WebpFrameCallbacks.FrameSourceProvider) {
            WebpFrameCallbacks.FrameSourceProvider frameSourceProvider = (WebpFrameCallbacks.FrameSourceProvider) context;
            option = option.set(Option.memory("com.renvozo.meipaimv.glide.webp.decoder.WEBP_KEY_SUBJECT"), frameSourceProvider.getFrameSource());
        }
        drawableRequestBuilder = drawableRequestBuilder.apply(option);

        if (isCropped) {
            drawableRequestBuilder = drawableRequestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        }
        drawableRequestBuilder.into(view);
    }

    /**
     * True only when a manager resolves and Glide reports its requests as paused; a detached or
     * dead owner gives false.
     */
    public static <T> boolean isValid(T context) {
        RequestManager requestManager = getRequestManager(context);
        return requestManager != null && requestManager.isPaused();
    }

    @Nullable
    private static <T> RequestManager getRequestManager(T context) {
        if (context == null) {
            return null;
        }
        // Activity branches must come before the plain Context case, because an Activity is also a
        // Context and would otherwise skip the isAlive check.
        if (context instanceof Fragment) {
            Fragment fragment = (Fragment) context;
            // A fragment that is not added falls through to the final return null.
            if (fragment.isAdded()) {
                return Glide.with(fragment);
            }
        } else if (context instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) context;
            if (fragment.isAdded()) {
                return Glide.with(fragment);
            }
        } else if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (ActivityUtils.isAlive(activity)) {
                return Glide.with(activity);
            }
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (ActivityUtils.isAlive(activity)) {
                return Glide.with(activity);
            }
        } else if (context instanceof View) {
            View view = (View) context;
            if (ActivityUtils.isAlive(view.getContext())) {
                return Glide.with(view);
            }
        }else if (context instanceof Context) {
            // Any other Context, such as the application, is used without a liveness check.
            return Glide.with((Context) context);
        } else {
            // Owners of any other type throw instead of returning null.
            throw new IllegalArgumentException("context must be instanceof Fragment/Activity/view/context");
        }

        return null;
    }
}
