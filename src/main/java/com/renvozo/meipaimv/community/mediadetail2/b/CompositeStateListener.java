/*
 * Forwards every StateListener callback to a list of registered listeners, so one object can be
 * given to a single source and pass on each slide, focus, mute and lifecycle change. Listeners are
 * called in registration order with the same argument. Registration ignores duplicates by equals,
 * and no locking is done here.
 */
package com.renvozo.meipaimv.community.mediadetail2.b;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 复合状态监听器
 */
public class CompositeStateListener implements StateListener {

    /**
     * Addition order is dispatch order; each listener stays referenced until removeListener is
     * called.
     */
    private final List<StateListener> listeners = new ArrayList<>();

    /**
     * contains uses equals, so adding the same listener twice keeps one entry, and that listener
     * is notified once per call.
     */
    public void addListener(@NonNull final StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(@NonNull final StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * A listener that adds or removes listeners inside a callback changes the list during the
     * for-each loop, and ArrayList then throws ConcurrentModificationException. The same applies
     * to every dispatch method below.
     */
    @Override
    public void onSlideChanged(final boolean mandatory) {
        for (StateListener listener : listeners) {
            listener.onSlideChanged(mandatory);
        }
    }

    @Override
    public void onFocusChanged(final boolean isFocused) {
        for (StateListener listener : listeners) {
            listener.onFocusChanged(isFocused);
        }
    }

    @Override
    public void onMuteChanged(final boolean isMute) {
        for (StateListener listener : listeners) {
            listener.onMuteChanged(isMute);
        }
    }

    @Override
    public void onViewCreated() {
        for (StateListener listener : listeners) {
            listener.onViewCreated();
        }
    }

    @Override
    public void onStart() {
        for (StateListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void onPause() {
        for (StateListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onStop() {
        for (StateListener listener : listeners) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        for (StateListener listener : listeners) {
            listener.onDestroyView();
        }
    }

    @Override
    public void onResume() {
        for (StateListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (StateListener listener : listeners) {
            listener.onDestroy();
        }
    }
}
