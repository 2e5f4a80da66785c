/*
 * Base filter whose accept rejects every view.
 */
package com.renvozo.meipaimv.community.widget;

import android.view.View;

public class ViewFilter {
    public boolean accept(View v) {
        return false;
    }
}
