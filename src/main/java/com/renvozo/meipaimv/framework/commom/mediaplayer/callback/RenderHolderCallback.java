package com.renvozo.meipaimv.framework.commom.mediaplayer.callback;

/**
 * Hears the life of the surface a video renders into.
 */
public interface RenderHolderCallback {

    void onSurfaceCreated();

    void onSurfaceChanged();

    void onSurfaceDestroyed();
}
