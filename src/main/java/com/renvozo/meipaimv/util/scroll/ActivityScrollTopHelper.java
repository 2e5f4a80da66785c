package com.renvozo.meipaimv.util.scroll;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * ScrollTopHelper for an activity: the top bar and the list are looked up in its window.
 */
public class ActivityScrollTopHelper extends ScrollTopHelper {

    private final Activity activity;

    public ActivityScrollTopHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null until the activity has a window with a decor view; it is not forced into being.
     */
    @Override
    protected View getRootView() {
        Window window = activity == null ? null : activity.getWindow();
        return window == null ? null : window.peekDecorView();
    }
}
