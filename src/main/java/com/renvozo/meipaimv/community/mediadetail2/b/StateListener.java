/*
 * Callbacks for slide, focus and mute changes and for view and lifecycle steps;
 * CompositeStateListener forwards each one to many listeners.
 */
package com.renvozo.meipaimv.community.mediadetail2.b;

/**
 * 状态监听器
 */
public interface StateListener {

    void onSlideChanged(boolean isEntering);

    void onFocusChanged(boolean isFocused);

    void onMuteChanged(boolean isMute);

    void onViewCreated();

    void onStart();

    void onPause();

    void onStop();

    void onDestroyView();

    void onResume();

    void onDestroy();
}
