package com.renvozo.library.util.ui;

import android.view.View;
import android.view.ViewGroup;

public class ViewGroupHelper {

    /**
     * Sets whether touches may split between children, on the group and every group below it;
     * false keeps two fingers from pressing two views at once.
     */
    public static void setupViews(ViewGroup group, boolean splitMotionEvents) {
        if (group == null) {
            return;
        }
        group.setMotionEventSplittingEnabled(splitMotionEvents);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setupViews((ViewGroup) child, splitMotionEvents);
            }
        }
    }
}
