/*
 * Relays its lifecycle and visibility callbacks to a CompositeStateListener, so any number of
 * StateListener observers can follow this fragment. Each override calls super first and then
 * forwards the event, some under another name: onHiddenChanged becomes onSlideChanged,
 * setUserVisibleHint becomes onFocusChanged and onFlaggedChanged becomes onMuteChanged.
 */
package com.renvozo.meipaimv.community.mediadetail2.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.mediadetail2.b.CompositeStateListener;
import com.renvozo.meipaimv.community.mediadetail2.b.StateListener;

public class LifeCycleFragment extends BaseFragment {

    private final CompositeStateListener lifeCycle = new CompositeStateListener();

    public void addLifeCycleObserver(final com.renvozo.meipaimv.community.mediadetail2.b.StateListener stateListener) {
        // Null observers are ignored rather than added.
        if (stateListener != null) {
            lifeCycle.addListener(stateListener);
        }
    }

    @Override
    public void onFlaggedChanged(final boolean muted) {
        super.onFlaggedChanged(muted);
        lifeCycle.onMuteChanged(muted);
    }

    public void removeLifeCycleObserver(@NonNull final com.renvozo.meipaimv.community.mediadetail2.b.StateListener stateListener) {
        lifeCycle.removeListener(stateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observers hear onDestroy only after the fragment's own teardown in super has run.
        lifeCycle.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lifeCycle.onDestroyView();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden flag is passed unchanged, so true means the fragment has just been hidden.
        lifeCycle.onSlideChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        lifeCycle.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifeCycle.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifeCycle.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifeCycle.onStop();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifeCycle.onViewCreated();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwarded on every call, including repeated calls with the same value.
        lifeCycle.onFocusChanged(isVisibleToUser);
    }
}
