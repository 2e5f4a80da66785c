/*
 * Title bar made of a title and two text menus, inflated from a layout and added as a child. The
 * constructor reads XML attributes for the background, texts, compound drawables, right-menu
 * padding, colors and divider, then recycles the TypedArray. Both menus send clicks to onClick,
 * which calls the listeners set by setMenuListeners. A left click with no listener finishes the
 * host Activity. The background setters style both the inflated root and its inner bar layout.
 */
package com.renvozo.meipaimv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.framework.R;

public class TopActionBar extends RelativeLayout implements View.OnClickListener {

    public static final int titleId = R.id.tvw_title;
    /**
     * Kept so setRightMenuEnable can apply the same padding again; 0 means no padding was set.
     */
    private final int rightMenuPadding;

    public interface LeftMenuListener {
        public void onLeftMenuClick();
    }

    public interface RightMenuListener {
        public void onRightMenuClick();
    }

    TextView titleView = null;
    TextView leftMenu = null;
    TextView rightMenu = null;
    LeftMenuListener leftMenuListener;
    RightMenuListener rightMenuListener;
    private View actionBarView;
    private RelativeLayout barLayout;
    private View divider;

    public TopActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // Inflated with attachToRoot false, so it has to be added here.
        this.addView(actionBarView);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopActionBar);
        Drawable bgDrawable = a.getDrawable(R.styleable.TopActionBar_barGackground);
        if (bgDrawable != null) {
            barLayout.setBackgroundDrawable(bgDrawable);
        }

        // bind title and two menu text
        bindText(titleView, a, R.styleable.TopActionBar_topBarTitle);
        bindText(leftMenu, a, R.styleable.TopActionBar_leftMenu);
        Drawable leftDrawableLeft = loadDrawable(a, R.styleable.TopActionBar_leftMenuDrawableLeft);
        leftMenu.setCompoundDrawablesWithIntrinsicBounds(leftDrawableLeft, null, null, null);

        bindText(rightMenu, a, R.styleable.TopActionBar_rightMenu);
        int rightBG = a.getResourceId(R.styleable.TopActionBar_rightMenuBG, 0);
        // An unset attribute gives 0, so the layout's own background stays.
        if (rightBG > 0) {
            rightMenu.setBackgroundResource(rightBG);
        }
        Drawable rightDrawableLeft = loadDrawable(a, R.styleable.TopActionBar_rightMenuDrawableLeft);
        Drawable rightDrawableRight = loadDrawable(a, R.styleable.TopActionBar_rightMenuDrawableRight);
        rightMenu.setCompoundDrawablesWithIntrinsicBounds(rightDrawableLeft, null, rightDrawableRight, null);

        //padding for text
        rightMenuPadding = (int) a.getDimension(R.styleable.TopActionBar_rightMenupadding, 0);
        if (rightMenuPadding > 0) {
            rightMenu.setPadding(rightMenuPadding, rightMenuPadding, rightMenuPadding, rightMenuPadding);
        }

        // bind menu text colors
        ColorStateList menuTextColor = a.getColorStateList(R.styleable.TopActionBar_menuTextColor);
        int titleColor = a.getColor(R.styleable.TopActionBar_titleColor, Color.BLACK);
        // Null when the attribute is absent, so the menus keep the layout's color; the title
        // always gets a color, black by default.
        if(menuTextColor != null){
            leftMenu.setTextColor(menuTextColor);
            rightMenu.setTextColor(menuTextColor);
        }
        titleView.setTextColor(titleColor);

        // set divide
        if (a.getBoolean(R.styleable.TopActionBar_showDivide, true)) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
        a.recycle();
    }

    private Drawable loadDrawable(TypedArray typedArray, int attrId) {
        int drawableId = typedArray.getResourceId(attrId, 0);
        // A missing attribute gives 0 and returns null, which clears that compound drawable slot.
        return drawableId != 0 ? getResources().getDrawable(drawableId) : null;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionBarView = inflater.inflate(R.layout.top_actionbar, this,
                false);
        barLayout = (RelativeLayout) actionBarView.findViewById(R.id.rlayout_topbar);
        leftMenu = (TextView) actionBarView.findViewById(R.id.tvw_leftmenu);
        leftMenu.setOnClickListener(this);
        rightMenu = (TextView) actionBarView.findViewById(R.id.tvw_rightmenu);
        rightMenu.setOnClickListener(this);
        divider = actionBarView.findViewById(R.id.view_topbar_divide);
        titleView = (TextView) actionBarView.findViewById(R.id.tvw_title);
    }

    private void bindText(TextView textView, TypedArray a, int testId) {
        if (textView != null && a != null) {
            // Only a resource reference yields an id; a missing attribute gives 0, so the view's
            // text is set to an empty string.
            int textResource = a.getResourceId(testId, 0);
            String text = "";
            if (textResource != 0) {
                text = getResources().getString(textResource);
            }
            textView.setText(text);
        }
    }

    public void setMenuListeners(LeftMenuListener leftMenuListener, RightMenuListener rightMenuListener) {
        this.leftMenuListener = leftMenuListener;
        this.rightMenuListener = rightMenuListener;
    }

    /**
     * 获取左侧menu（默认为返回按钮）
     */
    public TextView getLeftMenu() {
        return leftMenu;
    }

    /**
     * 获取右侧menu
     */
    public TextView getRightMenu() {
        return rightMenu;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void onClick(View v) {
        // Both menus share this listener, so the view id decides which one was clicked.
        if (v.getId() == R.id.tvw_leftmenu) {
            // With no left listener, the left menu works as a back button and finishes the host
            // when its context is an Activity.
            if (leftMenuListener != null) {
                leftMenuListener.onLeftMenuClick();
            } else if (getContext() != null && (getContext() instanceof Activity)) {
                ((Activity) getContext()).finish();
            }
        } else if (v.getId() == R.id.tvw_rightmenu) {
            if (rightMenuListener != null) {
                rightMenuListener.onRightMenuClick();
            }
        }
    }

    /**
     * 设置背景
     * @param resid
     */
    public void setBackground(int resid) {
        // Ids of 0 or less are ignored.
        if (resid > 0) {
            this.actionBarView.setBackgroundDrawable(getResources().getDrawable(resid));
            if (barLayout != null) {
                barLayout.setBackgroundDrawable(getResources().getDrawable(resid));
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the inflated root and the inner bar; super is not called, so this layout's own
        // background stays as it was.
        this.actionBarView.setBackgroundDrawable(new ColorDrawable(color));
        if (barLayout != null) {
            barLayout.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    public void setLeftMenuVisibility(int visibility) {
        leftMenu.setVisibility(visibility);
    }

    public final void setLeftText(final String text) {
        // Posted to the menu's queue, so it may be called from any thread; a null text keeps the
        // old text but still shows the menu.
        leftMenu.post(new Runnable() {
            public void run() {
                if (text != null) {
                    leftMenu.setText(text);
                }
                leftMenu.setVisibility(VISIBLE);
            }
        });
    }

    public void setRightMenuBold(boolean bold) {
        TextPaint tp = rightMenu.getPaint();
        // The menu's paint is changed directly, then a relayout and redraw are requested.
        tp.setFakeBoldText(bold);
        rightMenu.requestLayout();
        rightMenu.invalidate();
    }

    public void setRightMenuEnable(boolean enable) {
        rightMenu.setEnabled(enable);
        // Reapplies the padding read from XML, the same values the constructor set.
        if (rightMenuPadding > 0) {
            rightMenu.setPadding(rightMenuPadding, rightMenuPadding, rightMenuPadding, rightMenuPadding);
        }
    }

    public void setRightMenuVisibility(int visibility) {
        rightMenu.setVisibility(visibility);
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleMaxEms(int maxEms) {
        if (titleView != null) {
            titleView.setMaxEms(maxEms);
        }
    }
}
