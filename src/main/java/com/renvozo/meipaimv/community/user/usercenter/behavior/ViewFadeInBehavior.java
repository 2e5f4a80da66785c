/*
 * CoordinatorLayout behavior that keeps a view hidden until its AppBarLayout sibling has scrolled
 * past two thirds of its total scroll range, then fades it in over the last third. layoutDependsOn
 * ties it to any AppBarLayout, and onDependentViewChanged recomputes visibility and alpha each
 * time that bar moves.
 */
package com.renvozo.meipaimv.community.user.usercenter.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 设置view随appbarLayout滑动使view显示
 */
public class ViewFadeInBehavior extends CoordinatorLayout.Behavior<View> {

    public ViewFadeInBehavior() {
    }

    public ViewFadeInBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        AppBarLayout appBarLayout = (AppBarLayout) dependency;
        // getY turns negative as the bar scrolls up, so its absolute value is the distance
        // scrolled.
        float dependencyY = Math.abs(dependency.getY());
        float appBarHeight = appBarLayout.getTotalScrollRange();
        // 滑动到2/3点再显示
        float threshold = appBarHeight / 3 * 2;
        if ( dependencyY > threshold){
            float alpha = dependencyY - threshold;
            // 滑动范围在 [threshold,appBarHeight] 则alpha 范围应该在 [0,1]
            alpha = Math.min(Math.max((alpha * 2) / threshold,0),1);
            child.setAlpha(alpha);
            child.setVisibility(View.VISIBLE);
        } else {
            // Below the threshold the child is removed from layout and its alpha is reset, so the
            // next fade starts from transparent.
            child.setVisibility(View.GONE);
            child.setAlpha(0);
        }
        return true;
    }
}
