/*
 * Horizontal strip of tabs, each an inflated view with a title and an indicator, indexed in the
 * order of addTab. A tap selects with triggered=true and setSelect with false. Selecting the
 * current tab again reports a reselection. One of two color schemes can be applied to all tabs at
 * once.
 */
package com.renvozo.meipaimv.community.main.section.topbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.meipaimv.community.R;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    /**
     * Despite the names, this and selectedColor hold the white scheme and the unselected pair the
     * black one; updateTabColors(true) picks white.
     */
    private ColorStateList selectedTextColors;
    private ColorStateList unselectedTextColors;
    @ColorInt
    private int selectedColor;
    @ColorInt
    private int unselectedColor;

    private final List<Tab> tabs = new ArrayList<>();
    private OnTabListener tabListener;
    /**
     * -1 means nothing is selected yet, so the first valid selectTab counts as a new selection,
     * never a reselection.
     */
    private int selectedIndex = -1;
    private LayoutInflater inflater;

    public TabLayout(Context context) {
        super(context);
        initResources(context);
    }

    public TabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public TabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    public void addTab(@StringRes int titleRes) {
        // The index is captured by the tab's click handler; tabs are never removed here, so it
        // stays valid.
        int index = tabs.size();
        Tab view = new Tab(inflater, this, index);
        view.setTitle(titleRes);
        // New tabs always start in the white scheme; updateTabColors recolors every tab later.
        view.applyColors(selectedTextColors, selectedColor);
        tabs.add(view);
        addView(view.getView());
    }

    private void initResources(@NonNull Context context) {
        inflater = LayoutInflater.from(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        Resources resources = getResources();
        selectedTextColors = resources.getColorStateList(R.color.main_top_tab_white_text_selector);
        unselectedTextColors = resources.getColorStateList(R.color.main_top_tab_black_text_selector);
        selectedColor = resources.getColor(R.color.white);
        unselectedColor = resources.getColor(R.color.black);
    }

    public void updateTabColors(boolean darkMode) {
        ColorStateList textColors = darkMode ? selectedTextColors : unselectedTextColors;
        int indicatorColor = darkMode ? selectedColor : unselectedColor;

        for (Tab tab : tabs) {
            tab.applyColors(textColors, indicatorColor);
        }
    }

    public void setOnTabListener(@NonNull OnTabListener listener) {
        this.tabListener = listener;
    }

    private void selectTab(int index, boolean triggered) {
        // 判断不合法参数
        if (index < 0 || index >= tabs.size()) {
            return;
        }

        // Reselecting changes no state and only notifies the listener.
        if (selectedIndex == index) {
            if (tabListener != null) {
                tabListener.onTabReselected(index, triggered);
            }
            return;
        }

        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            if (index == i) {
                tab.setSelectedState(true);
                if (tabListener != null) {
                    // The listener runs inside the loop, before later tabs are updated and before
                    // selectedIndex changes. Example: selecting 1 from 0 deselects tab 0, selects
                    // tab 1, calls the listener while selectedIndex is still 0, then sets it to 1.
                    tabListener.onTabSelected(index, triggered);
                }
            } else {
                tab.setSelectedState(false);
            }
        }
        selectedIndex = index;
    }

    /**
     * Null views are ignored, and visibility is set only when it differs.
     */
    public static void setInvisible(View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void setVisible(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setSelect(int index) {
        selectTab(index, false);
    }

    public interface OnTabListener {

        void onTabSelected(int index, boolean triggered);

        void onTabReselected(int index, boolean triggered);
    }

    private class Tab {

        private final View tabView;
        private final TextView titleView;
        private final View indicatorView;

        Tab(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, final int index) {
            tabView = inflater.inflate(R.layout.main_top_tab_view, parent, false);
            titleView = (TextView) tabView.findViewById(R.id.tv_tab_text);
            indicatorView = tabView.findViewById(R.id.iv_tab_indicator);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index, true);
                }
            });
        }

        public View getView() {
            return tabView;
        }

        public void setTitle(@StringRes int titleRes) {
            titleView.setText(titleRes);
        }

        void applyColors(@NonNull ColorStateList textColors, @ColorInt int indicatorColor) {
            titleView.setTextColor(textColors);
            indicatorView.setBackgroundColor(indicatorColor);
        }

        /**
         * The TextView's selected state picks the color from the ColorStateList. INVISIBLE hides
         * the indicator but keeps its layout space, so titles do not shift.
         */
        void setSelectedState(boolean selected) {
            if (selected) {
                titleView.setSelected(true);
                setVisible(indicatorView);
            } else {
                titleView.setSelected(false);
                setInvisible(indicatorView);
            }
        }
    }
}
