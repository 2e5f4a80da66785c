package com.renvozo.meipaimv.glide.webp.frame;

import android.support.annotation.NonNull;

/**
 * webp动图播放相关的回调接口
 *
 */
public interface WebpFrameCallbacks {

    /**
     * 注册/移除{@link WebpFrameToken}的监听
     */
    interface FrameListenerRegistry {

        /**
         * @param token 要注册的标记
         */
        void addListener(@NonNull WebpFrameToken token);

        /**
         * 移除监听
         */
        void removeListener(@NonNull WebpFrameToken token);

        /**
         * @return 是否在播放
         */
        boolean isRunning();
    }

    /**
     * 提供WebpFrameToken
     */
    interface FrameSourceProvider {

        /**
         * @return WebpFrameToken
         */
        WebpFrameToken getFrameSource();
    }
}
