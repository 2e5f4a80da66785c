package com.renvozo.meipaimv.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the pull-to-refresh containers: which ends may be pulled ({@link Mode}), which end the
 * current refresh came from, and whether a refresh is running. Subclasses show the state.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    public enum Mode {
        /** No pulling at all. */
        DISABLED,
        /** Pull down at the top to refresh. */
        PULL_FROM_START,
        /** Pull down to refresh and up at the bottom to load more. */
        BOTH
    }

    private Mode mode = Mode.BOTH;
    private Mode curMode = Mode.PULL_FROM_START;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * The end the next or running refresh belongs to.
     */
    public void setCurMode(Mode curMode) {
        this.curMode = curMode;
    }

    protected Mode getCurMode() {
        return curMode;
    }

    protected boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the refresh as running, unless pulling is disabled.
     */
    public void startRefreshing() {
        if (mode != Mode.DISABLED) {
            refreshing = true;
            onRefreshingChanged(true);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        onRefreshingChanged(false);
    }

    protected abstract void onRefreshingChanged(boolean refreshing);
}
