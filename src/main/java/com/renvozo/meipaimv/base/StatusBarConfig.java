/*
 * Adds the status bar's height to the top margin of chosen views, but only when the activity's
 * window has a translucent status bar. Views are first registered through the chainable add
 * methods, by id or by class. apply then looks each id up under the given root and walks the whole
 * view tree for class matches. Each apply call adds the height once more, so two calls on the same
 * tree give twice the margin.
 */
package com.renvozo.meipaimv.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态栏配置：内容延伸到透明状态栏下时，为登记的 View（按类或按 id）加上状态栏高度的上边距
 */
public class StatusBarConfig {
    private final List<Class<? extends View>> viewClasses = new ArrayList<>();
    private final List<Integer> viewIds = new ArrayList<>();

    public StatusBarConfig addViewClass(Class<? extends View> cls) {
        viewClasses.add(cls);
        return this;
    }

    public StatusBarConfig addViewId(int id) {
        viewIds.add(id);
        return this;
    }

    /**
     * Only a window with a translucent status bar puts content under it, so only then is the
     * margin added.
     */
    public void apply(Activity activity, View root) {
        if (activity == null || root == null
                || (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        // The height comes from the platform's own status_bar_height dimen; if that resource is
        // not found the id is 0 and the added margin is 0.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        // A view that is registered by id and also matches a class gets the height added twice.
        for (int id : viewIds) {
            addMargin(root.findViewById(id), height);
        }
        if (!viewClasses.isEmpty()) {
            applyToClasses(root, height);
        }
    }

    private void applyToClasses(View view, int height) {
        for (Class<? extends View> cls : viewClasses) {
            // Once a view matches, its children are not searched, so a matching view nested inside
            // another is not shifted.
            if (cls.isInstance(view)) {
                addMargin(view, height);
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToClasses(group.getChildAt(i), height);
            }
        }
    }

    private static void addMargin(View view, int height) {
        // Ids not found (null view) and views whose layout params carry no margins are skipped
        // without error.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin += height;
            view.requestLayout();
        }
    }
}
