/*
 * A clickable button that toggles the feed between two styles, stored as feedStyle 1 (two columns)
 * or 0 (single column), and shows a matching icon. A click that passes the double-click filter
 * flips the style, swaps the icon and tells the listener the change came from the user.
 * setListStyle and setListStyleFromUser apply a style from code only when it differs, and
 * userClicked lets the user's choice win over later calls that don't come from the user.
 * setInitialFeedStyle sets the state and icon without notifying anyone.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.utils.GridDividerManager;
import com.renvozo.meipaimv.glide.GlideLoader;

/**
 * 首页列表两列流和单列流的切换按钮
 */
public final class FeedListStyleSwitcherView extends LinearLayout implements View.OnClickListener {

    // 1：两列流，0：单列流
    private volatile int feedStyle = 1;

    /**
     * Default icons, replaced by the singleStyleDrawable and multiStyleDrawable attributes when
     * they are given.
     */
    private int singleIcon = R.drawable.feed_switch_single_ic;
    private int multiIcon = R.drawable.feed_switch_multi_ic;

    /**
     * A shared helper passed through unchanged to the listener on each style change.
     */
    private final GridDividerManager feedHelper = GridDividerManager.getInstance();

    private OnStyleChangedListener styleListener;

    /**
     * Set by a click; while it is true, setListStyleFromUser calls with fromUser false are
     * ignored.
     */
    private volatile boolean userClicked;

    private ImageView iconView;

    public FeedListStyleSwitcherView(Context context) {
        super(context);
    }

    public FeedListStyleSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //设置为可点击状态
        setClickable(true);
        // The view is its own click listener, so a click anywhere on it toggles the style.
        setOnClickListener(this);
        LayoutParams contentLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedListStyleSwitcherView);
            singleIcon = typedArray.getResourceId(R.styleable.FeedListStyleSwitcherView_singleStyleDrawable, singleIcon);
            multiIcon = typedArray.getResourceId(R.styleable.FeedListStyleSwitcherView_multiStyleDrawable, multiIcon);
            // One dimension sets both width and height; if it is missing or 0 the icon keeps
            // WRAP_CONTENT.
            int width = typedArray.getDimensionPixelSize(R.styleable.FeedListStyleSwitcherView_image_width_height, 0);
            if (width > 0) {
                contentLayout.width = width;
                contentLayout.height = width;
            }

            typedArray.recycle();
        }
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Adds the icon during construction without requesting a layout; index -1 appends it.
        addViewInLayout(iconView, -1, contentLayout);
        // Starts in two-column style without calling the listener, which is not set yet.
        showMultiStyle();
    }

    /**
     * 设置图标
     *
     * @param iconId 图标资源id
     */
    private void applyIcon(int iconId) {
        // iconView is only created by the two-argument constructor, so with the one-argument one
        // this does nothing.
        if (iconView != null) {
            GlideLoader.setImageResource(iconView, iconId);
        }
    }

    /**
     * 显示两列流
     */
    private void showMultiStyle() {
        feedStyle = 1;
        applyIcon(multiIcon);
    }

    /**
     * 切换feed的展示样式
     *
     * @param fromUser 是否点击切换feed样式
     */
    private void switchStyle(boolean fromUser) {
        switch (feedStyle) {
            case 1:
                showSingleStyle();
                break;
            case 0:
                showMultiStyle();
                break;
        }

        if (styleListener != null) {
            // Reported after the toggle, so singleStyle is true when the new value is 0.
            styleListener.onStyleChanged(feedStyle == 0, fromUser, feedHelper);
        }

    }

    /**
     * 显示单列流
     */
    private void showSingleStyle() {
        feedStyle = 0;
        applyIcon(singleIcon);
    }

    /**
     * 设置首页列表样式
     *
     * @param singleStyle 是否为单行样式
     */
    public void setListStyle(boolean singleStyle) {
        int feedStyle = singleStyle ? 0 : 1;
        // The style is only ever 0 or 1, so one toggle reaches the request; for example, current 1
        // with singleStyle true gives 0 ≠ 1, which flips to 0. An equal value makes no listener
        // call.
        if (this.feedStyle != feedStyle) {
            switchStyle(false);
        }
    }

    /**
     * 设置首页列表样式
     *
     * @param singleStyle 是否为单行样式
     * @param fromUser    是否来自用户点击
     */
    public void setListStyleFromUser(boolean singleStyle, boolean fromUser) {
        // 用户点击过图标，就认为其生效
        if (fromUser || !userClicked) {
            // A user call sets the flag true; a call from code that gets through leaves it false,
            // so after a user choice only further user calls take effect.
            userClicked = fromUser;
            int feedStyle = singleStyle ? 0 : 1;
            if (this.feedStyle != feedStyle) {
                switchStyle(fromUser);
            }
        }
    }

    /**
     * 是否为单列流
     */
    public boolean isSingleStyle() {
        return feedStyle == 0;
    }

    @Override
    public void onClick(View v) {
        // A click that UiHelper.isDoubleClick() flags is ignored entirely.
        if (!UiHelper.isDoubleClick()) {
            userClicked = true;
            switchStyle(true);
        }
    }

    public void setInitialFeedStyle(int feedStyle) {
        // Values other than 0 and 1 are ignored, which keeps switchStyle's two cases complete.
        if (feedStyle != 1 && feedStyle != 0) {
            return;
        }
        // Unlike switchStyle, this sets the state and icon directly and does not notify the
        // listener.
        this.feedStyle = feedStyle;
        switch (this.feedStyle) {
            case 1:
                applyIcon(multiIcon);
                break;
            case 0:
                applyIcon(singleIcon);
                break;
        }
    }

    public void setOnListStyleChangedListener(OnStyleChangedListener listener) {
        this.styleListener = listener;
    }

    public interface OnStyleChangedListener {

        /**
         * 展示方式切换
         *
         * @param singleStyle true 单列流 false 两列流
         * @param fromUser    是否用户手动切换
         */
        void onStyleChanged(boolean singleStyle, boolean fromUser, GridDividerManager helper);
    }
}
