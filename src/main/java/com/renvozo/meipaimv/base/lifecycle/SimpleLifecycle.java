/*
 * Base observer that registers itself with its owner's lifecycle on construction and unregisters
 * in onDestroy; every other callback is empty so subclasses can override it.
 */
package com.renvozo.meipaimv.base.lifecycle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.CallSuper;

public abstract class SimpleLifecycle implements LifecycleObserver, BaseLifecycle {

    private LifecycleOwner owner;

    protected SimpleLifecycle(LifecycleOwner owner) {
        this.owner = owner;
        // owner must be non-null. addObserver replays events the owner has already passed, so
        // callbacks can run before a subclass constructor body does.
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onAny(LifecycleOwner source, Lifecycle.Event event) {

    }

    @Override
    public void onCreate() {

    }

    /**
     * Overrides must call super, or the observer stays registered after destruction.
     */
    @CallSuper
    @Override
    public void onDestroy() {
        if (owner != null) {
            owner.getLifecycle().removeObserver(this);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
