/*
 * A horizontal row of tab views that keeps one tab selected, restyles it, and moves a ViewPager to
 * match. Selection flows through setCurrentTab, reached from clicks, from focus moving to a child,
 * or from outside callers. It updates the tab's text size, fake-bold text, selected state and
 * compound animation, sets the pager page, and redraws. onDraw paints a gradient bar positioned
 * from the pager's scroll offset and the page count, sized to the selected tab. Clicking the tab
 * that is already selected calls ChosenItemClickListener instead of changing anything.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 注意，本控件必须跟ViewPager同时使用才有意义
 */
public class ViewpagerIndicator extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Only labelResId, title, position and selected are written to a Parcel. After a round trip,
     * iconResId is 0, enabled is false and fragmentClass is null.
     */
    public static class TabInfo implements Parcelable {

        private int labelResId;
        private int iconResId;
        private String title = null;
        public boolean enabled = false;
        public boolean selected = false;
        public Class fragmentClass = null;
        private int position;

        /**
         * The fields must be read in the same order writeToParcel writes them, with selected
         * stored as 1 or 0.
         */
        public TabInfo(Parcel in) {
            labelResId = in.readInt();
            title = in.readString();
            position = in.readInt();
            selected = in.readInt() == 1 ? true : false;
        }

        public int getIconResId() {
            return iconResId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(labelResId);
            dest.writeString(title);
            dest.writeInt(position);
            dest.writeInt(selected ? 1 : 0);
        }

        public static final Parcelable.Creator<TabInfo> CREATOR = new Creator<ViewpagerIndicator.TabInfo>() {

            @Override
            public TabInfo createFromParcel(Parcel source) {
                return new TabInfo(source);
            }

            @Override
            public TabInfo[] newArray(int size) {
                return new TabInfo[size];
            }
        };
    }

    /**
     * 滑动时起始位置
     */
    private int scrollPosition = 0;
    private static int startColor = Color.parseColor("#ff3f63");
    private static int endColor = Color.parseColor("#f82597");
    private Paint gradientPaint;
    private Context context;
    private LayoutInflater layoutInflater;
    private Drawable currentDrawable;
    private int minTabWidth = 0;
    private ChosenItemClickListener chosenItemListener;
    private float indicatorMarginBottom;
    private float indicatorHeight;
    /**
     * Gradients keyed by the bar's left edge, so a bar drawn again at the same position reuses its
     * shader.
     */
    private HashMap<Float, LinearGradient> gradientCache = new HashMap<Float, LinearGradient>(10);

    private Path indicatorPath = new Path();

    private ViewPager viewPager;

    private int selectedIndex = 0;
    private boolean changeOnClick = true;
    private int unusedCount = 0;
    private List<TabInfo> tabInfos;
    private int pageCount = 0;
    private ArrayList<TextView> tabViews = new ArrayList<TextView>();

    private float normalTextSize;
    private float selectedTextSize;
    private ColorStateList tabTextColors;

    public ViewpagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setOnFocusChangeListener(this);
        this.context = context;

        // The attributes are read by index: 1 is the bar color, 4 the text colors, 5 and 6 the
        // normal and selected text sizes, 2 the bottom margin, and 3 the bar height.
        TypedArray t = context.obtainStyledAttributes(attrs,R.styleable.ViewpagerIndicator);
        int indicatorColor = t.getColor(1, 0xFFFFC445);
        tabTextColors = t.getColorStateList(4);

        normalTextSize = t.getDimension(5, 0);
        selectedTextSize = t.getDimension(6, normalTextSize);
        // The fallback values are raw pixels: 4 px of bottom margin and a 10 px bar. The selected
        // text size falls back to the normal size.
        indicatorMarginBottom = t.getDimension(2, 4);
        indicatorHeight = t.getDimension(3, 10);

        initInflater(indicatorMarginBottom, indicatorColor);
        t.recycle();

        minTabWidth = (int) getResources().getDimension(R.dimen.viewpage_indicator_min_width);
    }

    private void initPaint() {
        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void initInflater(float margin, int color) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void setTabSelected(View tabView, boolean selected) {
        updateTabState(tabView, selected, -1);
    }

    /**
     * Text sizes are applied in pixels because the attribute dimensions are already resolved to
     * pixels.
     */
    private void updateTabState(View tabView, boolean selected, int iconResId) {
        TextView textView = (TextView) tabView.findViewById(R.id.tab_title);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize : normalTextSize);

        Drawable[] drawables = textView.getCompoundDrawables();
        // This acts only when the tab's left compound drawable is the tracked currentDrawable and
        // that drawable is an AnimationDrawable. Selecting stops the animation and, given an icon
        // id above 0, swaps in that static icon and detaches the old drawable's callback.
        // Deselecting restarts the animation.
        if (null != drawables && drawables[0] == currentDrawable
                && currentDrawable instanceof AnimationDrawable) {
            AnimationDrawable animDrawable = (AnimationDrawable) currentDrawable;
            if (selected) {
                animDrawable.stop();
                if (iconResId > 0) {
                    animDrawable.setCallback(null);
                    currentDrawable = MeiPaiApplication.getApplication().getResources().getDrawable(iconResId);
                    textView.setCompoundDrawablesWithIntrinsicBounds(currentDrawable, null, null, null);
                }
            } else {
                animDrawable.start();
            }
        }
        textView.setSelected(selected);
        textView.getPaint().setFakeBoldText(selected);
    }

    /**
     * 选择制定的tab
     *
     * @param position
     */
    public synchronized void setCurrentTab(int position, int prePosition, boolean fromClick) {
        // Positions outside the current children are ignored.
        if (position < 0 || position >= this.getTabCount()) {
            return;
        }
        // A click on the tab that is already selected skips restyling and only notifies the
        // listener. Any other call, including a non-click call for the same tab, clears and
        // reapplies the selection.
        if (!(fromClick && this.selectedIndex == position)) {
            View view = getChildAt(selectedIndex);
            view.setSelected(false);
            setTabSelected(view, false);

            // A valid prePosition is also cleared, which covers a tab that was highlighted but is
            // not selectedIndex. -1 skips this step.
            if (prePosition >= 0 && prePosition < this.getTabCount()) {
                View tab = getChildAt(prePosition);
                tab.setSelected(false);
                setTabSelected(tab, false);
            }

            selectedIndex = position;
            view = getChildAt(selectedIndex);

            int iconResId = -1;
            if (tabInfos != null) {
                // A tabInfos list shorter than the tab count throws here; the exception is printed
                // and iconResId stays -1, so no icon is swapped in.
                try {
                    iconResId = tabInfos.get(selectedIndex).getIconResId();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            view.setSelected(true);
            updateTabState(view, true, iconResId);
            if (viewPager != null) {
                viewPager.setCurrentItem(selectedIndex);
            }

            // Redraws so onDraw moves the bar under the new selection.
            invalidate();
        } else {
            //当前tab被二次选中
            if (null != chosenItemListener) {
                chosenItemListener.onItemChosen(position);
            }
        }
    }

    public synchronized void selectTab(int position, boolean fromClick) {
        setCurrentTab(position, -1, fromClick);
    }

    public boolean getChangeOnClick() {
        return changeOnClick;
    }

    public int getTabCount() {
        return getChildCount();
    }

    @Override
    public void onClick(View tabView) {
        // A tab whose id is 0xFFFF00 + n selects tab n. Any other id gives an out-of-range index,
        // which setCurrentTab drops.
        selectTab(tabView.getId() - 0xFFFF00, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float pos = scrollPosition;
        int width = 0;

        // Each page gets an equal slot of getWidth() / pageCount. The pager's scroll offset is
        // scaled from the total pager width into indicator pixels. Example: a 600-wide indicator,
        // 3 pages, a 1080-wide pager with no margin, and scrollPosition 1080 give slots of 200 and
        // pos = 1080 * 600 / 3240 = 200, the start of the second slot.
        if (pageCount != 0) {
            width = getWidth() / pageCount;
            // All operands are ints, so the division truncates before the result is stored in the
            // float.
            pos = scrollPosition * getWidth() / ((viewPager.getWidth() + viewPager.getPageMargin()) * pageCount);
        }

        Path path = indicatorPath;

        path.rewind();

        float pad = 0;
        if (tabViews != null && selectedIndex < tabViews.size()) {
            int tabWidth = tabViews.get(selectedIndex).getWidth();

            // The bar is centered in the slot and is as wide as the tab or minTabWidth, whichever
            // is larger. Example: a slot of 200, a tab of 80 and a minimum of 120 give pad 40, so
            // the bar runs from pos+40 to pos+160.
            pad = (width - (tabWidth < minTabWidth ? minTabWidth : tabWidth)) / 2;
        }

        float left = pos + pad;
        float right = width + pos - pad;

        // The bar is indicatorHeight tall and sits indicatorMarginBottom above the bottom edge;
        // the path below shifts it down by 1 px.
        float top = getHeight() - indicatorMarginBottom - indicatorHeight;
        float bottom = getHeight() - indicatorMarginBottom;

        path.moveTo(left, top + 1);
        path.lineTo(right, top + 1);
        path.lineTo(right, bottom + 1);
        path.lineTo(left, bottom + 1);
        path.close();

        if (gradientPaint == null) {
            initPaint();
        }
        // The key is only the left edge, so a cached gradient keeps the right edge it was first
        // built with.
        LinearGradient gradient = gradientCache.get(left);
        if (gradient == null) {
            gradient = new LinearGradient(left, 0, right, 0, startColor, endColor,
                    Shader.TileMode.REPEAT);
            gradientCache.put(left, gradient);
        }
        gradientPaint.setShader(gradient);
        canvas.drawPath(path, gradientPaint);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus given to the indicator itself is passed to the selected tab. Focus reaching a tab
        // selects it as a non-click, so the chosen-item listener is not called.
        if (v == this && hasFocus && getTabCount() > 0) {
            getChildAt(selectedIndex).requestFocus();
            return;
        }

        if (hasFocus) {
            int i = 0;
            int numTabs = getTabCount();
            while (i < numTabs) {
                if (getChildAt(i) == v) {
                    selectTab(i, false);
                    break;
                }
                i++;
            }
        }
    }

    public void setChangeOnClick(boolean changeOnClick) {
        this.changeOnClick = changeOnClick;
    }

    public void setChosenItemClickListener(ChosenItemClickListener listener) {
        this.chosenItemListener = listener;
    }


    /**
     * Changes only the stored index. No tab is restyled, the pager is not moved and no redraw is
     * requested.
     */
    public void setDisplayedPage(int page) {
        selectedIndex = page;
    }

    /**
     * 点击已经选中的tab
     */
    public interface ChosenItemClickListener {
        public void onItemChosen(int selectedIndex);
    }
}
