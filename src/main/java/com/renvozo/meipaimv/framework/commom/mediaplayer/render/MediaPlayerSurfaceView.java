/*
 * A SurfaceView that passes its surface lifecycle on to an optional RenderHolderCallback and sizes
 * itself for video playback. The holder is cached between surfaceCreated and surfaceDestroyed, so
 * getSurface and setSurfaceSize act only while a surface exists. setVideoLayout takes the stored
 * video size and either a specific target area or the physical display size. It writes the
 * resulting size into the view's layout params and sets the surface buffer to the video's own
 * size.
 */
package com.renvozo.meipaimv.framework.commom.mediaplayer.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.optimus.log.L;
import com.renvozo.meipaimv.framework.commom.mediaplayer.callback.RenderHolderCallback;

import java.lang.reflect.Method;

/**
 * 显示帧数据
 */
public class MediaPlayerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public static final String logTag = MediaPlayerSurfaceView.class.getSimpleName();

    // media metadata
    private int videoWidth;
    /**
     * Video frame size in pixels; setVideoLayout resizes nothing unless both values are positive.
     */
    private int videoHeight;
    /**
     * Buffer size passed to setFixedSize, copied from the video size by setVideoLayout.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Target area that replaces the display size, used only in SPECIFIC mode and only when both
     * values are positive.
     */
    private int specificWidth;
    private int specificHeight;

    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder = null;
    private RenderHolderCallback renderCallback = null;

    //UI setting
    private VIDEO_LAYOUT videoLayout = VIDEO_LAYOUT.SCALE;


    /**
     * surface render class
     */
    public MediaPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface();
    }

    public MediaPlayerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurface();
    }

    /**
     * Returns width, then height, in physical pixels; API 17 and up read the real display metrics,
     * and older releases go through reflection.
     */
    public static Pair<Integer, Integer> getDisplaySize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getRealDisplaySize(context);
        } else {//Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
            return getDisplaySizeLegacy(context);
        }
    }

    private void initSurface() {
        // Registers this view for its own surface callbacks, which keep surfaceHolder and the
        // render callback in step.
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    /**
     * 通过反射获取屏幕原始尺寸，失败时使用 DisplayMetrics 的尺寸
     *
     * @param context
     * @return
     */
    private static Pair<Integer, Integer> getDisplaySizeLegacy(Context context) {
        Pair<Integer, Integer> displayPair;
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Method mGetRawW;
            Method mGetRawH;

            // The raw size getters are looked up by name at runtime; any exception, including a
            // missing method, falls back to the resources' DisplayMetrics size.
            mGetRawW = Display.class.getMethod("getRawWidth");
            mGetRawH = Display.class.getMethod("getRawHeight");
            Integer realWidth = (Integer) mGetRawW.invoke(display);
            Integer realHeight = (Integer) mGetRawH.invoke(display);
            displayPair = new Pair<Integer, Integer>(realWidth, realHeight);
        } catch (Exception e) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            displayPair = new Pair<Integer, Integer>(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        return displayPair;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static Pair<Integer, Integer> getRealDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display, including areas used by system decorations.
        display.getRealMetrics(realDisplayMetrics);
        return new Pair<Integer, Integer>(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels);
    }

    public void setSurfaceSize(int width, int height) {
        // Does nothing when no surface exists, so calls made before surfaceCreated or after
        // surfaceDestroyed are dropped.
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        L.debug(logTag, "surfaceCreated");
        this.surfaceHolder = holder;

        if (renderCallback != null) {
            renderCallback.onSurfaceCreated();
        }

    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        L.debug(logTag, "surfaceChanged ：" + format + "/" + w + "/" + h);

        if (renderCallback != null) {
            renderCallback.onSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        L.debug(logTag, "surfaceDestroyed");
        // Cleared before the callback runs, so getSurface already returns null inside
        // onSurfaceDestroyed.
        this.surfaceHolder = null;

        if (renderCallback != null) {
            renderCallback.onSurfaceDestroyed();
        }
    }

    /**
     * 返回当前的surface
     *
     * @return
     */
    public Surface getSurface() {
        return surfaceHolder != null ? surfaceHolder.getSurface() : null;
    }

    /**
     * 设置渲染监听
     *
     * @param renderCallback
     */
    public void setRenderHolderCallback(RenderHolderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    /**
     * surface 绘制
     *
     * @param layout the layout style you want to set
     */
    public void setVideoLayout(VIDEO_LAYOUT layout) {
        Log.d(logTag, "setVideoLayout : " + layout.ordinal() + "/" + layout.name());
        this.videoLayout = layout;

        //要求有视频宽高才执行Layout，否则无效果
        int screen_width = 0, screen_height = 0;
        // SPECIFIC with 720x1280 lays out against that area; if either side is 0, SPECIFIC uses
        // the display size like the other modes.
        if (videoLayout == VIDEO_LAYOUT.SPECIFIC && specificWidth > 0 && specificHeight > 0) {
            screen_width = specificWidth;
            screen_height = specificHeight;
        } else {
            Pair<Integer, Integer> displaySize = getDisplaySize(BaseApplication.getApplication());
            screen_width = displaySize.first;
            screen_height = displaySize.second;
        }

        // Width over height; a 1080x1920 area gives 0.5625.
        float windowRatio = screen_width / (float) screen_height;

        if (videoHeight > 0 && videoWidth > 0) {
            float videoRatio = videoWidth / (float) videoHeight;

            surfaceHeight = videoHeight;
            surfaceWidth = videoWidth;

            ViewGroup.LayoutParams lp = getLayoutParams();

            // ORIGIN keeps the video's own size only when the video is strictly smaller than the
            // area on both axes; otherwise it drops to the final fit branch.
            if (VIDEO_LAYOUT.ORIGIN == videoLayout && surfaceWidth < screen_width && surfaceHeight < screen_height) {
                lp.width = (int) (surfaceHeight * videoRatio);
                lp.height = surfaceHeight;

                Log.d(logTag, "select to ORIGIN");
            } else if (videoLayout == VIDEO_LAYOUT.ZOOM) {
                // ZOOM covers the area: one side matches the screen and the other grows past it.
                // Example: screen 1080x1920 (0.5625) and video 1280x720 (1.778) give a width of
                // 1920*1.778 = 3413 and a height of 1920.
                lp.width = windowRatio > videoRatio ?
                           screen_width : // horizontal black band
                           (int) (screen_height * videoRatio); // vertical black band
                lp.height = windowRatio < videoRatio ?
                            screen_height : // vertical black band
                            (int) (screen_width / videoRatio); // horizontal black band

                Log.d(logTag, "select to ZOOM");
            } else {
                // Reached by SCALE, SPECIFIC, STRETCH and an ORIGIN video that does not fit.
                // STRETCH fills the whole area, and the others fit inside it. Example with screen
                // 1080x1920 and video 1280x720: width 1080, height 1080/1.778 = 607.
                boolean change = videoLayout == VIDEO_LAYOUT.STRETCH;
                lp.width = (change || windowRatio < videoRatio) ?
                           screen_width : // horizontal black band
                           (int) (screen_height * videoRatio); // vertical black band
                lp.height = (change || windowRatio > videoRatio) ?
                            screen_height : // vertical black band
                            (int) (screen_width / videoRatio); // horizontal black band

                Log.d(logTag, "select to STRETCH");
            }
            setLayoutParams(lp);
            // The buffer keeps the video's native size while the view's size scales it; this is a
            // no-op if the surface is gone.
            setSurfaceSize(surfaceWidth, surfaceHeight);

            L.debug(logTag, String.format("[VIDEO: %dx%dx%f], [Surface: %dx%d], [LayoutParams: %dx%d], [Window: %dx%dx%f]", videoWidth, videoHeight, videoRatio,
                    surfaceWidth, surfaceHeight, lp.width, lp.height, screen_width, screen_height, windowRatio));

        } else {
            L.warn(logTag, "video height or width may less 0.");

        }
    }

    /**
     * video 显示，排版方式
     */
    public enum VIDEO_LAYOUT {
        /**
         * ORIGIN, ZOOM, STRETCH and SPECIFIC are checked by name; SCALE, the default, always takes
         * the fit branch.
         */
        ORIGIN,
        SCALE,
        STRETCH,
        ZOOM,
        /*按照指定尺寸显示*/
        SPECIFIC
    }

}
