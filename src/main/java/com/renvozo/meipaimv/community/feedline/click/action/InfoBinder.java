package com.renvozo.meipaimv.community.feedline.click.action;

import android.view.View;

/**
 * What a feed button does when the user must sign in first; from tells which button asked.
 */
public interface InfoBinder {
    void requireLogin(View view, int from);
}
